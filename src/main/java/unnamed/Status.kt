package unnamed

/** The state of a TaskInfo. */
enum class Status { running, failed, succeed }
