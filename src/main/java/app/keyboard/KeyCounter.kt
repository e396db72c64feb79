/*
 * Lets callers read the keyboard height without knowing how it is measured.
 */
package app.keyboard

interface KeyCounter {
  /**
   * Keyboard height in px, 0 when it is closed
   */
  fun count(): Int
}
