package unnamed

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * Fills the error advisors from the resource dbms/advice.xml: one <advice> element an advice, with the DBMS it is
 * for (none: every DBMS), the pattern of the error it answers, its skip rules and the advice text as its body.
 */
object Registry {
    @JvmStatic
    val instance: Registry get() = this

    private val advices: List<Element> by lazy {
        val stream = Registry::class.java.classLoader.getResourceAsStream("dbms/advice.xml") ?: return@lazy emptyList()
        val doc = stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
        val nodes = doc.getElementsByTagName("advice")
        (0 until nodes.length).map { nodes.item(it) as Element }
    }

    /**
     * Adds the advice of the advisor's DBMS; with [shared], also the advice written for every DBMS.
     */
    fun register(advisor: DbmsErrorAdvisor, shared: Boolean) {
        for (e in advices) {
            val dbms = e.getAttribute("dbms")
            if (!dbms.equals(advisor.dbmsId, true) && !(shared && dbms.isEmpty())) continue
            val filter = ConnectorAdviceFilter()
            filter.setPattern(e.getAttribute("pattern"))
            filter.setMessage(e.textContent.trim())
            if (e.getAttribute("skip_localhost") == "y") filter.enableSkipLocalhost()
            if (e.getAttribute("skip_remote") == "y") filter.enableSkipRemote()
            if (e.hasAttribute("excluded_user")) filter.setExcludedUserName(e.getAttribute("excluded_user"))
            advisor.addAdvisor(filter)
        }
    }
}
