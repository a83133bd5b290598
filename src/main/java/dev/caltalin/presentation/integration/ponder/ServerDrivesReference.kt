/*
 * Wraps ServerGuides.drives as a one-argument function object: the GuideScene given to invoke is
 * passed on to the bound receiver's drives method.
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
private class ServerDrivesReference(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    ServerGuides::class.java,
    "drives",
    "drives(Ldev/caltalin/presentation/integration/ponder/GuideScene;)V",
    0,
),
    Function1<GuideScene, Any?> {
    /**
     * Casting a receiver that is not ServerGuides fails here with a ClassCastException.
     */
    override fun invoke(p1: GuideScene) {
        (receiver as ServerGuides).drives(p1)
    }
}
