package modules

import android.content.Context
import com.solnotor.lorlalia.services.book.data.DefaultServiceBooking
import com.solnotor.lorlalia.v2.features.services.book.data.ServiceBookingInterface

/** The build's plugins for the booking screens (this build: the default ones). */
object ModuleProvider {
    private var serviceBooking: ServiceBookingInterface? = null

    fun getServiceBookingInterface(context: Context): ServiceBookingInterface =
        serviceBooking ?: DefaultServiceBooking().also {
            it.onCreate(context)
            serviceBooking = it
        }

    fun clear() {
        serviceBooking = null
    }
}
