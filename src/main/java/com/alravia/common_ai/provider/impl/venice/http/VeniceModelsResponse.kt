package com.alravia.common_ai.provider.impl.venice.http

import com.alravia.common_ai.provider.impl.openai.http.OpenAiModelsResponse

/** Venice lists its models in the OpenAI form (`data[].id`). */
typealias VeniceModelsResponse = OpenAiModelsResponse
