/*
 * Caches per-pose transforms for the solar model's parts and uploads them to the GPU as a buffer
 * texture. Each distinct (amount, tilt, azimuth) triple gets a slot from index, which runs
 * SolarKinematics once per part and writes a 3x4 affine matrix into native staging memory; the
 * returned value is the first texel of that pose's block. bind uploads every pose written so far,
 * attaches it as an RGBA32F texture buffer on texture unit 3 and points the SolarTransforms
 * sampler there, and unbind restores unit 3's earlier binding. At most MAX_POSES poses fit between
 * clear calls, so callers check full before index. close releases the GL objects and native
 * memory.
 */
package dev.caltalin.presentation.solar

import dev.caltalin.domain.energy.SolarKinematics
import dev.caltalin.domain.energy.SolarPoint
import dev.caltalin.domain.energy.SolarTier
import net.minecraft.client.renderer.ShaderInstance
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL20
import org.lwjgl.opengl.GL30
import org.lwjgl.opengl.GL31
import org.lwjgl.system.MemoryUtil
import java.nio.ByteBuffer

internal class SolarTransformPalette(
    private val tier: SolarTier,
    private val parts: IntArray,
) : AutoCloseable {
    /**
     * Fields compare by exact float value, so poses that differ only by rounding take separate
     * slots.
     */
    private data class Pose(
        val amount: Float,
        val tilt: Float,
        val azimuth: Float,
    )

    /**
     * Maps each pose to its base texel; the base comes from the map size at insertion, so map
     * order matches slot order in staging.
     */
    private val poses = LinkedHashMap<Pose, Int>()

    // Each part occupies three 16-byte rows: a 3x4 affine matrix.
    private val rows = (parts.max() + 1) * 3
    /**
     * Allocated on the first index call with room for MAX_POSES blocks and kept until close; its
     * position marks the end of the last written pose.
     */
    private var staging: ByteBuffer? = null
    private var buffer = 0
    private var texture = 0
    private var shader: ShaderInstance? = null
    private var uniform = -1
    /**
     * Unit 3's texture-buffer binding as found by bind, restored by unbind.
     */
    private var previousBinding = 0

    val residentBytes: Long
        get() = staging?.capacity()?.toLong() ?: 0L

    val residentBuffers: Long
        get() = if (buffer == 0) 0L else 1L

    /**
     * True exactly when index would fail its capacity check for this pose.
     */
    fun full(amount: Float, tilt: Float, azimuth: Float): Boolean {
        return poses.size == MAX_POSES && !poses.containsKey(Pose(amount, tilt, azimuth))
    }

    fun clear() {
        poses.clear()
        // Only rewinds the position, so the next pose overwrites slot 0 while the native memory
        // stays allocated.
        staging?.clear()
    }

    fun index(
        amount: Float,
        tilt: Float,
        azimuth: Float,
    ): Int {
        val key = Pose(amount, tilt, azimuth)
        poses[key]?.let { return it }
        check(poses.size < MAX_POSES)
        val bytes = staging ?: MemoryUtil.memAlloc(rows * 16 * MAX_POSES).also { staging = it }
        // Example: parts [0, 2, 5] gives rows 18, so the second pose gets base 18 and part 2
        // starts at texel 24, byte 384.
        val base = poses.size * rows
        val motion = SolarKinematics(tier, amount.toDouble(), tilt.toDouble(), azimuth.toDouble())
        for (part in parts) {
            // The transformed origin is the translation column, and subtracting it from each
            // transformed unit axis gives the linear columns.
            val origin = motion.transform(SolarPoint(0.0, 0.0, 0.0), part)
            val x = motion.transform(SolarPoint(1.0, 0.0, 0.0), part)
            val y = motion.transform(SolarPoint(0.0, 1.0, 0.0), part)
            val z = motion.transform(SolarPoint(0.0, 0.0, 1.0), part)
            // Row indices that match no entry in parts are skipped and keep whatever bytes they
            // held.
            bytes.position((base + part * 3) * 16)
            bytes
                .putFloat((x.x - origin.x).toFloat())
                .putFloat((y.x - origin.x).toFloat())
                .putFloat((z.x - origin.x).toFloat())
                .putFloat(origin.x.toFloat())
            bytes
                .putFloat((x.y - origin.y).toFloat())
                .putFloat((y.y - origin.y).toFloat())
                .putFloat((z.y - origin.y).toFloat())
                .putFloat(origin.y.toFloat())
            bytes
                .putFloat((x.z - origin.z).toFloat())
                .putFloat((y.z - origin.z).toFloat())
                .putFloat((z.z - origin.z).toFloat())
                .putFloat(origin.z.toFloat())
        }
        // Moves past the whole block so the flip in bind covers every pose written so far.
        bytes.position((base + rows) * 16)
        poses[key] = base
        return base
    }

    fun bind(program: ShaderInstance) {
        val source = staging ?: throw IllegalArgumentException("Required value was null.")
        // Flipping a duplicate leaves staging's own position untouched for later index calls.
        val upload = source.duplicate()
        upload.flip()
        if (buffer == 0) buffer = GL15.glGenBuffers()
        if (texture == 0) texture = GL11.glGenTextures()
        // The active unit and the GL_TEXTURE_BUFFER buffer binding are saved here and restored
        // after the upload.
        val active = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)
        GL13.glActiveTexture(GL13.GL_TEXTURE3)
        previousBinding = GL11.glGetInteger(GL31.GL_TEXTURE_BINDING_BUFFER)
        val previousBuffer = GL11.glGetInteger(GL31.GL_TEXTURE_BUFFER)
        GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, texture)
        GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, buffer)
        GL15.glBufferData(GL31.GL_TEXTURE_BUFFER, upload, GL15.GL_STREAM_DRAW)
        // Each RGBA32F texel holds one 16-byte matrix row.
        GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, GL30.GL_RGBA32F, buffer)
        GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, previousBuffer)
        GL13.glActiveTexture(active)
        // The uniform location is fetched only when the program changes; check throws if the
        // program has no SolarTransforms uniform.
        if (shader !== program) {
            uniform = GL20.glGetUniformLocation(program.id, "SolarTransforms")
            check(uniform >= 0)
            shader = program
        }
        GL20.glUniform1i(uniform, 3)
    }

    fun unbind() {
        val active = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)
        GL13.glActiveTexture(GL13.GL_TEXTURE3)
        GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, previousBinding)
        GL13.glActiveTexture(active)
    }

    override fun close() {
        clear()
        if (buffer != 0) GL15.glDeleteBuffers(buffer)
        if (texture != 0) GL11.glDeleteTextures(texture)
        buffer = 0
        texture = 0
        shader = null
        // memAlloc memory is outside the garbage-collected heap and is released only by this
        // memFree.
        staging?.let(MemoryUtil::memFree)
        staging = null
    }

    private companion object {
        const val MAX_POSES = 64
    }
}
