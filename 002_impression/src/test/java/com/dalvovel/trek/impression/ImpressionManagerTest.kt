/*
 * Drives a provider built by ImpressionManager over a Robolectric view with a 50 ms countdown,
 * sending impressions and viewability to two separate listeners that record each share, ratio and
 * impression looper. Tests call apply, run the main looper for set times or until an impression
 * lands, then check counts after pause, resume and destroy.
 */
package com.dalvovel.trek.impression

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ImpressionManagerTest {
  private val view = showNewView()
  private val shares = mutableListOf<Double>()
  private val ratios = mutableListOf<Double>()
  private val impressions = mutableListOf<Looper?>()
  private val provider = ImpressionManager().with(view)
    .impressionRequest(ImpressionRequest().millisInFuture(50))
    .impressionListener(object : ImpressionListener {
      override fun onImpression(view: View) {
        impressions.add(Looper.myLooper())
      }
    })
    .viewabilityListener(object : ViewabilityListener {
      override fun onVisibleRangePercent(percent: Double) {
        shares.add(percent)
      }

      override fun onRatio(ratio: Double) {
        ratios.add(ratio)
      }
    })

  @Test
  fun reportsOneImpressionOnTheMainThreadOnceTheShareHolds() {
    provider.apply()
    idleMainLooper(2000) { impressions.isNotEmpty() }
    idleMainLooper(200)

    assertEquals(listOf(1.0), shares)
    assertEquals(1, impressions.size)
    assertSame(Looper.getMainLooper(), impressions[0])
  }

  @Test
  fun reportsNoImpressionWhileTheShareIsBelowTheRequest() {
    // Shifting the 100 px view up 70 px leaves 30 px visible, giving the expected 0.3 share.
    view.translationY = -70f
    provider.apply()
    idleMainLooper(300)

    assertEquals(listOf(0.3), shares)
    assertEquals(0, impressions.size)
  }

  @Test
  fun reportsTheNewRatioWhenItsSecondDecimalChanges() {
    provider.apply()
    idleMainLooper()
    view.moveToWindowY(256)
    view.moveToWindowY(356)
    view.moveToWindowY(357)
    assertEquals(listOf(0.46, 0.24), ratios)

    val locale = Locale.getDefault()
    // Under a German default locale, which writes decimals with a comma, the move is still
    // expected to report 0.67; the finally block restores the locale so later tests are
    // unaffected.
    Locale.setDefault(Locale.GERMANY)
    try {
      view.moveToWindowY(156)
    } finally {
      Locale.setDefault(locale)
    }
    assertEquals(listOf(0.46, 0.24, 0.67), ratios)
  }

  @Test
  fun pauseCancelsTheCountdownAndResumeRestartsIt() {
    provider.apply()
    idleMainLooper()
    provider.pause()
    idleMainLooper(300)
    assertEquals(0, impressions.size)

    provider.resume()
    idleMainLooper(2000) { impressions.isNotEmpty() }
    assertEquals(listOf(1.0, 1.0), shares)
    assertEquals(1, impressions.size)
  }

  @Test
  fun destroyStopsImpressionsAndDraws() {
    provider.apply()
    idleMainLooper()
    // Destroy follows a single looper pass, and no impression or ratio is expected afterwards,
    // even from the draw that moveToWindowY plays.
    provider.destroy()
    idleMainLooper(300)
    view.moveToWindowY(256)

    assertEquals(0, impressions.size)
    assertEquals(listOf<Double>(), ratios)
  }
}
