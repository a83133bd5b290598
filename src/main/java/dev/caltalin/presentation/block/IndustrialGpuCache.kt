/*
 * Keeps uploaded machine meshes resident on the GPU and draws them with a caller-supplied shader.
 * draw picks which geometry to show and asks mesh for a buffer keyed by machine id and phase. On a
 * miss, mesh uploads a new buffer and evicts the least recently used ones. The byte total and the
 * upload and draw counters are shared by mesh, close and statistics.
 */
package dev.caltalin.presentation.block

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexBuffer
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.ShaderInstance
import org.joml.Matrix4f

class IndustrialGpuCache : AutoCloseable {
    /**
     * Phase -2 marks the idle mesh, -1 the fixed mesh, and any other value comes from the mesh's
     * frameKeys.
     */
    private data class Key(val machine: String, val phase: Int)

    // Access-ordered so the first entry is always the least recently used mesh.
    private val models = LinkedHashMap<Key, IndustrialGpuMesh>(16, 0.75f, true)
    /**
     * Holds the sum of bytes of every buffer in models, kept in step on insert, evict and close.
     */
    private var bytes = 0L
    private var uploads = 0L
    private var draws = 0L
    private val modelView = Matrix4f()

    /**
     * A hit also marks the buffer most recently used. On a miss it uploads first, then evicts from
     * the oldest end until the new buffer fits or the map is empty, so a buffer larger than
     * MAX_BYTES is still kept after all others are freed.
     */
    private fun mesh(key: Key, faces: List<IndustrialFace>, next: List<IndustrialFace>? = null): IndustrialGpuMesh = models[key] ?: IndustrialGpuMesh.upload(faces, next).also {
        while (bytes + it.bytes > MAX_BYTES && models.isNotEmpty()) {
            val oldest = models.entries.iterator().next()
            bytes -= oldest.value.bytes.toLong()
            oldest.value.close()
            models.remove(oldest.key)
        }
        models[key] = it
        bytes += it.bytes.toLong()
        uploads++
    }

    fun draw(
        id: String,
        mesh: IndustrialMesh,
        phase: Int,
        amount: Float,
        active: Boolean,
        activeGeometry: Boolean,
        pose: PoseStack.Pose,
        light: Int,
        overlay: Int,
        shader: ShaderInstance,
    ) {
        draws++
        val type = RenderType.entitySolid(mesh.texture)
        type.setupRenderState()
        try {
            shader.safeGetUniform("NexusNormalMatrix").set(pose.normal())
            shader.safeGetUniform("NexusWorldMatrix").set(pose.pose())
            // Packed light splits into two 16-bit halves, e.g. 0x00F000F0 gives (240, 240).
            shader.safeGetUniform("NexusLight").set(light and 0xffff, light ushr 16)
            shader.safeGetUniform("NexusOverlay").set(overlay and 0xffff, overlay ushr 16)
            shader.safeGetUniform("NexusActive").set(if (active) 1f else 0f)
            modelView.set(RenderSystem.getModelViewMatrix()).mul(pose.pose())
            fun part(cached: IndustrialGpuMesh, fraction: Float) {
                shader.safeGetUniform("NexusInterpolation").set(fraction)
                cached.buffer.bind()
                cached.buffer.drawWithShader(
                    modelView,
                    RenderSystem.getProjectionMatrix(),
                    shader
                )
            }
            if (!activeGeometry) {
                part(mesh(Key(id, -2), mesh.idle), 0f)
            } else {
                if (mesh.fixed.isNotEmpty()) part(mesh(Key(id, -1), mesh.fixed), 0f)
                // Dropping the _wireless suffix lets a wireless variant share frame buffers with
                // its base machine. The next frame wraps, so the last phase blends toward frame 0
                // by amount.
                if (mesh.frames[phase].isNotEmpty()) part(
                    mesh(
                        Key(id.removeSuffix("_wireless"), mesh.frameKeys[phase]),
                        mesh.frames[phase],
                        mesh.frames[(phase + 1) % mesh.frames.size]
                    ), amount
                )
            }
        } finally {
            VertexBuffer.unbind()
            type.clearRenderState()
        }
    }

    override fun close() {
        models.values.forEach { it.close() }
        models.clear()
        bytes = 0L
    }

    fun statistics(): Map<String, Long> = mapOf(
        "residentBytes" to bytes,
        "residentBuffers" to models.size.toLong(),
        "uploads" to uploads,
        "draws" to draws
    )

    companion object {
        // 160 MiB, that is 167,772,160 bytes.
        private const val MAX_BYTES = 160L shl 20
    }
}
