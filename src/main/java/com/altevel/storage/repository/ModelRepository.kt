/*
 * Maps between stored ModelEntity rows and ModelInfo domain objects on top of a ModelDao. Reads
 * return Flows that convert each list the DAO emits. Writes convert the domain object back into a
 * row and pass it to the DAO's suspend calls.
 */
package com.altevel.storage.repository

import com.altevel.core.model.ModelInfo
import com.altevel.storage.dao.ModelDao
import com.altevel.storage.entity.ModelEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ModelRepository(private val modelDao: ModelDao) {

    /**
     * Each read of this property builds a new mapped Flow, and each list the DAO emits is
     * converted element by element into ModelInfo.
     */
    val allModels: Flow<List<ModelInfo>>
        get() = modelDao.getAll().map { list -> list.map { it.toDomain() } }

    fun getModelsByProvider(providerId: String): Flow<List<ModelInfo>> =
        modelDao.getByProvider(providerId).map { list -> list.map { it.toDomain() } }

    suspend fun saveModel(model: ModelInfo) { modelDao.insert(model.toEntity()) }
    suspend fun deleteModel(model: ModelInfo) { modelDao.delete(model.toEntity()) }
    suspend fun toggleFavorite(id: String, favorite: Boolean) { modelDao.setFavorite(id, favorite) }

    private fun ModelEntity.toDomain() = ModelInfo(
        id = id, name = name, providerId = providerId, description = description,
        contextLength = contextLength, isVision = isVision, isFavorite = isFavorite, isCustom = isCustom
    )

    private fun ModelInfo.toEntity() = ModelEntity(
        id = id, name = name, providerId = providerId, description = description,
        contextLength = contextLength, isVision = isVision, isFavorite = isFavorite, isCustom = isCustom
    )
}
