/*
 * Turns visibility percentages into a delayed impression event. Each check at or above the
 * request's threshold waits millisInFuture in a coroutine, then on the main thread reports the
 * view if it is still shown. A check below the threshold, or pause(), cancels every pending wait
 * by cancelling the shared scope and replacing it; destroy() cancels without replacing.
 */
package com.dalvovel.trek.impression

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class ImpressionCountDownTimer(
    private val view: View,
    private var impressionRequest: ImpressionRequest,
    private var impressionListener: ImpressionListener?
) {
    /**
     * Replaced instead of reused, because a cancelled scope cannot run new work.
     */
    private var impressionScope = CoroutineScope(Dispatchers.IO + Job())

    fun sendViewRatio(ratio: Double) {
        impressionListener?.onRatio(ratio)
    }

    fun checkPercent(percent: Int) {
        impressionListener?.onVisibleRangePercent(percent / 100.0)
        // Started on the calling thread, so a check below the threshold cancels only the
        // countdowns launched before it, and the scope is swapped on that thread.
        impressionScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Once the scope is cancelled, this stops each later check at once, since the
            // undispatched start would otherwise run up to the delay.
            ensureActive()
            val startPercent = impressionRequest.visibleRangePercent
            val millisInFuture = impressionRequest.millisInFuture

            // With a threshold of 50, a check at 60 waits millisInFuture, while a check at 40
            // cancels every wait still pending.
            if (percent >= startPercent) {
                //大於開始計算可視範圍
                delay(millisInFuture)
            } else {
                //取消後重新建立 scope
                impressionScope.cancel()
                impressionScope = CoroutineScope(Dispatchers.IO + Job())
                return@launch
            }
            //在主線呼叫
            launch(Dispatchers.Main) {
                // Checked again after the delay, because the view may have been hidden while
                // waiting.
                if (view.isShown) {
                    impressionListener?.onImpression(view)
                    // The scope is not replaced here, so after one impression every later check
                    // ends at ensureActive until pause() installs a new scope.
                    impressionScope.cancel()
                }
            }.join()
        }
    }

    fun pause() {
        impressionScope.cancel()
        impressionScope = CoroutineScope(Dispatchers.IO + Job())
    }

    fun destroy() {
        impressionScope.cancel()
    }
}
