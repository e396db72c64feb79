/*
 * Supplies KeyCounter heights from the window's visible frame and the display metrics.
 */
package app.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Counts the keyboard's height as the part of the screen below [rootView]'s visible frame
 */
class KeyboardHelper(private val activity: Activity, private val rootView: View) : KeyCounter {

  override fun count(): Int {
    val frame = Rect()
    rootView.getWindowVisibleDisplayFrame(frame)
    // For example, heightPixels 2000 and a frame bottom of 1400 give 600, and a frame reaching the
    // display's bottom gives 0.
    return activity.resources.displayMetrics.heightPixels - frame.bottom
  }
}
