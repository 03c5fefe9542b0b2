/*
 * Wires a view's draw passes to impression tracking. Callers set a listener and a request with the
 * chained setters, then apply() builds a new calculator and timer from them and registers for draw
 * callbacks. Each draw, and each resume(), asks the calculator for a visibility percent and a
 * position ratio and forwards them to the timer. The setters take effect only at the next apply().
 */
package com.dalvovel.trek.impression

import android.view.View
import android.view.ViewTreeObserver

class ImpressionProvider(private val view: View) : ViewTreeObserver.OnDrawListener {

    private var impressionListener: ImpressionListener? = null
    private var impressionRequest: ImpressionRequest = ImpressionRequest()
    private var impressionCountDownTimer: ImpressionCountDownTimer? = null
    private var viewVisibilityPercentageCalculator: ViewVisibilityPercentageCalculator? = null

    fun impressionListener(impressionListener: ImpressionListener?): ImpressionProvider {
        this.impressionListener = impressionListener
        return this
    }

    fun impressionRequest(impressionRequest: ImpressionRequest): ImpressionProvider {
        this.impressionRequest = impressionRequest
        return this
    }

    fun apply() {
        // Cancels any earlier timer and unregisters first, so repeated apply() calls never leave
        // two timers or two draw registrations.
        destroy()
        viewVisibilityPercentageCalculator = ViewVisibilityPercentageCalculator(view)
        impressionCountDownTimer =
            ImpressionCountDownTimer(view, impressionRequest, impressionListener)
        resume()
    }

    /**
     * The draw listener stays registered, so a later change in percent can start a new countdown
     * in the timer's fresh scope.
     */
    fun pause() {
        impressionCountDownTimer?.pause()
    }

    fun resume() {
        // Clearing the last percent makes the first check after resuming reach the timer, even if
        // the value has not changed.
        viewVisibilityPercentageCalculator?.reset()
        // Removing before adding keeps a single registration when resume() is called more than
        // once.
        view.viewTreeObserver.removeOnDrawListener(this)
        view.viewTreeObserver.addOnDrawListener(this)
        calculateViewPercentage()
    }

    fun destroy() {
        impressionCountDownTimer?.destroy()
        view.viewTreeObserver.removeOnDrawListener(this)
    }

    private fun calculateViewPercentage() {
        viewVisibilityPercentageCalculator?.getVisibilityPercents { percent ->
            impressionCountDownTimer?.checkPercent(percent)
        }

        viewVisibilityPercentageCalculator?.getViewRatio { ratio ->
            if (ratio != null) {
                impressionCountDownTimer?.sendViewRatio(ratio)
            }
        }
    }

    override fun onDraw() {
        //判斷view 可視範圍是否超過一定百分比
        calculateViewPercentage()
    }
}
