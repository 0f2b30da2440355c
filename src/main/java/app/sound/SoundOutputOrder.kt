/*
 * Sorts outputs into a fixed type order: speaker, then smartphone, then Bluetooth.
 */
package app.sound

import model.SoundOutput

@get:JvmName("orderMapLazy")
private val orderMap by lazy {
    hashMapOf(
        SoundOutputResources.TYPE_SPEAKER to -1,
        SoundOutputResources.TYPE_SMARTPHONE to 0,
        SoundOutputResources.TYPE_BLUETOOTH to 1,
    )
}

private fun getOrderMap(): HashMap<String, Int> {
    return orderMap
}

fun List<SoundOutput>.sortByOrder(): List<SoundOutput> {
    // Unknown types rank 99 and go last; sortedWith is stable, so equal ranks keep their input
    // order.
    return sortedWith(Comparator { item1, item2 ->
        compareValues(
            getOrderMap()[item1.type] ?: 99,
            getOrderMap()[item2.type] ?: 99
        )
    })
}
