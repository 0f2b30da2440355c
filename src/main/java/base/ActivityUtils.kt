package base

/** The screens that set their toolbar up through [setupToolbar] (the same base as [BaseActivity]). */
open class ActivityUtils : BaseActivity()
