/*
 * Exposes facility, app-link and QR code requests as LiveData for the UI. Each public method
 * returns a liveData builder that runs its repository call on Dispatchers.IO and emits the
 * resulting ApiResult once. Repositories are created lazily on first use from the application
 * context and then cached in nullable fields. They are shared by every request from the same view
 * model instance. onCleared drops those references, so a cleared instance would build fresh
 * repositories if called again.
 */
package app.facilitycode

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.api.ClientFactory
import result.ApiResult
import com.solnotor.lorlalia.core.local.CoreStorage
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.apis.client.training.model.QrCodeResponse
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import facility.FacilityRepository
import facilityapi.FacilityApiClientFactory
import kotlinx.coroutines.Dispatchers
import qrcode.QrCodeRepository
import qrcodeapi.QrCodeApiClientFactory
import tgapp.TgAppRepository
import tgappapi.TgAppClientFactory

class FacilityCodeViewModel : ViewModel() {

    private var facilityRepository: FacilityRepository? = null
    private var tgAppRepository: TgAppRepository? = null
    private var qrCodeRepository: QrCodeRepository? = null

    override fun onCleared() {
        super.onCleared()
        facilityRepository = null
        tgAppRepository = null
        qrCodeRepository = null
    }

    /**
     * The first check returns the cached repository without locking. The second check inside
     * synchronized(this) stops two threads that both missed the first check from each building a
     * repository.
     */
    protected fun getFacilityRepository(context: Context): FacilityRepository {
        facilityRepository?.let { return it }
        synchronized(this) {
            facilityRepository?.let { return it }
            // The application context is used so the cached repository does not keep a reference
            // to the calling activity or fragment.
            val appContext = context.applicationContext
            val factory =
                FacilityApiClientFactory(
                    appContext,
                    ClientFactory.AppConfig(
                        appVersionName = "",
                        appVersionCode = 101,
                        debug = false
                    )
                )
            val storage = FacilityStorage(appContext)
            val repository = FacilityRepository(factory, storage)
            facilityRepository = repository
            return repository
        }
    }


    protected fun getTgAppRepository(context: Context): TgAppRepository {
        tgAppRepository?.let { return it }
        synchronized(this) {
            tgAppRepository?.let { return it }
            val appContext = context.applicationContext
            // This storage is created without a context, unlike the FacilityStorage used by the
            // other repositories.
            val storage = CoreStorage()
            val factory =
                TgAppClientFactory(
                    appContext,
                    ClientFactory.AppConfig(
                        appVersionName = "",
                        appVersionCode = 101,
                        debug = false
                    )
                )
            val repository = TgAppRepository(storage, factory)
            tgAppRepository = repository
            return repository
        }
    }

    /**
     * The block starts when the returned LiveData gains an active observer. It resolves the
     * facility by code on the IO dispatcher and emits a single result.
     */
    fun getFacilityByFacilityCode(context: Context, facilityCode: String): LiveData<ApiResult<Facility>> =
        liveData(Dispatchers.IO) {
            val result = getFacilityRepository(context).getFacilityByFacilityUrlSuspended(facilityCode)
            emit(result)
        }

    /**
     * Same flow as the facility code lookup, but the facility is resolved by its identifier.
     */
    fun getFacilityByFacilityId(context: Context, facilityId: String): LiveData<ApiResult<Facility>> =
        liveData(Dispatchers.IO) {
            val result = getFacilityRepository(context).getFacilityByFacilityIdSuspended(facilityId)
            emit(result)
        }


    /**
     * FacilityCodeFragment's download button observes this LiveData. It emits one ApiResult
     * carrying the link string.
     */
    fun getTgAppAccessLink(context: Context): LiveData<ApiResult<String>> =
        liveData(Dispatchers.IO) {
            val result =
                getTgAppRepository(context).getTgAppAccessLink()
            emit(result)
        }


    /**
     * Uses the same double-checked creation as the other repository getters. The client factory
     * config is passed positionally here rather than by name.
     */
    protected fun getQrCodeRepository(context: Context): QrCodeRepository {
        qrCodeRepository?.let { return it }
        synchronized(this) {
            qrCodeRepository?.let { return it }
            val repository = QrCodeRepository(
                QrCodeApiClientFactory(
                    context.applicationContext,
                    ClientFactory.AppConfig(
                        "",
                        101,
                        false
                    )
                ),
                FacilityStorage(context.applicationContext)
            )
            qrCodeRepository = repository
            return repository
        }
    }

    /**
     * Submits the scanned equipment QR code value through the QR code repository. The emitted
     * result wraps the server's QrCodeResponse in a BaseResponse.
     */
    fun joinFacilityByEquipmentQrCode(
        context: Context,
        qrCodeValue: String
    ): LiveData<ApiResult<BaseResponse<QrCodeResponse>>> =
        liveData(Dispatchers.IO) {
            val result = getQrCodeRepository(context).joinFacilityByEquipmentQrCode(qrCodeValue)
            emit(result)
        }


}
