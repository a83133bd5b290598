/*
 * Records one problem found at a storage address, with a reason and an optional detail.
 */
package dev.caltalin.infrastructure.external

data class ExternalIssue(val address: String, val reason: String, val detail: String = "")
