package base

import androidx.fragment.app.Fragment

/** The app's fragments. */
open class BaseFragment : Fragment()
