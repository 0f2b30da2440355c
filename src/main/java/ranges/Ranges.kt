package ranges

import model.IdealRange

/** Whether [value] lies in the range, bounds included. */
fun IdealRange.isInRange(value: Float): Boolean = value >= min && value <= max
