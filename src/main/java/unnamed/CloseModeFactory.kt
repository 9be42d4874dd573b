package unnamed

/**
 * Maps a close flag to the matching [DialogResult]:
 * [DialogResult.CLOSE] if the dialog can be closed, [DialogResult.DO_NOT_CLOSE] otherwise.
 */
object CloseModeFactory {

    /**
     * Builds the result of the dialog dependent whether the dialog should be closed or not.
     *
     * @param close Whether to close the dialog instance
     * @return The matching [DialogResult].
     */
    @JvmStatic
    fun of(close: Boolean): DialogResult = if ( close ) DialogResult.CLOSE else DialogResult.DO_NOT_CLOSE
}
