/*
 * Immutable record pairing a personality's id and name with its prompt text.
 */
package com.altevel.agent.ui.screens

data class Personality(
    val id: String,
    val name: String,
    val prompt: String
)
