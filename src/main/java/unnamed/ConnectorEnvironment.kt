package unnamed

/** What a connection is used for; written in the connectors file when not Normal. */
enum class ConnectorEnvironment { Normal, Development, Test, Production }
