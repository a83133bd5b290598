// Stand-in for DataFixerUpper com.mojang.datafixers.types.Type: only the members this project calls.
package com.mojang.datafixers.types;

/** A data-fixer type description; block entity types are built with null here, as mods do. */
public abstract class Type<A> {
}
