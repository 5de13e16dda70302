/*
 * Gives access to the models table: two Flows sorted by name, one of them limited to a single
 * providerId, plus insert-or-replace, delete and a favourite-flag update by id.
 */
package com.altevel.storage.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.altevel.storage.entity.ModelEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ModelDao {
    @Query("SELECT * FROM models ORDER BY name")
    fun getAll(): Flow<List<ModelEntity>>

    @Query("SELECT * FROM models WHERE providerId = :providerId ORDER BY name")
    fun getByProvider(providerId: String): Flow<List<ModelEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(model: ModelEntity)

    @Delete
    suspend fun delete(model: ModelEntity)

    /**
     * Writes only isFavorite, so the row's other columns are kept. An id with no row changes
     * nothing.
     */
    @Query("UPDATE models SET isFavorite = :favorite WHERE id = :id")
    suspend fun setFavorite(id: String, favorite: Boolean)
}
