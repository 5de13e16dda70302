/*
 * Describes one selectable model of a provider. contextLength defaults to null and every flag
 * defaults to false.
 */
package com.altevel.core.model

data class ModelInfo(
    val id: String,
    val name: String,
    val providerId: String,
    val description: String = "",
    val contextLength: Int? = null,
    val isVision: Boolean = false,
    val isFavorite: Boolean = false,
    val isCustom: Boolean = false
)
