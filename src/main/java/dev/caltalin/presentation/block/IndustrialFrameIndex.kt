/*
 * Gives each animation frame a key that pairs it with its successor, and returns the index of the
 * first frame having an equal pair, so repeated frame sequences share one index.
 */
package dev.caltalin.presentation.block

/** Assigns each frame the index of the first frame with equal faces and an equal successor frame. */
internal object IndustrialFrameIndex {
    fun keys(frames: List<List<IndustrialFace>>): IntArray {
        val known = HashMap<PairKey, Int>()
        return IntArray(frames.size) { index ->
            val key = PairKey(frames[index], frames[(index + 1) % frames.size])
            // The index is stored only on the first sighting of a key.
            known.getOrPut(key) { index }
        }
    }

    /**
     * Faces are compared by array contents here, because the data class's generated equals
     * compares array properties by reference; flat and normal are not compared.
     */
    private class PairKey(val current: List<IndustrialFace>, val next: List<IndustrialFace>) {
        /**
         * Cached once, since keys are used only as map keys.
         */
        private val hash = 31 * hash(current) + hash(next)

        override fun hashCode(): Int = hash

        override fun equals(other: Any?): Boolean =
            other is PairKey && same(current, other.current) && same(next, other.next)

        /**
         * Hashes exactly the fields that same compares, so equal keys get equal hashes.
         */
        private fun hash(faces: List<IndustrialFace>): Int = faces.fold(1) { result, face ->
            var value = 31 * (31 * face.color + face.emissive.hashCode()) + face.visible.hashCode()
            face.points.forEach { value = 31 * value + it.contentHashCode() }
            face.uv.forEach { value = 31 * value + it.contentHashCode() }
            31 * result + value
        }

        private fun same(first: List<IndustrialFace>, second: List<IndustrialFace>): Boolean =
            first.size == second.size && first.indices.all { index ->
                val a = first[index]; val b = second[index]
                a.color == b.color &&
                    a.emissive == b.emissive &&
                    a.visible == b.visible &&
                    a.points.contentDeepEquals(b.points) &&
                    a.uv.contentDeepEquals(b.uv)
            }
    }
}
