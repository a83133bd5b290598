/*
 * Describes an animated block mesh and builds it from a gzipped JSON resource. The mesh holds face
 * lists for idle, static and wireless states, animation frames with a period, and a texture. load
 * reads the tile size from a material file, then opens the mesh and passes the stream to read.
 * read collects face groups and metadata through IndustrialMeshStream callbacks, then checks the
 * whole result before building the mesh.
 */
package dev.caltalin.presentation.block

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader
import java.io.Reader
import java.util.zip.GZIPInputStream
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager

data class IndustrialMesh(
    val idle: List<IndustrialFace>,
    val fixed: List<IndustrialFace>,
    val frames: List<List<IndustrialFace>>,
    val period: Int,
    val wirelessIdle: List<IndustrialFace> = idle,
    val wirelessFixed: List<IndustrialFace> = fixed,
    val texture: ResourceLocation = ResourceLocation.fromNamespaceAndPath("nexus_storage", "textures/block/material_grain.png"),
) {
    /**
     * Computed on first access only, then reused.
     */
    val frameKeys by lazy { IndustrialFrameIndex.keys(frames) }

    /**
     * Moves the wireless face lists into the idle and fixed slots. Frames, period and texture are
     * kept unchanged.
     */
    fun wirelessVariant() = IndustrialMesh(wirelessIdle, wirelessFixed, frames, period, wirelessIdle, wirelessFixed, texture)

    companion object {
        fun load(resources: ResourceManager, id: String): IndustrialMesh {
            val materialResource = resources.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(
                "nexus_storage",
                "materials/grain.json",
            ))
            // The tile size is read before the mesh because read needs it to project UVs for faces
            // that have none.
            val tileSize = materialResource.openAsReader().use {
                JsonParser.parseReader(it).asJsonObject["model_units_per_tile"].asFloat
            }
            val resource = resources.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(
                "nexus_storage",
                "meshes/$id.json.gz",
            ))
            return resource.open().use { raw ->
                InputStreamReader(GZIPInputStream(raw), Charsets.UTF_8).buffered().use { read(it, tileSize) }
            }
        }

        // Throws if any of the groups idle, static, wirelessIdle or wirelessStatic is missing. A
        // repeated group name replaces the earlier list.
        fun read(reader: Reader, tileSize: Float): IndustrialMesh {
            var period = 0
            var material: JsonObject? = null
            var baked: Boolean? = null
            val groups = linkedMapOf<String, List<IndustrialFace>>()
            val frames = mutableListOf<List<IndustrialFace>>()
            var reference: List<IndustrialFace>? = null
            IndustrialMeshStream.read(
                input = reader,
                group = { group, frame, values ->
                    require(values.size() <= 65_536)
                    val faces = values.mapIndexed { index, value ->
                        val item = value.asJsonObject
                        val hasUv = item.has("uv")
                        // A face that has "uv" is baked. Every face in the file must match the
                        // first face's format.
                        require(baked == null || baked == hasUv) { "Mixed industrial material formats" }
                        baked = hasUv
                        val vertices = item.getAsJsonArray("p").map { point ->
                            point.asJsonArray.map { it.asFloat }.toFloatArray()
                        }.toTypedArray()
                        // Each face needs 3 to 256 points, and each point must be three finite
                        // floats.
                        require(vertices.size in 3..256 && vertices.all { it.size == 3 && it.all { value -> value.isFinite() } })
                        // Faces without UVs get them projected. In the "frames" group, projection
                        // uses the matching face of frame 0, so a face keeps frame 0's mapping
                        // while it moves. Frames read before frame 0 use their own points.
                        val uvs = if (hasUv) item.getAsJsonArray("uv").map { point ->
                            point.asJsonArray.map { it.asFloat }.toFloatArray()
                        }.toTypedArray() else MaterialCoordinates.project(
                            vertices,
                            tileSize,
                            if (group == "frames") reference?.get(index)?.points ?: vertices else vertices,
                        )
                        // Baked UVs must lie within 0 to 1. Projected UVs only need to be finite.
                        require(uvs.size == vertices.size && uvs.all { uv ->
                            uv.size == 2 && uv.all { value -> value.isFinite() && (!hasUv || value in 0f..1f) }
                        })
                        // Baked faces always get white (0xFFFFFF) as their colour. "v" defaults to
                        // true and "flat" defaults to false.
                        IndustrialFace(
                            vertices,
                            if (hasUv) 0xFFFFFF else item["c"].asInt,
                            item["e"].asBoolean,
                            uvs,
                            item["v"]?.asBoolean ?: true,
                            item["flat"]?.asBoolean ?: false,
                        )
                    }
                    if (group == "frames") {
                        frames += faces
                        if (frame == 0) reference = faces
                    } else groups[group] = faces
                },
                metadata = { key, value ->
                    when (key) {
                        "period" -> period = value.asInt
                        "material" -> material = value.asJsonObject
                    }
                },
            )
            // All frames must have the same face count so that reference lookups by index line up.
            require(period > 0 && frames.isNotEmpty() && frames.all { it.size == frames.first().size })
            // Material metadata must be present exactly when faces are baked, and its version must
            // be 1. A file with no faces must have no material.
            require((material != null) == (baked == true) && (material == null || material!!["version"].asInt == 1))
            return IndustrialMesh(
                groups.getValue("idle"),
                groups.getValue("static"),
                frames,
                period,
                groups.getValue("wirelessIdle"),
                groups.getValue("wirelessStatic"),
                material?.get("texture")?.asString?.let(ResourceLocation::parse) ?: ResourceLocation.fromNamespaceAndPath("nexus_storage", "textures/block/material_grain.png"),
            )
        }
    }
}
