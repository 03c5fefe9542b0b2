package com.dalvovel.trek.impression

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Shared by the tests of 001_impression and 002_impression; 001's build compiles this file too.

/** Shows a new 100 px view in an Activity, inside a container of [containerSize] px. */
fun showNewView(containerSize: Int = MATCH_PARENT): View {
  val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  val view = View(activity)
  val container = FrameLayout(activity).apply { addView(view, 100, 100) }
  activity.setContentView(FrameLayout(activity).apply { addView(container, containerSize, containerSize) })
  // Lets layout run, so the view has its size and position before a test reads them.
  idleMainLooper()
  return view
}

/** Runs the main looper for up to [millis], stopping early once [done] holds. */
fun idleMainLooper(millis: Long = 0, done: () -> Boolean = { false }) {
  // Wall-clock time with 10 ms sleeps gives work off the main looper time to finish; with 0
  // millis, one pass still runs.
  val end = System.currentTimeMillis() + millis
  do {
    shadowOf(Looper.getMainLooper()).idle()
    if (done()) return
    Thread.sleep(10)
  } while (System.currentTimeMillis() < end)
}

/** Moves the view to [windowY] in its window and plays the frame, which Robolectric never draws. */
fun View.moveToWindowY(windowY: Int) {
  val location = IntArray(2)
  getLocationInWindow(location)
  // Adds the gap to the current translation: a view at window y 100 moved to 256 gains 156.
  translationY += windowY - location[1]
  viewTreeObserver.dispatchOnDraw()
  idleMainLooper()
}
