// Stand-in for PneumaticCraft: Repressurized 8.2.23 me.desht.pneumaticcraft.api.upgrade.PNCUpgrade: only the members this project calls.
package me.desht.pneumaticcraft.api.upgrade;

/** A kind of upgrade a machine can hold. */
public class PNCUpgrade {
}
