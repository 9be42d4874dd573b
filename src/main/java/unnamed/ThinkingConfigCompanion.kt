/*
 * Gives access to the serializer object for GenerationConfig.ThinkingConfig; the constructor
 * taking a DefaultConstructorMarker only delegates to the private no-argument one.
 */
package unnamed

import com.alravia.common_ai.provider.impl.gemini.http.GeminiRequest.GenerationConfig
import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.serialization.KSerializer

/**
 * Hands out the serializer of [GenerationConfig.ThinkingConfig].
 */
class ThinkingConfigCompanion private constructor() {
    constructor(marker: DefaultConstructorMarker?) : this()

    fun serializer(): KSerializer<GenerationConfig.ThinkingConfig> = ThinkingConfigSerializer
}
