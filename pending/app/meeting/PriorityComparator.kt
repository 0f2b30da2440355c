package app.meeting

import r3.l_2

internal class PriorityComparator : Comparator<l_2> {
    override fun compare(a: l_2, b: l_2): Int {
        // Entries without a known priority sort last
        val aPriority = deviceVolumes[a.c()] ?: 99
        val bPriority = deviceVolumes[b.c()] ?: 99
        // Ascending, so lower values come first; a stored 99 ties with unknown.
        return aPriority.compareTo(bPriority)
    }
}
