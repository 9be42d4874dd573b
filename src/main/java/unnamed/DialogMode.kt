package unnamed

/** The file chooser's mode under the name OpenSqlFileDialog uses. */
typealias DialogMode = FileChooserMode
