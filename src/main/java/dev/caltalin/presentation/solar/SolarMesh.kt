/*
 * Parses one tier's solar geometry from a JSON resource into validated quads, registers the tier
 * texture, pushes tier rig values into shader uniforms and packs the faces into a static GPU
 * vertex buffer. For item rendering it also builds posed copies of the faces with SolarPose and
 * caches them. Each uploaded vertex carries its face's part number next to position, colour, UV
 * and normal. Construction registers a texture with the running Minecraft client.
 */
package dev.caltalin.presentation.solar

import com.google.gson.JsonParser
import com.mojang.blaze3d.vertex.ByteBufferBuilder
import com.mojang.blaze3d.vertex.MeshData
import com.mojang.blaze3d.vertex.VertexBuffer
import com.mojang.blaze3d.vertex.VertexFormat
import dev.caltalin.domain.energy.SolarTier
import dev.caltalin.presentation.block.IndustrialFace
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.ShaderInstance
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import org.lwjgl.system.MemoryUtil

/** Texture-mapped solar geometry loaded from a mesh resource. */
internal class SolarMesh(resources: ResourceManager, val tier: SolarTier = SolarTier.COMPACT) {
    /**
     * Keyed by the exact float azimuth and never cleared, so each distinct azimuth keeps a full
     * posed copy of the mesh.
     */
    private val itemPoses = mutableMapOf<Float, List<SolarFace>>()

    /**
     * Summed over all cached poses, so three azimuths of a 40-face mesh report 120.
     */
    val cachedItemFaces: Long
        get() = itemPoses.values.sumOf { it.size.toLong() }

    val texture = ResourceLocation.fromNamespaceAndPath("nexus_storage", "textures/entity/${tier.id}.png")
    val faces: List<SolarFace>

    init {
        // Registration happens before parsing, so the texture stays registered even when the mesh
        // is rejected below.
        Minecraft.getInstance().textureManager.register(texture, SolarMaterialTexture(texture))
        faces = resources.getResourceOrThrow(
            ResourceLocation.fromNamespaceAndPath("nexus_storage", "meshes/${tier.id}.json"),
        ).openAsReader().use { reader ->
            val data = JsonParser.parseReader(reader).asJsonObject
            // Any version other than 1 throws IllegalArgumentException and fails construction.
            require(data.get("version").asInt == 1)
            data.getAsJsonArray("faces").map { element ->
                val face = element.asJsonObject
                val points = face.getAsJsonArray("p").map { point ->
                    point.asJsonArray.map { it.asFloat }.toFloatArray()
                }.toTypedArray()
                val uv = face.getAsJsonArray("uv").map { point ->
                    point.asJsonArray.map { it.asFloat }.toFloatArray()
                }.toTypedArray()
                val part = face.get("part").asInt
                val finitePoints = points.all { point -> point.size == 3 && point.all { it.isFinite() } }
                // Every face must be a quad: four finite 3-component points, four UV pairs and a
                // part in 0..102.
                require(points.size == 4 && uv.size == 4 && part in 0..102 && finitePoints)
                require(uv.all { coordinates -> coordinates.size == 2 && coordinates.all { it.isFinite() && it in 0f..1f } })
                // All faces start white, and only part 6 is marked emissive.
                SolarFace(IndustrialFace(
                    points,
                    0xFFFFFF,
                    emissive = part == 6,
                    uv = uv,
                ), part)
            }
        }
    }

    fun configure(shader: ShaderInstance) {
        shader.safeGetUniform("SolarWingWidth").set(tier.petalWidth.toFloat())
        shader.safeGetUniform("SolarProfile").set(
            tier.ordinal.toFloat(),
            tier.arms.toFloat(),
            tier.segments.toFloat(),
            tier.segmentLength.toFloat(),
        )
        shader.safeGetUniform("SolarRig").set(
            tier.restPivot.toFloat(),
            tier.lift.toFloat(),
            tier.rootRadius.toFloat(),
            tier.trackingStart.toFloat(),
        )
    }

    /**
     * The first call for an azimuth poses every face at full deployment and tilt 0.25; later calls
     * return the cached list. Colour, emissive flag and UVs are carried over, and only the points
     * move.
     */
    fun itemPose(azimuth: Float): List<SolarFace> = itemPoses.getOrPut(azimuth) {
        val pose = SolarPose(1f, 0.25f, azimuth, tier)
        faces.map { face ->
            val source = face.geometry
            SolarFace(IndustrialFace(
                source.points.map { pose.transform(it, face.part) }.toTypedArray(),
                source.color, source.emissive, source.uv,
            ), face.part)
        }
    }

    fun upload(): VertexBuffer {
        // Four vertices per quad, so 10 faces give 40 vertices and 40 / 4 * 6 = 60 indices, which
        // is two triangles per quad.
        val vertices = faces.size * 4
        val format = SolarVertexFormat.format
        return ByteBufferBuilder(vertices * format.vertexSize).use { builder ->
            var address = builder.reserve(vertices * format.vertexSize)
            // Writes go straight to native memory and advance the cursor. Their order must match
            // SolarVertexFormat: position, packed colour, UV, normal, part.
            fun putFloat(value: Float) {
                MemoryUtil.memPutFloat(address, value)
                address += Float.SIZE_BYTES
            }
            faces.forEach { face ->
                repeat(4) { index ->
                    face.geometry.points[index].forEach(::putFloat)
                    // -1 sets every colour byte to 0xFF.
                    MemoryUtil.memPutInt(address, -1)
                    address += Int.SIZE_BYTES
                    face.geometry.uv[index].forEach(::putFloat)
                    face.geometry.normal.forEach(::putFloat)
                    putFloat(face.part.toFloat())
                }
            }
            val data = MeshData(
                requireNotNull(builder.build()),
                MeshData.DrawState(format, vertices, vertices / 4 * 6,
                    VertexFormat.Mode.QUADS,
                    VertexFormat.IndexType.least(vertices)),
            )
            VertexBuffer(VertexBuffer.Usage.STATIC).apply {
                // On failure the buffer is closed before rethrowing, so no half-built buffer
                // escapes. Unbinding runs on both paths.
                try {
                    bind()
                    upload(data)
                } catch (failure: Throwable) {
                    close()
                    throw failure
                } finally {
                    VertexBuffer.unbind()
                }
            }
        }
    }
}
