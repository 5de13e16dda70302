/*
 * Keeps the user's display and generation preferences as StateFlows and mirrors them to
 * SettingsRepository, where every value is stored as a string under a fixed key. The init block
 * starts one collector per key, which parses each stored string or falls back to the field's
 * default. Setters write the repository first and then the flow. API key and base URL calls pass
 * straight through to SecureStorage and return at once. Chat clearing, export and import go
 * through ConversationRepository, and export and import use the content resolver that
 * SecureStorage exposes.
 */
package com.altevel.agent.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.altevel.core.theme.AppTheme
import com.altevel.storage.repository.ConversationRepository
import com.altevel.storage.repository.SecureStorage
import com.altevel.storage.repository.SettingsRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val secureStorage: SecureStorage,
    private val conversationRepository: ConversationRepository
) : ViewModel() {

    /**
     * Every flow shows its default until its collector delivers a stored value, and the collector
     * applies the same default again whenever the stored value is null.
     */
    private val _theme = MutableStateFlow(AppTheme.SYSTEM)
    val theme: StateFlow<AppTheme> = _theme.asStateFlow()

    private val _amoledMode = MutableStateFlow(false)
    val amoledMode: StateFlow<Boolean> = _amoledMode.asStateFlow()

    private val _dynamicColor = MutableStateFlow(true)
    val dynamicColor: StateFlow<Boolean> = _dynamicColor.asStateFlow()

    private val _fontSize = MutableStateFlow(16)
    val fontSize: StateFlow<Int> = _fontSize.asStateFlow()

    private val _systemPrompt = MutableStateFlow("")
    val systemPrompt: StateFlow<String> = _systemPrompt.asStateFlow()

    private val _temperature = MutableStateFlow(0.7f)
    val temperature: StateFlow<Float> = _temperature.asStateFlow()

    private val _maxTokens = MutableStateFlow(4096)
    val maxTokens: StateFlow<Int> = _maxTokens.asStateFlow()

    private val _streamingSpeed = MutableStateFlow(1)
    val streamingSpeed: StateFlow<Int> = _streamingSpeed.asStateFlow()

    private val _biometricLock = MutableStateFlow(false)
    val biometricLock: StateFlow<Boolean> = _biometricLock.asStateFlow()

    /**
     * This init block sits after the property initializers, so the flows already exist when the
     * collectors start writing to them.
     */
    init { loadSettings() }

    private fun loadSettings() {
        viewModelScope.launch {
            // collect does not return until its flow completes, so each key gets its own
            // coroutine; in one shared coroutine the later keys would wait for the earlier flows
            // to finish.
            settingsRepository.getSetting("theme").collect { value ->
                // Unknown stored theme names fall back to SYSTEM
                _theme.value = value?.let {
                    try {
                        // valueOf is case-sensitive and matches the constant name exactly, which
                        // is the form setTheme stores through theme.name.
                        AppTheme.valueOf(it)
                    } catch (e: Exception) {
                        AppTheme.SYSTEM
                    }
                } ?: AppTheme.SYSTEM
            }
        }
        viewModelScope.launch {
            settingsRepository.getSetting("amoled").collect { value ->
                _amoledMode.value = value?.toBoolean() ?: false
            }
        }
        viewModelScope.launch {
            // toBoolean is true only for "true" ignoring case, so a stored "yes" reads as false
            // here and not as the default true.
            settingsRepository.getSetting("dynamic_color").collect { value ->
                _dynamicColor.value = value?.toBoolean() ?: true
            }
        }
        viewModelScope.launch {
            // toIntOrNull gives null for "" or "16.5", and both fall back to 16.
            settingsRepository.getSetting("font_size").collect { value ->
                _fontSize.value = value?.toIntOrNull() ?: 16
            }
        }
        viewModelScope.launch {
            settingsRepository.getSetting("system_prompt").collect { value ->
                _systemPrompt.value = value ?: ""
            }
        }
        viewModelScope.launch {
            // "0.9" parses to 0.9f, while "abc" falls back to 0.7f; no range is enforced on read
            // or on write.
            settingsRepository.getSetting("temperature").collect { value ->
                _temperature.value = value?.toFloatOrNull() ?: 0.7f
            }
        }
        viewModelScope.launch {
            settingsRepository.getSetting("max_tokens").collect { value ->
                _maxTokens.value = value?.toIntOrNull() ?: 4096
            }
        }
        viewModelScope.launch {
            settingsRepository.getSetting("streaming_speed").collect { value ->
                _streamingSpeed.value = value?.toIntOrNull() ?: 1
            }
        }
        viewModelScope.launch {
            settingsRepository.getSetting("biometric_lock").collect { value ->
                _biometricLock.value = value?.toBoolean() ?: false
            }
        }
    }

    fun setTheme(theme: AppTheme) {
        viewModelScope.launch {
            // If setSetting throws, the coroutine ends before the flow changes, so the flow keeps
            // its old value. The collector may also deliver the new value, which sets the same
            // state a second time.
            settingsRepository.setSetting("theme", theme.name)
            _theme.value = theme
        }
    }

    fun setAmoled(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setSetting("amoled", enabled.toString())
            _amoledMode.value = enabled
        }
    }

    fun setDynamicColor(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setSetting("dynamic_color", enabled.toString())
            _dynamicColor.value = enabled
        }
    }

    /**
     * The size is stored as given, with no bounds check.
     */
    fun setFontSize(size: Int) {
        viewModelScope.launch {
            settingsRepository.setSetting("font_size", size.toString())
            _fontSize.value = size
        }
    }

    fun setSystemPrompt(prompt: String) {
        viewModelScope.launch {
            settingsRepository.setSetting("system_prompt", prompt)
            _systemPrompt.value = prompt
        }
    }

    fun setTemperature(value: Float) {
        viewModelScope.launch {
            // Float.toString writes a form such as "0.7", which toFloatOrNull reads back to the
            // same value.
            settingsRepository.setSetting("temperature", value.toString())
            _temperature.value = value
        }
    }

    fun setMaxTokens(value: Int) {
        viewModelScope.launch {
            settingsRepository.setSetting("max_tokens", value.toString())
            _maxTokens.value = value
        }
    }

    fun setStreamingSpeed(value: Int) {
        viewModelScope.launch {
            settingsRepository.setSetting("streaming_speed", value.toString())
            _streamingSpeed.value = value
        }
    }

    fun setBiometricLock(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setSetting("biometric_lock", enabled.toString())
            _biometricLock.value = enabled
        }
    }

    /**
     * Only these nine keys are removed; conversations and SecureStorage entries are left alone.
     * The flows return to their defaults only if the repository then emits null for the removed
     * keys, for example font_size going back to 16.
     */
    fun clearAllData() {
        viewModelScope.launch {
            // Delete all settings
            settingsRepository.removeSetting("theme")
            settingsRepository.removeSetting("amoled")
            settingsRepository.removeSetting("dynamic_color")
            settingsRepository.removeSetting("font_size")
            settingsRepository.removeSetting("system_prompt")
            settingsRepository.removeSetting("temperature")
            settingsRepository.removeSetting("max_tokens")
            settingsRepository.removeSetting("streaming_speed")
            settingsRepository.removeSetting("biometric_lock")
        }
    }

    // API key management
    fun getActiveProvider(): String? {
        return secureStorage.getActiveProvider()
    }

    /**
     * These calls run synchronously on the caller's thread and nothing observes them, so a screen
     * sees a saved key only by calling the getter again.
     */
    fun getApiKey(providerId: String): String? {
        return secureStorage.getApiKey(providerId)
    }

    fun getBaseUrl(providerId: String): String? {
        return secureStorage.getBaseUrl(providerId)
    }

    /**
     * baseUrl defaults to null and is handed to storeApiKey unchanged.
     */
    fun saveApiKey(providerId: String, key: String, baseUrl: String? = null) {
        secureStorage.storeApiKey(providerId, key, baseUrl)
    }

    fun removeApiKey(providerId: String) {
        secureStorage.removeApiKey(providerId)
    }

    fun saveBaseUrl(providerId: String, url: String) {
        secureStorage.storeBaseUrl(providerId, url)
    }

    fun removeBaseUrl(providerId: String) {
        secureStorage.removeBaseUrl(providerId)
    }

    /**
     * Deletes every conversation with its messages. Settings and API keys stay.
     */
    fun clearAllChats() {
        viewModelScope.launch {
            // first() takes a single snapshot of the list and deletes its entries one by one, so a
            // conversation created after the snapshot survives.
            conversationRepository.getAllConversations().first().forEach { conversationRepository.deleteConversation(it) }
        }
    }

    // Export/Import
    fun exportChats(uri: Uri, onResult: (Boolean) -> Unit) {
        // onResult is called once, on viewModelScope's main dispatcher, and gets false if
        // exportAllData or the write to the picked document throws.
        viewModelScope.launch {
            try {
                // Only the file write is moved to Dispatchers.IO; exportAllData runs on whatever
                // context the repository uses.
                val json = conversationRepository.exportAllData()
                withContext(Dispatchers.IO) {
                    // Mode "wt" truncates the document, so a shorter export leaves no trailing
                    // bytes from an earlier, longer file. A null stream makes !! throw, which the
                    // catch reports as false. toByteArray encodes the text as UTF-8.
                    secureStorage.contentResolver.openOutputStream(uri, "wt")!!.use { it.write(json.toByteArray()) }
                }
                onResult(true)
            } catch (e: Exception) {
                onResult(false)
            }
        }
    }

    fun importChats(uri: Uri, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val json = withContext(Dispatchers.IO) {
                    // The whole document is read into memory and decoded as UTF-8, the same
                    // encoding the export writes. A null stream throws and is reported as false.
                    secureStorage.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
                }
                // The Boolean from importAllData is passed straight to the callback, so a parse
                // failure that the repository reports without throwing still reaches the caller as
                // false.
                onResult(conversationRepository.importAllData(json))
            } catch (e: Exception) {
                onResult(false)
            }
        }
    }
}
