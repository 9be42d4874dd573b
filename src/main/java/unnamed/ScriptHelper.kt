package unnamed

/** The static part of BaseScript: a command being enabled clears the scripts' flag. */
class ScriptHelper(@Suppress("UNUSED_PARAMETER") marker: Any?) {
    fun reset() = BaseScript.setFlag(false)
}
