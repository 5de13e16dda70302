/*
 * Stores settings as key-value rows: a Flow of one key's row, a one-shot read of all rows, an
 * upsert and a delete by key.
 */
package com.altevel.storage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.altevel.storage.entity.SettingsEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SettingsDao {
    /**
     * Emits null while no row has this key. The column is quoted because KEY is an SQL keyword.
     */
    @Query("SELECT * FROM settings WHERE `key` = :key")
    fun get(key: String): Flow<SettingsEntity?>

    @Query("SELECT * FROM settings")
    suspend fun getAll(): List<SettingsEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun set(setting: SettingsEntity)

    @Query("DELETE FROM settings WHERE `key` = :key")
    suspend fun delete(key: String)
}
