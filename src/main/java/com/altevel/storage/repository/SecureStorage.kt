/*
 * Keeps per-provider API keys and base URLs, the active provider, the selected model and raw
 * settings in one encrypted SharedPreferences file. Entries are named "key_" or "url_" plus the
 * provider id, so each provider holds at most one of each. Writes use apply(), which saves
 * asynchronously, and reads return null for absent entries.
 */
package com.altevel.storage.repository

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SecureStorage @Inject constructor(
    @ApplicationContext context: Context
) {
    /**
     * The app's content resolver, for reading and writing documents the user picks.
     */
    val contentResolver: ContentResolver = context.contentResolver

    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Preference names are encrypted with AES256-SIV, which is deterministic so lookups by name
     * still work. Values are encrypted with AES256-GCM under the master key.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "sigmacode_secure_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    fun storeApiKey(providerId: String, apiKey: String, baseUrl: String? = null) {
        prefs.edit().apply {
            putString("key_$providerId", apiKey)
            // A null baseUrl leaves any URL stored earlier in place instead of clearing it. Use
            // removeBaseUrl to clear it.
            if (baseUrl != null) putString("url_$providerId", baseUrl)
            apply()
        }
    }

    fun getApiKey(providerId: String): String? = prefs.getString("key_$providerId", null)
    fun getBaseUrl(providerId: String): String? = prefs.getString("url_$providerId", null)

    fun storeBaseUrl(providerId: String, baseUrl: String) {
        prefs.edit().putString("url_$providerId", baseUrl).apply()
    }

    fun removeBaseUrl(providerId: String) {
        prefs.edit().remove("url_$providerId").apply()
    }

    /**
     * This also drops the provider's base URL, so a later getBaseUrl returns null.
     */
    fun removeApiKey(providerId: String) {
        prefs.edit().apply {
            remove("key_$providerId")
            remove("url_$providerId")
            apply()
        }
    }

    fun setActiveProvider(providerId: String) {
        prefs.edit().putString("active_provider", providerId).apply()
    }

    fun getActiveProvider(): String? = prefs.getString("active_provider", null)

    fun setSelectedModel(modelId: String) {
        prefs.edit().putString("selected_model", modelId).apply()
    }

    fun getSelectedModel(): String? = prefs.getString("selected_model", null)

    /**
     * Raw keys share the file with the prefixed entries, so a key such as "active_provider" or
     * "key_x" overwrites those values.
     */
    fun setRawSetting(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getRawSetting(key: String): String? = prefs.getString(key, null)
}
