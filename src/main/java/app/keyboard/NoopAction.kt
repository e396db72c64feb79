package app.keyboard

/**
 * Functions used as default
 */
internal object NoopAction : () -> Unit {
  /**
   * Shared default, so onHidden can be called before a handler is set.
   */
  override fun invoke() {}
}
