/*
 * Streams a mesh JSON object key by key, handing geometry arrays to group and each other key's
 * parsed value to metadata. "frames" holds one array per frame, reported with its index; the four
 * static and idle keys each report one array at index 0.
 */
package dev.caltalin.presentation.block

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import java.io.Reader

object IndustrialMeshStream {
    fun read(input: Reader, group: (String, Int, JsonArray) -> Unit, metadata: (String, JsonElement) -> Unit) {
        JsonReader(input).run {
            beginObject()
            while (hasNext()) {
                val name = nextName()
                when (name) {
                    "frames" -> {
                        beginArray()
                        var index = 0
                        while (hasNext()) {
                            // At most 512 frames, indices 0 to 511; a 513th throws
                            // IllegalArgumentException.
                            require(index < 512) { "Excessive industrial animation frame count" }
                            group(name, index++, JsonParser.parseReader(this).asJsonArray)
                        }
                        endArray()
                    }
                    "static", "idle", "wirelessStatic", "wirelessIdle" -> group(name, 0, JsonParser.parseReader(this).asJsonArray)
                    else -> metadata(name, JsonParser.parseReader(this))
                }
            }
            endObject()
        }
    }
}
