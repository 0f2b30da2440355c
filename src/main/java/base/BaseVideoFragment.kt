package base

import androidx.fragment.app.Fragment

/** The app's fragments (video and other screens). */
open class BaseVideoFragment : Fragment()
