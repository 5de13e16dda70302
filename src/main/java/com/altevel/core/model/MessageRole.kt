package com.altevel.core.model

/**
 * Stored by name, so renaming a constant leaves earlier messages unreadable.
 */
enum class MessageRole { USER, ASSISTANT, SYSTEM }
