/*
 * Collects per-instance records for one solar mesh in growable native memory and draws them all
 * with one instanced call. begin or resume opens collection. Each append writes one 132-byte
 * record: pose matrix, normal matrix, split light and overlay, palette index and three indicator
 * floats. flush uploads the records to a GL array buffer, binds them as per-instance attributes
 * and draws. A flush with records ends in discard whether it succeeds or throws, which empties the
 * staging memory and the palette, so palette indices in records only hold until then.
 */
package dev.caltalin.presentation.solar

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexBuffer
import com.mojang.blaze3d.vertex.VertexFormat

import java.nio.Buffer
import java.nio.ByteBuffer

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.ShaderInstance
import net.minecraft.resources.ResourceLocation

import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL20
import org.lwjgl.opengl.GL31
import org.lwjgl.opengl.GL33
import org.lwjgl.system.MemoryUtil

internal class SolarInstanceBatch(mesh: SolarMesh) : AutoCloseable {
    private val palette = SolarTransformPalette(mesh.tier, mesh.faces.map(SolarFace::part).distinct().toIntArray())
    /**
     * Native memory outside the heap, allocated on the first append and freed only when writable
     * replaces it or in close.
     */
    private var staging: ByteBuffer? = null

    private var buffer = 0
    /**
     * Locations follow ATTRIBUTES order and belong to lastShader; a different shader instance
     * forces a fresh lookup.
     */
    private var locations = IntArray(0)
    private var lastShader: ShaderInstance? = null
    private var count = 0
    var collecting = false
        private set

    var draws = 0L
        private set
    /**
     * Sums every flush since the last begin, since only begin resets it.
     */
    var lastInstances = 0
        private set

    fun getResidentBytes(): Long = (staging?.capacity()?.toLong() ?: 0L) + palette.residentBytes

    fun getResidentBuffers(): Long = (if (buffer == 0) 0L else 1L) + palette.residentBuffers

    val pending: Boolean
        get() = count != 0

    fun begin(enabled: Boolean) {
        discard()
        lastInstances = 0
        collecting = enabled
    }

    fun discard() {
        collecting = false
        count = 0
        staging?.clear()
        palette.clear()
    }

    /**
     * Decided by the palette alone; only discard empties the palette, and every drawing flush ends
     * with discard.
     */
    fun full(deployment: Float, tilt: Float, azimuth: Float): Boolean = palette.full(deployment, tilt, azimuth)

    fun resume() {
        collecting = true
    }

    /**
     * Reads the caller's transient pose only during this call. The batch keeps only copied floats and
     * the palette index of the pose.
     */
    fun append(
        pose: PoseStack.Pose,
        deployment: Float,
        tilt: Float,
        azimuth: Float,
        indicator: FloatArray,
        light: Int,
        overlay: Int,
    ) {
        // Throws IllegalStateException unless begin(true) or resume opened collection and no flush
        // has closed it since.
        check(collecting)
        val bytes = writable()
        var position = count * STRIDE
        // The index-based get writes the matrix at that byte offset without moving the buffer
        // position, hence the explicit position call before the relative puts.
        pose.pose().get(position, bytes)
        position += 16 * Float.SIZE_BYTES
        pose.normal().get(position, bytes)
        position += 9 * Float.SIZE_BYTES
        bytes.position(position)
        // Light and overlay are each split into low and high 16 bits, e.g. light 0x00F000F0 gives
        // 240 and 240.
        bytes.putFloat((light and 0xFFFF).toFloat())
            .putFloat((light ushr 16).toFloat())
            .putFloat((overlay and 0xFFFF).toFloat())
            .putFloat((overlay ushr 16).toFloat())
            .putFloat(palette.index(deployment, tilt, azimuth).toFloat())
            .putFloat(indicator[0])
            .putFloat(indicator[1])
            .putFloat(indicator[2])
        // The relative puts leave the position at count*STRIDE, which the flips in writable and
        // flush depend on.
        count++
    }

    fun flush(shader: ShaderInstance, vertices: VertexBuffer, texture: ResourceLocation, indices: Int) {
        collecting = false
        lastInstances += count
        // An empty flush draws nothing and skips discard, leaving collecting false.
        if (count == 0) return
        RenderSystem.assertOnRenderThread()

        val bytes = requireNotNull(staging)
        (bytes as Buffer).flip()
        val type = RenderType.entitySolid(texture)
        type.setupRenderState()
        var attached = false
        try {
            vertices.bind()
            if (buffer == 0) buffer = GL15.glGenBuffers()
            GL15.glBindBuffer(GL_ARRAY_BUFFER, buffer)
            // The store is sized to the whole staging capacity, while the flipped buffer limits
            // the sub-upload to count*STRIDE bytes.
            GL15.glBufferData(GL_ARRAY_BUFFER, bytes.capacity().toLong(), GL15.GL_STREAM_DRAW)
            GL15.glBufferSubData(GL_ARRAY_BUFFER, 0L, bytes)

            if (lastShader !== shader) {
                locations = ATTRIBUTES.map { attribute ->
                    GL20.glGetAttribLocation(shader.id, attribute.name).also {
                        // An attribute the shader lacks yields -1 and throws
                        // IllegalArgumentException into the cleanup path.
                        require(it >= 0)
                    }
                }.toIntArray()
                lastShader = shader
            }

            // Set before enabling, so the failure path disables the arrays even if enabling fails
            // partway.
            attached = true
            ATTRIBUTES.forEachIndexed { index, attribute ->
                val location = locations[index]
                GL20.glEnableVertexAttribArray(location)
                GL20.glVertexAttribPointer(
                    location,
                    attribute.size,
                    GL11.GL_FLOAT,
                    false,
                    STRIDE,
                    attribute.offset,
                )
                // Divisor 1 advances the attribute once per instance; cleanup resets it to 0 so
                // later draws using these locations read per vertex again.
                GL33.glVertexAttribDivisor(location, 1)
            }

            val sequence = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS)
            sequence.bind(indices)
            shader.setDefaultUniforms(
                VertexFormat.Mode.QUADS,
                RenderSystem.getModelViewMatrix(),
                RenderSystem.getProjectionMatrix(),
                Minecraft.getInstance().window,
            )
            shader.apply()
            palette.bind(shader)
            try {
                GL31.glDrawElementsInstanced(GL11.GL_TRIANGLES, indices, sequence.type().asGLType, 0L, count)
            } finally {
                // Unbinds the palette even when the draw throws, before the outer cleanup runs.
                palette.unbind()
            }
            draws++
        } catch (failure: Throwable) {
            shader.clear()
            if (attached) {
                for (location in locations) {
                    GL33.glVertexAttribDivisor(location, 0)
                    GL20.glDisableVertexAttribArray(location)
                }
            }
            GL15.glBindBuffer(GL_ARRAY_BUFFER, 0)
            VertexBuffer.unbind()
            type.clearRenderState()
            discard()
            throw failure
        }
        shader.clear()
        for (location in locations) {
            GL33.glVertexAttribDivisor(location, 0)
            GL20.glDisableVertexAttribArray(location)
        }
        GL15.glBindBuffer(GL_ARRAY_BUFFER, 0)
        VertexBuffer.unbind()
        type.clearRenderState()
        discard()
    }

    private fun writable(): ByteBuffer {
        // multiplyExact throws ArithmeticException instead of wrapping on overflow.
        val required = Math.multiplyExact(count + 1, STRIDE)
        staging?.let { current ->
            if (current.capacity() >= required) return current
        }
        val currentCapacity = staging?.capacity()
        // Starts at 64 records (8448 bytes) and doubles, e.g. the 65th append needs 8580 bytes and
        // gets 16896.
        val doubled = currentCapacity?.let { Math.multiplyExact(it, 2) } ?: (64 * STRIDE)
        val capacity = maxOf(required, doubled)
        val replacement = MemoryUtil.memAlloc(capacity)
        staging?.let {
            (it as Buffer).flip()
            replacement.put(it)
            MemoryUtil.memFree(it)
        }
        staging = replacement
        return replacement
    }

    override fun close() {
        discard()
        if (buffer != 0) RenderSystem.glDeleteBuffers(buffer)
        buffer = 0
        staging?.let(MemoryUtil::memFree)
        staging = null
        locations = IntArray(0)
        lastShader = null
        palette.close()
    }

    private data class Attribute(val name: String, val size: Int, val offset: Long)

    companion object {
        /**
         * 33 floats, 132 bytes; the ATTRIBUTES offsets must match the write order in append.
         */
        const val STRIDE = (16 + 9 + 4 + 1 + 3) * Float.SIZE_BYTES

        private const val GL_ARRAY_BUFFER = 0x8892

        private val ATTRIBUTES = listOf(
            Attribute("InstanceWorld0", 4, 0L),
            Attribute("InstanceWorld1", 4, 16L),
            Attribute("InstanceWorld2", 4, 32L),
            Attribute("InstanceWorld3", 4, 48L),
            Attribute("InstanceNormal0", 3, 64L),
            Attribute("InstanceNormal1", 3, 76L),
            Attribute("InstanceNormal2", 3, 88L),
            Attribute("InstanceLight", 4, 100L),
            Attribute("InstancePose", 1, 116L),
            Attribute("InstanceIndicator", 3, 120L),
        )
    }
}
