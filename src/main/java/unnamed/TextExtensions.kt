package unnamed

/** The text with its control characters (line breaks when oneLine) as blanks. */
fun String.sanitize(oneLine: Boolean): String =
    map { if (it.isISOControl() && (oneLine || it != '\n')) ' ' else it }.joinToString("")

/** The text cut to at most max characters, ending in "..." when cut. */
fun String.ellipsize(max: Int): String = TextUtils.abbreviate(this, max)
