/*
 * Checks the percent the calculator reports through its callback for a 100 px view translated
 * inside a 200 px container, and that an unchanged value is not reported again until reset.
 */
package com.dalvovel.trek.impression

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewVisibilityPercentageCalculatorTest {
    private val view = showNewView(200)
    private val calculator = ViewVisibilityPercentageCalculator(view)

    init {
        idleMainLooper()
    }

    /** Moves the 100 px view inside its 200 px container and returns the percent reported, if any. */
    private fun percentAt(x: Float, y: Float): Int? {
        view.translationX = x
        view.translationY = y
        var reported: Int? = null
        calculator.getVisibilityPercents { reported = it }
        idleMainLooper()
        return reported
    }

    @Test
    fun givesTheShareLeftWhenCutOnEachSide() {
        assertEquals(75, percentAt(0f, -25f))
        // At y 150 the view spans 150 to 250 px, so 50 of its 100 px stay inside the container.
        assertEquals(50, percentAt(0f, 150f))
        assertEquals(60, percentAt(-40f, 0f))
        assertEquals(30, percentAt(170f, 0f))
    }

    @Test
    fun givesZeroOffScreenAndARepeatOnlyAfterReset() {
        assertEquals(0, percentAt(0f, -200f))
        // The same 0 a second time is expected to skip the callback, leaving null.
        assertNull(percentAt(0f, -200f))

        calculator.reset()
        assertEquals(0, percentAt(0f, -200f))
    }
}
