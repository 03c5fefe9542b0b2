/*
 * Entry point that creates a new ImpressionProvider for the given view on each call.
 */
package com.dalvovel.trek.impression

import android.view.View
import androidx.lifecycle.Lifecycle

class ImpressionManager {
    fun with(view: View, lifeCycle: Lifecycle? = null): ImpressionProvider {
        return ImpressionProvider(view)
    }
}
