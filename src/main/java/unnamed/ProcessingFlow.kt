package unnamed

import com.alravia.common_ai.provider.impl.ollama.http.OllamaEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect call collects upstream again; scope goes to the processor and is not emitted into
 * here.
 */
public class ProcessingFlow(private val upstream: Flow<String>, private val processor: OllamaProvider, private val scope: ProducerScope<GenerativeAiEvent>) : Flow<OllamaEvent> {

    override suspend fun collect(collector: FlowCollector<OllamaEvent>) {
        // Each upstream chunk goes through the processor before it reaches the collector
        upstream.collect(ProcessingCollector(collector, processor, scope))
    }
}
