package com.dalvovel.trek.impression

import android.view.View

/**
 * 在範圍內呼叫
 */
interface ImpressionListener {
    //回傳 view 來辨別是否回傳 impression
    fun onImpression(view: View) {}

    /**
     * The percent is given as a fraction, so 75 is reported as 0.75.
     */
    fun onVisibleRangePercent(percent: Double) {}

    /**
     * Called only when the ratio changes at the second decimal place.
     */
    fun onRatio(ratio: Double) {}
}
