/*
 * Lowercase namespace:path pattern that resource types and keys must match in full.
 */
@file:JvmName("ResourceKeyKt")

package dev.caltalin.api.resource

internal val namespacedId = Regex("[a-z0-9_.-]+:[a-z0-9/._-]+")
