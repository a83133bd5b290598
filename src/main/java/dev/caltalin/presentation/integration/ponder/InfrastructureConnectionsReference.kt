/*
 * Wraps InfrastructureGuides.connections as a one-argument function object: the GuideScene given
 * to invoke is passed to the bound receiver's connections method.
 */
package dev.caltalin.presentation.integration.ponder

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress(
    "FunctionName",
    "ktlint:standard:function-naming",
    "ktlint:standard:class-naming",
    "ktlint:standard:backing-property-naming",
    "ktlint:standard:property-naming",
)
private class InfrastructureConnectionsReference(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    InfrastructureGuides::class.java,
    "connections",
    "connections(Ldev/caltalin/presentation/integration/ponder/GuideScene;)V",
    0,
),
    Function1<GuideScene, Any?> {
    /**
     * The stored receiver is cast back to InfrastructureGuides, so a receiver of any other type
     * fails here with a ClassCastException.
     */
    override fun invoke(p1: GuideScene) {
        (receiver as InfrastructureGuides).connections(p1)
    }
}
