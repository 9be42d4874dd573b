package unnamed

/** The file kinds under the name FileTypes and OpenSqlFileDialog use. */
typealias FileType = FileKind
