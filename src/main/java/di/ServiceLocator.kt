/*
 * Keeps one facility module per process. It is built lazily under a lock and set up with the
 * application context. After clear, the next request builds a fresh one.
 */
package di

import android.content.Context
import com.solnotor.lorlalia.v2.features.facility.data.DefaultFacility
import com.solnotor.lorlalia.v2.features.facility.data.FacilityInterface

/** Gives the feature modules the screens use, each created once until [clear]. */
object ServiceLocator {
    private var facilityInterface: FacilityInterface? = null

    @Synchronized
    fun provideFacilityInterface(context: Context): FacilityInterface =
        facilityInterface ?: DefaultFacility().also {
            // The module is stored in a singleton, so onCreate gets the application context rather
            // than the caller's, which may be a screen.
            it.onCreate(context.applicationContext)
            facilityInterface = it
        }

    @Synchronized
    fun clear() {
        facilityInterface = null
    }
}
