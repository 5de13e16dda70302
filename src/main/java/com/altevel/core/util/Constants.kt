package com.altevel.core.util

object Constants {
    /**
     * The first entry is the default model; the others are free OpenRouter models offered in the
     * model list.
     */
    val PRELOADED_MODELS = listOf(
        "nvidia/nemotron-3-super-120b-a12b:free",
        "deepseek/deepseek-chat-v3-0324:free",
        "qwen/qwen3-coder:free",
        "meta-llama/llama-3.3-70b-instruct:free",
        "google/gemma-3-27b-it:free",
        "mistralai/mistral-small-3.2-24b-instruct:free"
    )
}
