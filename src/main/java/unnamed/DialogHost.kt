package unnamed

/** What opens a dialog: the bundle that titles it. */
interface DialogHost {
    val rx: MessageBundle
}
