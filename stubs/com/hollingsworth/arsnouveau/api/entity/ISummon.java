// Stand-in for Ars Nouveau 5.13.1 com.hollingsworth.arsnouveau.api.entity.ISummon: only the members this project calls.
package com.hollingsworth.arsnouveau.api.entity;

/** A creature summoned by a spell, living only for the spell's time. */
public interface ISummon {
}
