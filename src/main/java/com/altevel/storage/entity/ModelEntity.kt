/*
 * Room row for table "models", keyed by a string id, carrying provider, description, optional
 * context length and three boolean flags.
 */
package com.altevel.storage.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "models")
data class ModelEntity(
    @PrimaryKey val id: String,
    val name: String,
    val providerId: String,
    val description: String = "",
    val contextLength: Int? = null,
    val isVision: Boolean = false,
    val isFavorite: Boolean = false,
    val isCustom: Boolean = false
)
