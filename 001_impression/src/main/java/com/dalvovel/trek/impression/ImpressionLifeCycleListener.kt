/*
 * Callbacks for the resume, pause and destroy lifecycle events.
 */
package com.dalvovel.trek.impression

interface ImpressionLifeCycleListener {
    fun onLifeCycleResume()
    fun onLifeCyclePause()
    fun onLifeCycleDestroy()
}
