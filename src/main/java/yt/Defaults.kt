/*
 * Give a nullable Boolean or Int a default when it is null.
 */
package yt

fun Boolean?.orDefault(default: Boolean = false): Boolean = this ?: default

fun Int?.orDefault(default: Int = 0): Int = this ?: default

fun Boolean?.orFalse(): Boolean = this ?: false
