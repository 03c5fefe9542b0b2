/*
 * Tracks one view's visibility by recomputing it on every draw and feeding the results to a
 * countdown timer. Settings are collected through chained setters. apply then builds a new
 * calculator and timer from them and registers for draws, so listeners set afterwards take effect
 * only at the next apply. Calculations run on the main thread in scope, and each draw launches
 * one.
 */
package com.dalvovel.trek.impression

import android.view.View
import android.view.ViewTreeObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ImpressionProvider constructor(private val view: View) :
    ViewTreeObserver.OnDrawListener {

    private var impressionListener: ImpressionListener? = null
    private var viewabilityListener: ViewabilityListener? = null
    private var impressionRequest:ImpressionRequest= ImpressionRequest()

    private var impressionCountDownTimer: ImpressionCountDownTimer? = null
    private var viewVisibilityPercentageCalculator: ViewVisibilityPercentageCalculator? = null

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun impressionListener(impressionListener: ImpressionListener?): ImpressionProvider {
        this.impressionListener = impressionListener
        return this
    }

    fun viewabilityListener(viewabilityListener: ViewabilityListener?): ImpressionProvider {
        this.viewabilityListener = viewabilityListener
        return this
    }

    fun impressionRequest(impressionRequest: ImpressionRequest): ImpressionProvider {
        this.impressionRequest =impressionRequest
        return this
    }


    fun apply()
    {
        destroy()
        // Removing first keeps the listener from being registered twice when apply is called
        // again.
        view.viewTreeObserver.removeOnDrawListener(this)
        view.viewTreeObserver.addOnDrawListener(this)
        viewVisibilityPercentageCalculator = ViewVisibilityPercentageCalculator(view)
        impressionCountDownTimer = ImpressionCountDownTimer(view, impressionRequest, impressionListener, viewabilityListener)
        resume()
    }

    /**
     * Only cancels pending countdowns; the draw listener stays registered, so the next draw can
     * start a new countdown.
     */
    fun pause() {
        impressionCountDownTimer?.pause()
    }

    /**
     * Resets the calculator and computes at once rather than waiting for the next draw.
     */
    fun resume() {
        viewVisibilityPercentageCalculator?.reset()
        calculateViewPercentage()
    }

    fun destroy() {
        // Cancels the timer's scope and any running calculation, and stops listening for draws.
        impressionCountDownTimer?.destroy()
        // cancelChildren leaves the SupervisorJob active, so a later apply can launch into the
        // same scope.
        scope.coroutineContext.cancelChildren()
        view.viewTreeObserver.removeOnDrawListener(this)
    }

    private fun calculateViewPercentage() = scope.launch {
        viewVisibilityPercentageCalculator?.let {
            val percent = it.getVisibilityPercents()
            // A null percent or ratio is skipped, leaving the timer untouched for this draw.
            if (percent != null) {
                impressionCountDownTimer?.checkPercent(percent)
            }

        }
        viewVisibilityPercentageCalculator?.let {
            val ratio = it.getViewRatio()
            if (ratio != null) {
                impressionCountDownTimer?.sendViewRatio(ratio)
            }

        }


    }


    override fun onDraw() {
        calculateViewPercentage()
    }
}
