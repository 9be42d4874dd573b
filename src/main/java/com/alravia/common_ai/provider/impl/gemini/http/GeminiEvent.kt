/*
 * Decodes one Gemini stream chunk, nested as candidate, then content, then text parts, with every
 * field optional. Missing objects and lists become null and missing token counts in Usage become
 * 0, so readers must null-check each level before they reach the text.
 */
package com.alravia.common_ai.provider.impl.gemini.http

import kotlinx.serialization.KSerializer
import unnamed.GeminiCandidateSerializer
import unnamed.GeminiContentSerializer
import unnamed.GeminiEventSerializer
import unnamed.GeminiPartSerializer
import unnamed.GeminiUsageSerializer

/**
 * One streamed `streamGenerateContent?alt=sse` chunk of Gemini: candidate text parts and usage.
 */
data class GeminiEvent(val candidates: List<Candidate>? = null, val usage: Usage? = null) {
    companion object {
        fun serializer(): KSerializer<GeminiEvent> = GeminiEventSerializer
    }

    data class Candidate(val content: Content? = null) {
        companion object {
            fun serializer(): KSerializer<Candidate> = GeminiCandidateSerializer
        }
    }

    data class Content(val parts: List<Part>? = null, val role: String? = null) {
        companion object {
            fun serializer(): KSerializer<Content> = GeminiContentSerializer
        }
    }

    data class Part(val text: String? = null) {
        companion object {
            fun serializer(): KSerializer<Part> = GeminiPartSerializer
        }
    }

    /**
     * A usage object that holds only some of the counts keeps 0 for the others; totalTokens is not
     * derived from the other two here.
     */
    data class Usage(val inputTokens: Long = 0, val outputTokens: Long = 0, val totalTokens: Long = 0) {
        companion object {
            fun serializer(): KSerializer<Usage> = GeminiUsageSerializer
        }
    }
}
