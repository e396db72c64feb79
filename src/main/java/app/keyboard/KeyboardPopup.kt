package app.keyboard

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow
import app.R

/**
 * Invisible `PopupWindow` is used as a way to observe [activity]'s window height
 * and notify caller about keyboard visibility
 *
 * `onGlobalLayout` may fire several times in a row, so heights are collected
 * by a timer and only the latest one is reported.
 */
class KeyboardPopup(private val activity: Activity) : PopupWindow(activity), PopupController {

  // view where rootView is attached to
  private val contentView: View

  // fake root view of PopupWindow
  private val rootView: View

  // KeyboardHelper instance
  private val helper: KeyCounter

  // whether the timer is currently collecting heights
  private var ready: Boolean

  // previous window height
  private var lastHeight: Int

  // timer used to filter out false keyboard events
  private var timer: CountDownTimer?

  // array of recent height changes
  private val heights: ArrayList<Int>

  // "onHidden" event handler
  private var onHidden: () -> Unit

  // "onHeightChange" event handler
  private var onHeightChanged: (Int)->Unit

  /**
   * Delayed 100 ms and checked for a window token because showAtLocation needs the content view
   * attached to a window. Repeat calls while showing do nothing.
   */
  override fun showWhenReady() {
    Handler().postDelayed({
      if (this.isShowing || contentView.windowToken == null) {
        return@postDelayed
      }
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
    }, 100)
  }

  override fun setOnHidden(onHidden: () -> Unit) {
    this.onHidden = onHidden
  }

  override fun setOnHeightChanged(onHeightChanged: (Int)->Unit) {
    this.onHeightChanged = onHeightChanged
  }

  init {
    val inflater = activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    rootView = inflater.inflate(R.layout.teclado_popup, null, false)
    contentView = activity.findViewById(Window.ID_ANDROID_CONTENT)
    ready = false
    lastHeight = 0
    timer = null
    heights = ArrayList()
    onHidden = NoopAction
    onHeightChanged = NoopIntAction
    setContentView(rootView)
    helper = KeyboardHelper(activity, rootView)
    configureWindow()
    setupListeners()
  }

  fun setupListeners() {
    // Samples helper.count() on each tick for 150 ms. Only the final sample is used, so a burst of
    // layout passes gives one report.
    timer = object : CountDownTimer(150, 1) {
      override fun onFinish() {
        // last item in heights array holds latest height value
        heights.lastOrNull()?.let { result ->
          // if keyboard height detected
          if (result > 0 && lastHeight != result) {
            // The status bar height is added only when it is over 100 px. A result of 800 with a
            // 120 px bar reports 920; with a 72 px bar it reports 800.
            var statusBarHeight = 0
            val resources = activity.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
              statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }
            // in case if status bar's height are greater than 100 pixels, count it
            val height = if (statusBarHeight > 100) result + statusBarHeight else result

            onHeightChanged(height)
            lastHeight = -1
          }
          // if keyboard closed
          else if (result == 0) {
            // Reached on every 0 result, even if the last one was also 0. Negative results report
            // nothing.
            onHidden()
          }
          // Reset so the next layout event restarts sampling. A run with no samples skips this and
          // leaves ready true.
          ready = false
          timer?.cancel()
          heights.clear()
          lastHeight = result
        }
      }

      override fun onTick(millisUntilFinished: Long) {
        heights.add(helper.count())
      }
    }

    rootView.viewTreeObserver?.addOnGlobalLayoutListener {
      // The second clause restarts the timer after a run that ended with no samples.
      if (!ready || ready && heights.size == 0) {
        ready = true
        timer?.start()
      }
    }
  }

  fun configureWindow() {
    // ADJUST_RESIZE with MATCH_PARENT height makes the popup shrink when the keyboard opens. Width
    // 0 keeps it invisible.
    softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
    inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
    width = 0
    height = WindowManager.LayoutParams.MATCH_PARENT
  }
}
