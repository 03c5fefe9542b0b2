/*
 * Holds the impression threshold, default 50 percent, and the countdown, default 1000 ms. Each
 * chainable setter ignores null or out-of-range input, so setVisibleRangePercent(0) keeps the
 * previous value.
 */
package com.dalvovel.trek.impression

import androidx.annotation.IntRange

class ImpressionRequest() {
    var visibleRangePercent: Int = 50
        private set
    var millisInFuture: Long = 1000L
        private set

    fun setVisibleRangePercent(@IntRange(from = 1, to = 100) percent: Int?): ImpressionRequest {
        if (percent != null && percent in 1..100) {
            visibleRangePercent = percent
        }
        return this
    }
    fun millisInFuture(millisInFuture: Long?):ImpressionRequest{
        if(millisInFuture!=null&&millisInFuture>0){
            this.millisInFuture=millisInFuture
        }
       return this
    }
}
