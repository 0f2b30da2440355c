package resources

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R

/** RulerView's attributes, read by index in the order of res/values/measures_attrs.xml. */
object RulerViewStyleable {
    val RulerView: IntArray get() = R.styleable.RulerView
}
