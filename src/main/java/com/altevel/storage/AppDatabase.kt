/*
 * Declares the Room database with four tables, one per entity, at schema version 1. Room generates
 * the implementation and the four DAO getters. Because exportSchema is false, no schema file is
 * written for later migrations to compare against.
 */
package com.altevel.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import com.altevel.storage.dao.ConversationDao
import com.altevel.storage.dao.MessageDao
import com.altevel.storage.dao.ModelDao
import com.altevel.storage.dao.SettingsDao
import com.altevel.storage.entity.ConversationEntity
import com.altevel.storage.entity.MessageEntity
import com.altevel.storage.entity.ModelEntity
import com.altevel.storage.entity.SettingsEntity

@Database(
    entities = [ConversationEntity::class, MessageEntity::class, ModelEntity::class, SettingsEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun conversationDao(): ConversationDao
    abstract fun messageDao(): MessageDao
    abstract fun modelDao(): ModelDao
    abstract fun settingsDao(): SettingsDao
}
