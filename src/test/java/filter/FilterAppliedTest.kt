/*
 * Unit-tests FilterApplied without Android: how many filters it counts, what clear keeps, and
 * which labels it gives and in which order.
 */
package filter

import app.events.model.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FilterAppliedTest {
    /**
     * The id is passed twice, so each label reads as the id it was built from.
     */
    private fun category(id: String) = Category(id, id, "Category", emptyList(), "ch", 0, emptyList(), false)

    @Test
    fun clearKeepsTheMacroCategoryOnly() {
        val applied = FilterApplied(macroCategory = category("yoga"), duration = category("d20"), language = "en")
        // Three values are set, yet two are counted.
        assertEquals(2, applied.countFilters())
        applied.clear()
        assertEquals(0, applied.countFilters())
        assertTrue(applied.hasMacroCategory())
    }

    @Test
    fun labelsAreMusicAccessoryLevelDurationOrNull() {
        assertNull(FilterApplied(category = category("c"), language = "en").getLabels())
        val applied = FilterApplied(duration = category("d"), level = category("l"), music = category("m"), accessory = category("a"))
        // Labels come in music, accessory, level, duration order, not in the order of the
        // arguments.
        assertEquals(listOf("m", "a", "l", "d"), applied.getLabels())
    }
}
