package unnamed

/** The size of the display the program runs on (MessageBundle.displaySize). */
enum class DisplaySize { Small, Large }
