package unnamed

/** The file formats rows are saved in. */
enum class ExportFormat(private val fileType: FileKind, val separator: Char = ',') {
    CSV_COMMA(FileKind.CSV),
    CSV_TAB(FileKind.TEXT, '\t'),
    CSV_PIPE(FileKind.TEXT, '|'),
    XML(FileKind.XML),
    EXCEL_2003(FileKind.XLS),
    EXCEL_2007(FileKind.XLSX);

    fun getFileType(): FileKind = fileType
}
