/*
 * Reads and changes the user's heart-rate device through the user repository, handing each result
 * to the screen as LiveData built on the IO dispatcher. Saving a device stores its Bluetooth
 * address and name in the profile, then derives a server id from the model, manufacturer, serial
 * and firmware and links it. Removing one blanks those profile fields and, when asked, checks the
 * heart-rate device type. Each method fetches the repository again from the context it is given.
 */
package training.heartrate

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.lifecycle.liveData
import app.api.getDataOrNull
import base.BaseViewModel
import com.solnotor.lorlalia.sdk.android.common.model.DeviceTypes
import config.Constants
import format.formatLong
import kotlinx.coroutines.Dispatchers
import result.ApiResult
import java.util.Locale

/**
 * Heart rate view model.
 */
class HRViewModel: BaseViewModel() {

    /**
     * Get the user devices as LiveData.
     */
    fun getUserDevices(context: Context) = liveData(Dispatchers.IO) {
        val result = getUserRepository(context).getUserDevices()
        emit(result)
    }

    /**
     * Get user profile as LiveData. Avoid LiveData if you do multiple, individual calls.
     */
    fun getUserProfile(context: Context) = liveData(Dispatchers.IO) {
        val result = getUserRepository(context).getUserProfile()
        // The repository already returns LiveData, so it is forwarded as a source rather than
        // emitted as one value.
        emitSource(result)
    }

    /**
     * Clear the HR device from the user profile and, if requested, remove the device.
     */
    fun removeHr(context: Context, removeDevice: Boolean) = liveData(Dispatchers.IO) {
        // If the profile can't be loaded, nothing is cleared and the method still goes on to emit;
        // the update's own result is not used.
        getUserRepository(context).getUserProfileSuspend().getDataOrNull()?.let {profile ->
            profile.deviceAddress = ""
            profile.deviceName = ""
            getUserRepository(context).updateProfileSuspend(profile)
        }

        //in case the user removed it, we have to perform extra work
        val result =
            if (removeDevice) {
                // This check's result, not the profile update's, is what the caller observes.
                getUserRepository(context).checkDeviceType(DeviceTypes.HeartRateMonitor)
            } else {
                ApiResult.success(true)
            }

        emit(result)
    }

    /**
     * Save a Heart Rate device and performs linking with the backend
     *
     */
    @SuppressLint("MissingPermission")
    fun saveHRDevice(context: Context, device: BluetoothDevice, modelNumber: String, serialNumber: String, manufacturerName: String, firmwareVersion: String) = liveData(Dispatchers.IO) {

        getUserRepository(context).getUserProfileSuspend().getDataOrNull()?.let {userProfile ->
            userProfile.deviceAddress = device.address
            // A device with no name is stored with an empty name.
            userProfile.deviceName = device.name ?: ""
            getUserRepository(context).updateProfileSuspend(userProfile)
        }

        // Left-pads the id with zeros up to 8 characters
        fun String.getDeviceId(): String{
            // A string of 8 or more characters gets no zeros, since the range is then empty; for
            // example "1234" becomes "00001234".
            val preDeviceNumber = (8 - this.length).let {
                var pre = ""
                for(i in 0 until it){
                    pre += "0"
                }
                pre
            }
            return "${preDeviceNumber}${this}"
        }

        fun String.getDeviceId2(): String?{
            // Serials that don't parse as a Long give null here.
            return toLongOrNull()?.let { formatLong(it).getDeviceId() }
        }

        // A model match decides the id by itself; only when the model isn't listed is the
        // manufacturer name checked, and null means no id.
        val deviceId = when(modelNumber.lowercase(Locale.US)){
            "h7"-> "BTLE${ (device.name ?: "").split(" ").firstOrNull() ?: "" }"
            "inw4j", "oh1", "h10"-> "BTLE$serialNumber"
            else -> null
        } ?: manufacturerName.lowercase(Locale.US).let { manufacturer ->
            when {
                // A serial equal to "abcd", in any case, yields no id.
                manufacturer.startsWith("scosche") -> if(!"abcd".equals(serialNumber, true)){
                    // Dots are dropped before comparing, so "3.0.1" gives 301 and takes the
                    // formatLong path, while "3.0" gives 30 and unparsable text gives 0, both of
                    // which pad the raw serial instead.
                    val strapFirmwareVersion = firmwareVersion.replace(".", "").toIntOrNull() ?: 0
                    if(strapFirmwareVersion >= 301){
                        "ANT${serialNumber.getDeviceId2()}"
                    }else{
                        "ANT${serialNumber.getDeviceId()}"
                    }
                }else{
                    null
                }
                manufacturer.startsWith("garmin") -> "ANT${serialNumber.getDeviceId2()}"
                else -> null
            }
        }

        val apiResult = if(deviceId != null) {
            // A null link result is treated as success.
            getUserRepository(context).linkDevice(
                serverString = deviceId,
                selectedFacilityId = Constants.SELECTED_FACILITY_ID,
                type = DeviceTypes.HeartRateMonitor
            ) ?: ApiResult.success(true)
        }else{
            ApiResult.success(true)
        }

        // With no derived id, linking is skipped and success is still reported.
        emit(apiResult)
    }

}
