/*
 * Merges a list of boxes into one voxel shape. The grid is cut at every distinct box coordinate on
 * each axis, and each box marks the cells it covers. The resulting Union shape reports the input
 * boxes from toAabbs. It also caches its edge list, so repeated edge walks do not recompute it.
 */
package dev.caltalin.infrastructure.solar

import it.unimi.dsi.fastutil.doubles.DoubleArrayList
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.shapes.ArrayVoxelShape
import net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape

/**
 * Builds a union shape on the grid of the boxes' distinct coordinates.
 * Unlike [Shapes.or], the original boxes are kept and returned by
 * [VoxelShape.toAabbs].
 */
internal object SolarVoxelUnion {
    fun create(boxes: List<AABB>): VoxelShape {
        // An empty list or a single box needs no grid.
        if (boxes.isEmpty()) return Shapes.empty()
        if (boxes.size == 1) return Shapes.create(boxes.single())

        // For example, boxes spanning x 0..1 and 0.5..1.5 give xs = [0, 0.5, 1, 1.5], which makes
        // three cells along x.
        val xs = coordinates(boxes.flatMap { listOf(it.minX, it.maxX) })
        val ys = coordinates(boxes.flatMap { listOf(it.minY, it.maxY) })
        val zs = coordinates(boxes.flatMap { listOf(it.minZ, it.maxZ) })
        // If every box is flat on some axis, no cell has volume, so the result is empty.
        if (xs.size < 2 || ys.size < 2 || zs.size < 2) return Shapes.empty()

        val voxels = BitSetDiscreteVoxelShape(xs.size - 1, ys.size - 1, zs.size - 1)
        boxes.forEach { box ->
            val x0 = index(xs, box.minX)
            val x1 = index(xs, box.maxX)
            val y0 = index(ys, box.minY)
            val y1 = index(ys, box.maxY)
            val z0 = index(zs, box.minZ)
            val z1 = index(zs, box.maxZ)
            // The cells run from the box's min index up to, but not including, its max index. In
            // the example, the first box fills x cells 0 and 1.
            for (x in x0 until x1) {
                for (y in y0 until y1) {
                    for (z in z0 until z1) voxels.fill(x, y, z)
                }
            }
        }
        return Union(voxels, xs, ys, zs, boxes.toList())
    }

    private fun coordinates(values: List<Double>): DoubleArray {
        val result = DoubleArrayList()
        var previous = Double.NaN
        values.sorted().forEach { value ->
            if (result.isEmpty() || value - previous > 1.0e-7) {
                result.add(value)
                previous = value
            }
        }
        return result.toDoubleArray()
    }

    private fun index(coordinates: DoubleArray, value: Double): Int {
        val insertion = coordinates.binarySearch(value)
        // A missing value maps to the line just below it. For example, 0.50000001 in [0, 0.5, 1]
        // gets insertion point 2, and -(-3) - 2 = 1.
        return if (insertion >= 0) insertion else -insertion - 2
    }

    private class Union(
        voxels: BitSetDiscreteVoxelShape,
        xs: DoubleArray,
        ys: DoubleArray,
        zs: DoubleArray,
        private val boxes: List<AABB>,
    ) : ArrayVoxelShape(voxels, xs, ys, zs) {
        /**
         * The edges are computed once from the grid shape on first use, with no locking.
         */
        private val edges: DoubleArray by lazy(LazyThreadSafetyMode.NONE) {
            val result = DoubleArrayList()
            super.forAllEdges { x0, y0, z0, x1, y1, z1 ->
                result.add(x0)
                result.add(y0)
                result.add(z0)
                result.add(x1)
                result.add(y1)
                result.add(z1)
            }
            result.toDoubleArray()
        }

        /**
         * The original boxes are returned, not the merged grid cells.
         */
        override fun toAabbs(): List<AABB> = boxes

        override fun forAllEdges(consumer: Shapes.DoubleLineConsumer) {
            val vertices = edges
            var offset = 0
            // Each edge occupies six consecutive doubles: the start point followed by the end
            // point.
            while (offset < vertices.size) {
                consumer.consume(
                    vertices[offset],
                    vertices[offset + 1],
                    vertices[offset + 2],
                    vertices[offset + 3],
                    vertices[offset + 4],
                    vertices[offset + 5],
                )
                offset += 6
            }
        }
    }
}
