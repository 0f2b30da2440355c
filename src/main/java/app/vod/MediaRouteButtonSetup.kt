/*
 * Runs on the main thread after a delay, sets up the Cast route button in the inflated menu and
 * stores the returned item on the delegate.
 */
package app.vod

import android.app.Activity
import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.solnotor.lorlalia.fninefitnesstraining.vod.R

internal class MediaRouteButtonSetup(
    private val delegate: VodCastDelegate,
    private val activity: Activity,
    private val menu: Menu
) : Runnable {
    override fun run() {
        try {
            // Any exception from the button factory is swallowed, so castMenuItem keeps its
            // previous value, possibly null.
            delegate.castMenuItem = CastButtonFactory.setUpMediaRouteButton(
                activity,
                menu,
                R.id.media_route_menu_item
            )
        } catch (_: Exception) {
        }
    }
}
