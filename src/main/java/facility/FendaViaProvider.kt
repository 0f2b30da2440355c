package facility

import androidx.fragment.app.FragmentActivity
import com.solnotor.lorlalia.v2.features.home.fendavia.data.FendaViaInterface

/** Finds the facility area a screen hosts: the screen itself when it is one, else none. */
object FendaViaProvider {
    fun forActivity(activity: FragmentActivity): FendaViaInterface? =
        (activity as? FendaViaInterface)?.also { it.onCreate(activity) }
}
