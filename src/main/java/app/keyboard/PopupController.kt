/*
 * Lets a caller start the watcher and register callbacks for hiding and for height changes.
 */
package app.keyboard

/**
 * Keyboard watcher as seen by its caller
 */
interface PopupController {
  fun showWhenReady()

  fun setOnHidden(onHidden: () -> Unit)

  fun setOnHeightChanged(onHeightChanged: (Int)->Unit)
}
