package meet.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.solnotor.lorlalia.meet.features.shared.views.AutoFitSurfaceView

/**
 * The camera preview of the device screen before a live session: a surface kept at the camera's 3:4 picture shape,
 * shown while the user has the camera on.
 */
class MeetingCameraFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        AutoFitSurfaceView(inflater.context).apply { setAspectRatio(PREVIEW_WIDTH, PREVIEW_HEIGHT) }

    companion object {
        const val PREVIEW_WIDTH = 480
        const val PREVIEW_HEIGHT = 640
    }
}
