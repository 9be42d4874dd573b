package unnamed

import com.alravia.dbschema.config.system.Configuration

object ScriptSplitter {
    fun split(s: String, textBody: String?): List<String> {
        // Read on every call. The cast fails if the configured value is not a SplitMode.
        val mode = Configuration.scriptSplitter.value as SplitMode
        return when(mode) {
            SplitMode.LEXER -> LexerSplitter(s).split(textBody)
            SplitMode.LINE -> LineSplitter.split(textBody)
        }
    }
}
