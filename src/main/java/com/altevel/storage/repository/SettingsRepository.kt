/*
 * Exposes settings as string key-value pairs through the DAO; single reads stream as a Flow
 * yielding null when no entity matches the key.
 */
package com.altevel.storage.repository

import com.altevel.storage.dao.SettingsDao
import com.altevel.storage.entity.SettingsEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsRepository(private val settingsDao: SettingsDao) {

    fun getSetting(key: String): Flow<String?> = settingsDao.get(key).map { it?.value }

    suspend fun setSetting(key: String, value: String) {
        settingsDao.set(SettingsEntity(key, value))
    }

    suspend fun removeSetting(key: String) {
        settingsDao.delete(key)
    }

    suspend fun getAllSettingsSync(): Map<String, String> {
        // If keys repeat, associate keeps the last value.
        return settingsDao.getAll().associate { it.key to it.value }
    }
}
