/*
 * One settings row: a string value stored under a unique key.
 */
package com.altevel.storage.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class SettingsEntity(
    @PrimaryKey val key: String,
    val value: String
)
