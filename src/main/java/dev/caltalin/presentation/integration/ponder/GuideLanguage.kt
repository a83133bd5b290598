/*
 * Loads the mod's English language file once and looks up guide text by key.
 */
package dev.caltalin.presentation.integration.ponder

import com.google.gson.JsonParser

internal object GuideLanguage {
    val defaults: Map<String, String> by lazy {
        checkNotNull(GuideLanguage::class.java.getResourceAsStream("/assets/nexus_storage/lang/en_us.json")).bufferedReader().use { reader ->
            JsonParser.parseReader(reader).asJsonObject.entrySet().associate { it.key to it.value.asString }
        }
    }

    /**
     * Throws IllegalStateException naming the key when the key is absent, so a missing translation
     * stops scene building.
     */
    fun english(key: String): String = checkNotNull(defaults[key]) {
        "Missing guide text: $key"
    }
}
