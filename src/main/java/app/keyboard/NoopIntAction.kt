/*
 * Supplies a shared (Int) -> Unit that ignores its argument, usable as a default callback.
 */
package app.keyboard

internal object NoopIntAction: (Int) -> Unit {
  override fun invoke(height: Int) {}
}
