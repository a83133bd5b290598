/*
 * Identifies a participant by kind and identity, both required non-blank.
 */
package dev.caltalin.application.transfer

data class BoundaryOwner(
    val kind: String,
    val identity: String,
) {
    init {
        require(kind.isNotBlank() && identity.isNotBlank())
    }
}
