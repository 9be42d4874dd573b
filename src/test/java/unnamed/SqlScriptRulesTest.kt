/*
 * Checks how ScriptSplitter cuts a script into statements and how SqlParameterParser and
 * BindParameterSubstituter find and fill bind parameters under PostgreSQL rules. One test switches
 * the splitter to line mode through PreferenceStore, so the AfterEach hook clears that key before
 * the next test runs.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SqlScriptRulesTest {

    @AfterEach
    fun lexer() = PreferenceStore.remove("scriptSplitter")

    @Test
    fun splitKeepsSemicolonsInsideQuotesCommentsAndDollarBodies() {
        val script = """
            insert into t values ('a;b', "x;y"); -- one; still a comment
            /* block; comment */ select 1;
            create function f() returns int as ${'$'}${'$'} begin return 1; end ${'$'}${'$'} language plpgsql;
            select 'it''s; fine'
            GO
            select 2
        """.trimIndent()
        // Semicolons inside quotes, comments and the $$ body stay put; GO on its own line ends a
        // statement like a semicolon; terminators are dropped, and the comment after the first
        // semicolon opens the second statement.
        assertEquals(listOf(
            "insert into t values ('a;b', \"x;y\")",
            "-- one; still a comment\n/* block; comment */ select 1",
            "create function f() returns int as \$\$ begin return 1; end \$\$ language plpgsql",
            "select 'it''s; fine'",
            "select 2"), ScriptSplitter.split("PostgreSQL", script))
    }

    @Test
    fun lineModeEndsStatementsAtSemicolonTerminatorOrEmptyLine() {
        PreferenceStore.setString("scriptSplitter", SplitMode.LINE.name)
        // The semicolon ending 'from t;' cuts, the one inside 'begin x; y end' does not, and the
        // lone / and the empty line each end one.
        assertEquals(listOf("select 1\nfrom t", "begin x; y end", "select 3"),
            ScriptSplitter.split("PostgreSQL", "select 1\nfrom t;\nbegin x; y end\n/\n\nselect 3"))
    }

    @Test
    fun bindParametersOutsideLiteralsAreFoundOnceAndFilledAsSqlValues() {
        val sql = "select * from t where a = ? and b = @name and c = {{id}} and d = @name and e = '{{q}}' -- @x\n and f = ?"
        val params = SqlParameterParser.parseParameters(sql)
        // ? marks are numbered in order, @name counts once though used twice, and '{{q}}' in
        // quotes and @x after -- are skipped.
        assertEquals(listOf("?1", "@name", "{{id}}", "?2"), params.map { it.key })
        // 12 stays a number, O'Brien gets its quote doubled, ' null ' becomes NULL and true
        // becomes TRUE.
        assertEquals(
            "select * from t where a = 12 and b = 'O''Brien' and c = NULL and d = 'O''Brien' and e = '{{q}}' -- @x\n and f = TRUE",
            BindParameterSubstituter.bindParameters(sql, params,
                mapOf("?1" to "12", "@name" to "O'Brien", "{{id}}" to " null ", "?2" to "true"), Dbms.get("PostgreSQL")))
    }

    @Test
    fun aFilledValueIsNotFilledAgain() {
        val sql = "select * from t where a = ? and b = ? and c = @name and d = @n"
        // Inserted text is not scanned again: the ? in 'why?' leaves the second ? for 5, and @n
        // inside 'see @n' keeps its text.
        assertEquals("select * from t where a = 'why?' and b = 5 and c = 'see @n' and d = 'x'",
            BindParameterSubstituter.bindParameters(sql, SqlParameterParser.parseParameters(sql),
                mapOf("?1" to "why?", "?2" to "5", "@name" to "see @n", "@n" to "x"), Dbms.get("PostgreSQL")))
    }
}
