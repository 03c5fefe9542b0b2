/*
 * Callback for an impression; onImpression does nothing unless overridden.
 */
package com.dalvovel.trek.impression

import android.view.View

interface ImpressionListener {
    fun onImpression(view: View) {}
}
