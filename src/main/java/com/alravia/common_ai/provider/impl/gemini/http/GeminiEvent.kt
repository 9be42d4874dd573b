package com.alravia.common_ai.provider.impl.gemini.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import unnamed.GeminiCandidateSerializer
import unnamed.GeminiContentSerializer
import unnamed.GeminiEventSerializer
import unnamed.GeminiPartSerializer
import unnamed.GeminiUsageSerializer

/**
 * One streamed generateContent chunk of Gemini; every element may be absent.
 */
@Serializable
data class GeminiEvent(
    val candidates: List<Candidate>? = null,
    @SerialName("usageMetadata") val usage: Usage? = null
) {
    companion object {
        fun serializer(): KSerializer<GeminiEvent> = GeminiEventSerializer
    }

    @Serializable
    data class Candidate(val content: Content? = null) {
        companion object {
            fun serializer(): KSerializer<Candidate> = GeminiCandidateSerializer
        }
    }

    @Serializable
    data class Content(val parts: List<Part>? = null) {
        companion object {
            fun serializer(): KSerializer<Content> = GeminiContentSerializer
        }
    }

    @Serializable
    data class Part(val text: String? = null) {
        companion object {
            fun serializer(): KSerializer<Part> = GeminiPartSerializer
        }
    }

    @Serializable
    data class Usage(
        @SerialName("promptTokenCount") val inputTokens: Long = 0,
        @SerialName("candidatesTokenCount") val outputTokens: Long = 0,
        @SerialName("totalTokenCount") val totalTokens: Long = 0
    ) {
        companion object {
            fun serializer(): KSerializer<Usage> = GeminiUsageSerializer
        }
    }
}
