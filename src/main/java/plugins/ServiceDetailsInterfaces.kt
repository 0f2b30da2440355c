package plugins

import android.content.Context
import com.solnotor.lorlalia.services.details.data.DefaultServiceDetails
import com.solnotor.lorlalia.v2.features.services.details.data.ServiceDetailsInterface

/** The build's plugin for the service details screen (this build: the default one). */
object ServiceDetailsInterfaces {
    private var attached: ServiceDetailsInterface? = null

    fun attach(context: Context): ServiceDetailsInterface =
        DefaultServiceDetails().also {
            it.onCreate(context)
            attached = it
        }

    fun detach() {
        attached = null
    }
}
