package com.dalvovel.trek.impression

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewVisibilityPercentageCalculatorTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = View(activity)
    private val calculator: ViewVisibilityPercentageCalculator

    init {
        val container = FrameLayout(activity).apply { addView(view, 100, 100) }
        activity.setContentView(FrameLayout(activity).apply { addView(container, 200, 200) })
        calculator = ViewVisibilityPercentageCalculator(view)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Moves the 100 px view inside its 200 px container and returns the percent reported, if any. */
    private fun percentAt(x: Float, y: Float): Int? {
        view.translationX = x
        view.translationY = y
        var reported: Int? = null
        calculator.getVisibilityPercents { reported = it }
        shadowOf(Looper.getMainLooper()).idle()
        return reported
    }

    @Test
    fun givesTheShareLeftWhenCutOnEachSide() {
        assertEquals(75, percentAt(0f, -25f))
        assertEquals(50, percentAt(0f, 150f))
        assertEquals(60, percentAt(-40f, 0f))
        assertEquals(30, percentAt(170f, 0f))
    }

    @Test
    fun givesZeroOffScreenAndARepeatOnlyAfterReset() {
        assertEquals(0, percentAt(0f, -200f))
        assertNull(percentAt(0f, -200f))

        calculator.reset()
        assertEquals(0, percentAt(0f, -200f))
    }
}
