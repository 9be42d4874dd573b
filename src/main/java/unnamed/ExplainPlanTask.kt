package unnamed

import com.alravia.dbschema.dbms.Dbms
import javafx.concurrent.Task

class ExplainPlanTask(private val session: QueryExecutor, private val sql: String?, private val callback: ExplainPlanView, private val editor: QueryEditor) : Task<ExplainPlan>() {


    protected fun runExplain(): ExplainPlan {
        // A failed explain is rolled back, so the session's next statement is not refused (PostgreSQL
        // refuses all in an aborted transaction); failed() reports the error and nothing is committed.
        val plan = try { Dbms.getInstance(session.dbmsType).explainPlan(session, sql) } catch (e: Exception) { session.rollback(); throw e }
        session.commit()
        return plan
    }

    override fun succeeded() {
        callback.logMessage("Execution Succeed")
        val preInit: ExplainPlan = getValue()
        callback.showPlan(preInit)
        editor.controls.refresh()
        finish()
    }

    override fun failed() {
        val e = this.exception
        // failed() runs only after call() has thrown, so exception is set here.
        val msg = session.connector.getPlainMessageAndAdvice(e!!)
        callback.logError(msg, e)
        editor.controls.refresh()
        finish()
    }
    override fun call(): ExplainPlan {
        return runExplain()
    }
    /**
     * Shared by both outcomes, so the view and editor are reset either way.
     */
    fun finish() {
        callback.setReady( true)
        editor.idle= true
        editor.controls.refresh()
    }

}
