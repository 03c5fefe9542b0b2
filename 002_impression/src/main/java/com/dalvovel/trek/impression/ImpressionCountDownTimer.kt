/*
 * Turns visibility checks into a one-shot impression callback. Each check reports the fraction to
 * the viewability listener and, at or above the request's threshold, starts a countdown in
 * impressionScope that calls onImpression on the main thread. A lower check, or pause, cancels
 * pending countdowns and installs a fresh scope, while destroy cancels without replacing it.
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

internal class ImpressionCountDownTimer constructor(
    internal val view: View,
    private var impressionRequest: ImpressionRequest,
    internal var impressionListener: ImpressionListener?,
    private var viewabilityListener: ViewabilityListener?
) {
    internal var impressionScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job())

    fun sendViewRatio(ratio: Double) {
        viewabilityListener?.onRatio(ratio)
    }

    fun checkPercent(percent: Int) {
        viewabilityListener?.onVisibleRangePercent(percent / 100.0)
        // Started on the calling thread, so a check below the threshold cancels only the
        // countdowns launched before it, and the scope is swapped on that thread.
        impressionScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // A launch into a cancelled scope stops here, so after an impression or destroy every
            // check is ignored until pause installs a new scope.
            ensureActive()
            val startPercent = impressionRequest.visibleRangePercent
            val millisInFuture = impressionRequest.millisInFuture
            if (percent >= startPercent) {
                delay(millisInFuture)
                launch(Dispatchers.Main) {
                    ensureActive()
                    impressionListener?.onImpression(view)
                    // With threshold 50 and 1000 ms, checks of 60 then 70 start two countdowns;
                    // the first to finish cancels the scope, so the second never fires.
                    impressionScope.cancel()
                }.join()
            } else {
                impressionScope.cancel()
                impressionScope = CoroutineScope(Dispatchers.IO + Job())
            }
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
