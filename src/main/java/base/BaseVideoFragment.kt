package base

import androidx.fragment.app.Fragment

/** The app's fragments (video and other screens). */
open class BaseVideoFragment : Fragment {
    constructor() : super()

    /** A fragment whose view is the layout [contentLayoutId]. */
    constructor(contentLayoutId: Int) : super(contentLayoutId)
}
