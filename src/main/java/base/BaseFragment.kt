package base

import androidx.fragment.app.Fragment

/** The app's fragments. */
open class BaseFragment : Fragment {
    constructor() : super()
    /** A fragment whose view is inflated from [layoutId]. */
    constructor(layoutId: Int) : super(layoutId)
}
