/*
 * Checks the percent the suspending calculator returns for a 100 px view inside a 200 px
 * container, and when it returns null: for an unchanged value, an off-screen view or an invisible
 * one.
 */
package com.dalvovel.trek.impression

import android.view.View
import kotlinx.coroutines.runBlocking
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

  /** Moves the 100 px view inside its 200 px container and returns the percent it gives. */
  private fun percentAt(x: Float, y: Float): Int? {
    view.translationX = x
    view.translationY = y
    return runBlocking { calculator.getVisibilityPercents() }
  }

  @Test
  fun givesTheShareOnScreen() {
    assertEquals(100, percentAt(0f, 0f))
    // At y 125 the view spans 125 to 225 px, leaving 75 of its 100 px in the container.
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
    // Fully off screen gives null here, even right after reset.
    assertNull(percentAt(0f, -200f))
    view.visibility = View.INVISIBLE
    assertNull(percentAt(0f, 0f))
  }
}
