package locationdata

/** How often a location source reports: [interval] wanted, [fastestInterval] at most (ms), [minDistance] metres. */
class LocationOptions(block: LocationOptions.() -> Unit = {}) {
    var interval: Long = 1000L
    var fastestInterval: Long = 1000L
    var minDistance: Float = 0f

    init {
        block()
    }
}
