/*
 * Computes a short Base62 fingerprint of a throwable from its stack frames, its suppressed
 * exceptions and its cause chain. calculate creates a fresh SimpleHasher and an identity set, then
 * walks the throwable graph recursively, feeding frame details and marker values into the hasher.
 * Finally it Base62-encodes the hash's 8 bytes. Frames that match an exclusion pattern add
 * nothing, so proxy or container layers do not change the result. Calls share no mutable state:
 * the pattern list, the marker values and the Base62 instance are only read.
 */
package com.alravia.common.logging.log4j2_plugins.exception_hash_resolver

import io.seruco.encoding.base62.Base62
import java.util.Collections
import java.util.IdentityHashMap

object ExceptionHashCalculator {

    fun calculate(e: Throwable): String {
        val hasher = SimpleHasher()
        // Membership is checked by reference, so distinct throwables whose equals would match are
        // still walked separately.
        val set = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
        updateDigestWithThrowable(hasher, e, set)
        val bs = BASE62.encode(hasher.getHashAsByteArray())
        return String(bs)
    }

    /**
     * A marker is mixed in before each suppressed or cause subtree, so the same frames reached by
     * a different route give a different hash.
     */
    private val SUPPRESSED_HASH = "SUPPRESSED".hashCode()
    private val CAUSE_HASH = "CAUSE".hashCode()
    private val BASE62: Base62 = Base62.createInstance()

    /**
     * These patterns drop proxy, reflection and container frames, so the hash rests on the
     * remaining frames. They are matched anywhere in the class name followed by "." and the method
     * name, and "^" anchors them to its start.
     */
    private val EXCLUDED_STACKTRACE_ELEMENTS: List<Regex> = listOf<String>(
        "\$\$FastClassByCGLIB\$\$",
        "\$\$EnhancerBySpringCGLIB\$\$",
        "^sun\\.reflect\\..*\\.invoke",
        "^com\\.sun\\.",
        "^sun\\.net\\.",
        "^net\\.sf\\.cglib\\.proxy\\.MethodProxy\\.invoke",
        "^org\\.springframework\\.cglib\\.",
        "^org\\.springframework\\.transaction\\.",
        "^org\\.springframework\\.validation\\.",
        "^org\\.springframework\\.app\\.",
        "^org\\.springframework\\.aop\\.",
        "^java\\.lang\\.reflect\\.Method\\.invoke",
        "^org\\.springframework\\.ws\\..*\\.invoke",
        "^org\\.springframework\\.ws\\.transport\\.",
        "^org\\.springframework\\.ws\\.soap\\.saaj\\.SaajSoapMessage\\.",
        "^org\\.springframework\\.ws\\.client\\.core\\.WebServiceTemplate\\.",
        "^org\\.springframework\\.web\\.filter\\.",
        "^org\\.apache\\.tomcat\\.",
        "^org\\.apache\\.catalina\\.",
        "^org\\.apache\\.coyote\\.",
        "^java\\.util\\.concurrent\\.ThreadPoolExecutor\\.runWorker",
        "^java\\.lang\\.Thread\\.run\$"
    ).map { Regex(it) }

    /**
     * A throwable is added to the set only after its frames, suppressed exceptions and cause are
     * all hashed. A later visit to that same instance returns at once and adds nothing.
     */
    private fun updateDigestWithThrowable(hasher: SimpleHasher, e: Throwable, set: MutableSet<Throwable>) {
        if (set.contains(e)) {
            return
        }
        val stackTrace = e.stackTrace
        for (element in stackTrace) {
            val className = element.className
            val qualifiedName = className + "." + element.methodName
            if (EXCLUDED_STACKTRACE_ELEMENTS.none { it.containsMatchIn(qualifiedName) }) {
                hasher.update(className)
                hasher.update(element.methodName)
                // A frame with no file name skips that part, but its line number is still mixed
                // in, which is negative when unknown.
                element.fileName?.let { hasher.update(it) }
                hasher.update(element.lineNumber)
            }
        }
        // The loop variable shadows the outer e, so the recursive call works on the suppressed
        // throwable.
        for (e in e.suppressed) {
            hasher.update(SUPPRESSED_HASH)
            updateDigestWithThrowable(hasher, e, set)
        }
        val cause = e.cause
        if (cause != null) {
            hasher.update(CAUSE_HASH)
            updateDigestWithThrowable(hasher, cause, set)
        }
        set.add(e)
    }

}
