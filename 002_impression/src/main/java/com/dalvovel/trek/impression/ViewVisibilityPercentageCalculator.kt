/*
 * Measures how much of the wrapped view shows on screen, in two ways. A posted runnable records
 * the display size and the view's first window position. getViewRatio compares the current
 * position with that start to get a fraction along whichever axis moved. getVisibilityPercents
 * clips the view's local visible rect to the screen and turns the hidden edge into a percent. Each
 * method remembers its last reported value, returns null when nothing changed, and runs under its
 * own mutex, while reset clears only the percent memory.
 */
package com.dalvovel.trek.impression

import android.graphics.Rect
import android.view.View
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Locale

class ViewVisibilityPercentageCalculator(private val currentView: View) {

  private val location = IntArray(2)
  private var initLocalX = 0
  private var initLocalY = 0

  var screenHeight = 0
    private set
  var screenWidth = 0
    private set

  private var currentRatio = 0.0

  private var oldVisibilityPercents = -1
  private var initRunnable: Runnable? = null

  private val visibilityPercentsMutex = Mutex()
  private val viewRatioMutex = Mutex()

  /**
   * The screen size and start position stay 0 until this posted runnable runs on the view's
   * message queue.
   */
  init {
    currentView.post(
      Runnable {
        screenHeight = currentView.context.resources.displayMetrics.heightPixels
        screenWidth = currentView.context.resources.displayMetrics.widthPixels
        currentView.getLocationInWindow(location)
        initLocalX = location[0]
        initLocalY = location[1]
      }.apply { initRunnable = this },
    )
  }

  /**
   * Because -1 never equals a value in 0..100, the next getVisibilityPercents call reports even an
   * unchanged percent.
   */
  fun reset() {
    oldVisibilityPercents = -1
  }

  /**
   * Return the ratio of visible length,
   * null, if the ratio same as last check
   *
   * */
  suspend fun getViewRatio(): Double? = viewRatioMutex.withLock {
    return try {
      currentView.getLocationInWindow(location)

      val ratio = when {
        // Only one axis may have moved; for example, start Y 0 and current Y 400 on a 2000px
        // screen give 1 - 0.2 = 0.8, while movement on both axes or neither gives 0.0.
        initLocalX == location[0] && initLocalY != location[1] -> 1.0 - (location[1].toDouble() / this.screenHeight)

        initLocalX != location[0] && initLocalY == location[1] -> 1.0 - (location[0].toDouble() / this.screenWidth)

        else -> 0.0
      }.takeIf { it in 0.0..1.0 }

      ratio?.let {
        // Values are compared at two decimals, so 0.801 after a stored 0.804 returns null, while
        // currentRatio keeps full precision when it is updated.
        val newRatio = "%.2f".format(Locale.US, it).toDouble()
        val oldRatio = "%.2f".format(Locale.US, currentRatio).toDouble()

        if (newRatio == oldRatio) {
          null
        } else {
          currentRatio = it
          newRatio
        }
      }
    } catch (e: Exception) {
      null
    }
  }

  /**
   * Return the visibility percentage of the view,
   * 0% ~ 100%
   *
   * If the percentage is visible (0% and 100% are visible),
   * null if the percentage is invisible or same as last check
   * */
  suspend fun getVisibilityPercents(): Int? = visibilityPercentsMutex.withLock {
    try {
      val visibleRect = Rect(0, 0, this.screenWidth, this.screenHeight)

      if (!currentView.isShown) return null
      if (!isVisible(visibleRect)) return null

      val totalViewHeight = currentView.measuredHeight
      val totalViewWidth = currentView.measuredWidth
      val visibleViewHeight = visibleRect.height()
      val visibleViewWidth = visibleRect.width()

      val currentVisibilityPercents =
        if (visibleViewHeight == totalViewHeight && visibleViewWidth == totalViewWidth) {
          100
        } else if (viewIsPartiallyHiddenTop(visibleRect)) {
          ((totalViewHeight - visibleRect.top) * 100) / totalViewHeight
        } else if (viewIsPartiallyHiddenBottom(visibleRect, totalViewHeight)) {
          (visibleRect.bottom * 100) / totalViewHeight
        } else if (viewIsPartiallyHiddenLeft(visibleRect)) {
          ((totalViewWidth - visibleRect.left) * 100) / totalViewWidth
        } else if (viewIsPartiallyHiddenRight(visibleRect, totalViewWidth)) {
          (visibleRect.right * 100) / totalViewWidth
        } else {
          0
        }

      // A value equal to the last report, or outside 0..100, returns null and leaves
      // oldVisibilityPercents unchanged.
      if (oldVisibilityPercents != currentVisibilityPercents) {
        if (currentVisibilityPercents in 0..100) {
          oldVisibilityPercents = currentVisibilityPercents
          currentVisibilityPercents
        } else
          null
      } else
        null
    } catch (e: Exception) {
      return null
    }
  }

  private fun viewIsPartiallyHiddenBottom(
    visibleRect: Rect,
    totalViewHeight: Int,
  ) = visibleRect.bottom in 1..<totalViewHeight

  private fun viewIsPartiallyHiddenTop(
    visibleRect: Rect,
  ) = visibleRect.top > 0

  private fun viewIsPartiallyHiddenRight(visibleRect: Rect, totalViewWidth: Int) =
    visibleRect.right in 1..<totalViewWidth

  private fun viewIsPartiallyHiddenLeft(visibleRect: Rect) =
    visibleRect.left > 0

  private fun isVisible(visibleRect: Rect): Boolean {
    // getLocalVisibleRect overwrites the passed rect with the visible part in the view's own
    // coordinates, and the caller then reads those bounds.
    val isPartlyVisible = this.currentView.getLocalVisibleRect(visibleRect)
    val screenRect = Rect(0, 0, this.screenWidth, this.screenHeight)

    return isPartlyVisible && Rect.intersects(visibleRect, screenRect)
  }
}
