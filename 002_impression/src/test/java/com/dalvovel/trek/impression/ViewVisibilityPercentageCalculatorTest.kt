package com.dalvovel.trek.impression

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import kotlinx.coroutines.runBlocking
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

  /** Moves the 100 px view inside its 200 px container and returns the percent it gives. */
  private fun percentAt(x: Float, y: Float): Int? {
    view.translationX = x
    view.translationY = y
    return runBlocking { calculator.getVisibilityPercents() }
  }

  @Test
  fun givesTheShareOnScreen() {
    assertEquals(100, percentAt(0f, 0f))
    assertEquals(75, percentAt(0f, 125f))
    assertEquals(60, percentAt(-40f, 0f))
  }

  @Test
  fun givesNullWhenHiddenOrUnchangedUntilReset() {
    assertEquals(100, percentAt(0f, 0f))
    assertNull(percentAt(0f, 0f))

    calculator.reset()
    assertEquals(100, percentAt(0f, 0f))

    calculator.reset()
    assertNull(percentAt(0f, -200f))
    view.visibility = View.INVISIBLE
    assertNull(percentAt(0f, 0f))
  }
}
