/*
 * Measures how much of a view is on screen and how far it has moved from its first window
 * position, and reports only changes through callbacks. The constructor posts a task that records
 * the display size and the view's initial window coordinates. Both getters also post their work,
 * so they queue behind that task and see those values. getVisibilityPercents reports an integer
 * percent whenever it differs from the last one, and reset() forces the next one to be reported;
 * getViewRatio reports a ratio rounded to two decimals when it changes.
 */
package com.dalvovel.trek.impression

import android.graphics.Rect
import android.view.View
import java.util.Locale

internal class ViewVisibilityPercentageCalculator(private val currentView: View) {
    private val location = IntArray(2)
    private var initLocalX: Int = 0
    private var initLocalY: Int = 0
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private var currentRatio: Double = 0.0

    /**
     * Null means nothing has been reported yet, so the next percent is always delivered.
     */
    private var oldVisibilityPercents: Int? = null

    init {
        currentView.post {
            screenHeight = currentView.context.resources.displayMetrics.heightPixels
            screenWidth = currentView.context.resources.displayMetrics.widthPixels
            currentView.getLocationInWindow(location)
            initLocalX = location[0]
            initLocalY = location[1]
        }
    }

    fun reset() {
        oldVisibilityPercents = null
    }

    fun getViewRatio(callback: (Double?) -> Unit) = currentView.post {
        try {
            currentView.getLocationInWindow(location)
            // Starting at y 400 and now at y 1000 on a 2000-pixel screen gives 1 - 0.5 = 0.5;
            // moving on both axes, or on neither, gives 0.0.
            val newRatio = when {
                //X 座標不變，改變 Y
                initLocalX == location[0] && initLocalY != location[1] -> 1.0 - (location[1].toDouble() / screenHeight)
                //Y 座標不變，改變X
                initLocalX != location[0] && initLocalY == location[1] -> 1.0 - (location[0].toDouble() / screenWidth)
                else -> 0.0
            }
            //每 0.01 會回傳來看才合理
            when (newRatio in 0.0..1.0) {
                // For example, y 2400 on a 2000-pixel screen gives -0.2, which is reported as
                // null.
                false -> callback.invoke(null)
                true -> {
                    //小數第二位來決定
                    val oldRatio = String.format(Locale.US, "%.2f", currentRatio).toDouble()
                    val checkRatio = String.format(Locale.US, "%.2f", newRatio).toDouble()
                    when (oldRatio == checkRatio) {
                        true -> callback.invoke(null)
                        false -> {
                            // The unrounded value is stored, but comparisons always use the
                            // rounded form.
                            currentRatio = newRatio
                            callback.invoke(checkRatio)
                        }
                    }
                }
            }
        } catch (e: NumberFormatException) {
            callback.invoke(null)
        }
    }

    fun getVisibilityPercents(callback: (Int) -> Unit) = currentView.post {
        // getLocalVisibleRect overwrites this rect with the visible part in view-local
        // coordinates.
        val actualPosition = Rect(0, 0, screenWidth, screenHeight)
        val isVisible = isVisible(actualPosition)
        var visibilityPercents = 0

        when (isVisible) {
            false -> visibilityPercents = 0
            true -> {
                val height = currentView.measuredHeight
                val width = currentView.measuredWidth

                visibilityPercents = when {
                    actualPosition.height() == height && actualPosition.width() == width -> 100
                    // Top is tested before bottom, so a view clipped at both ends uses this
                    // branch; with height 400 and visible top 100, the result is (400 - 100) * 100
                    // / 400 = 75.
                    viewIsPartiallyHiddenTop(actualPosition) -> (height - actualPosition.top) * 100 / height
                    // With height 400 and visible bottom 300, the result is 300 * 100 / 400 = 75.
                    viewIsPartiallyHiddenBottom(actualPosition, height) -> actualPosition.bottom * 100 / height
                    viewIsPartiallyHiddenLeft(actualPosition) -> (width - actualPosition.left) * 100 / width
                    viewIsPartiallyHiddenRight(actualPosition, width) -> actualPosition.right * 100 / width
                    else -> 0
                }
            }
        }

        // Repeated draws with the same percent do not reach the timer.
        if (oldVisibilityPercents == null || oldVisibilityPercents != visibilityPercents) {
            callback.invoke(visibilityPercents)
        }
        oldVisibilityPercents = visibilityPercents
    }

    private fun viewIsPartiallyHiddenBottom(actualPosition: Rect, height: Int): Boolean {
        return actualPosition.bottom in 1 until height
    }

    private fun viewIsPartiallyHiddenTop(actualPosition: Rect): Boolean {
        return actualPosition.top > 0
    }

    private fun viewIsPartiallyHiddenRight(actualPosition: Rect, width: Int): Boolean {
        return actualPosition.right in 1 until width
    }

    private fun viewIsPartiallyHiddenLeft(actualPosition: Rect): Boolean {
        return actualPosition.left > 0
    }

    private fun isVisible(actualPosition: Rect): Boolean {
        // False when no part of the view is visible, or when the visible part lies outside the
        // screen-sized rect.
        return currentView.getLocalVisibleRect(actualPosition)
                && Rect.intersects(actualPosition, Rect(0, 0, screenWidth, screenHeight))
    }
}
