package com.dalvovel.trek.impression

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImpressionManagerTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val view = View(activity)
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

  @Before
  fun attach() {
    activity.setContentView(FrameLayout(activity).apply { addView(view, 100, 100) })
    idle()
  }

  /** Runs the main looper for up to [millis], stopping early once [done] holds. */
  private fun idle(millis: Long = 0, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + millis
    do {
      shadowOf(Looper.getMainLooper()).idle()
      if (done()) return
      Thread.sleep(10)
    } while (System.currentTimeMillis() < end)
  }

  private fun moveTo(windowY: Int) {
    val location = IntArray(2)
    view.getLocationInWindow(location)
    view.translationY += windowY - location[1]
    view.viewTreeObserver.dispatchOnDraw()
    idle()
  }

  @Test
  fun reportsOneImpressionOnTheMainThreadOnceTheShareHolds() {
    provider.apply()
    idle(2000) { impressions.isNotEmpty() }
    idle(200)

    assertEquals(listOf(1.0), shares)
    assertEquals(1, impressions.size)
    assertSame(Looper.getMainLooper(), impressions[0])
  }

  @Test
  fun reportsNoImpressionWhileTheShareIsBelowTheRequest() {
    view.translationY = -70f
    provider.apply()
    idle(300)

    assertEquals(listOf(0.3), shares)
    assertEquals(0, impressions.size)
  }

  @Test
  fun reportsTheNewRatioWhenItsSecondDecimalChanges() {
    provider.apply()
    idle()
    moveTo(256)
    moveTo(356)
    moveTo(357)

    assertEquals(listOf(0.46, 0.24), ratios)
  }

  @Test
  fun pauseCancelsTheCountdownAndResumeRestartsIt() {
    provider.apply()
    idle()
    provider.pause()
    idle(300)
    assertEquals(0, impressions.size)

    provider.resume()
    idle(2000) { impressions.isNotEmpty() }
    assertEquals(listOf(1.0, 1.0), shares)
    assertEquals(1, impressions.size)
  }

  @Test
  fun destroyStopsImpressions() {
    provider.apply()
    idle()
    provider.destroy()
    idle(300)

    assertEquals(0, impressions.size)
  }
}
