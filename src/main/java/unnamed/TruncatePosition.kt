package unnamed

/** Where TextUtils.truncate cuts a long text. */
enum class TruncatePosition { START, CENTER, END }
