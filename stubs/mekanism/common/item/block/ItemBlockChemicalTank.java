// Stand-in for Mekanism 10.7.19 mekanism.common.item.block.ItemBlockChemicalTank: only the members this project calls.
package mekanism.common.item.block;

import java.util.List;
import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalTank;
import mekanism.api.chemical.IMekanismChemicalHandler;
import mekanism.api.MekanismAPI;
import mekanism.common.registries.MekanismBlocks;
import mekanism.common.tier.ChemicalTankTier;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** A chemical tank's item: the chemical it holds is kept in the stack's mekanism:attached_chemicals component. */
public class ItemBlockChemicalTank extends BlockItem {
    private final ChemicalTankTier tier;

    public ItemBlockChemicalTank(Block block, Properties properties, ChemicalTankTier tier) {
        super(block, properties);
        this.tier = tier;
    }

    public ChemicalTankTier getTier() {
        return tier;
    }

    /** The stack's chemical handler: one tank of the tier's storage, written back into the stack on each change. */
    public static IMekanismChemicalHandler handler(ItemStack stack) {
        ChemicalTankTier tier = ((ItemBlockChemicalTank) stack.getItem()).tier;
        BasicChemicalTank[] tank = new BasicChemicalTank[1];
        tank[0] = new BasicChemicalTank(tier.storage, chemical -> true, () -> {
            // Mekanism's own attached_chemicals component holds a list of chemical stacks rather
            // than an id and amount in a tag.
            CompoundTag tag = new CompoundTag();
            if (!tank[0].isEmpty()) {
                tag.putString("id", MekanismAPI.CHEMICAL_REGISTRY.getKey(tank[0].getStack().getChemical()).toString());
                tag.putLong("amount", tank[0].getStored());
            }
            if (tag.isEmpty()) stack.remove(MekanismBlocks.ATTACHED_CHEMICALS);
            else stack.set(MekanismBlocks.ATTACHED_CHEMICALS, tag);
        });
        CompoundTag stored = stack.get(MekanismBlocks.ATTACHED_CHEMICALS);
        if (stored != null) {
            tank[0].setStack(new ChemicalStack(MekanismAPI.CHEMICAL_REGISTRY.get(ResourceLocation.parse(stored.getString("id"))), stored.getLong("amount")));
        }
        List<IChemicalTank> tanks = List.of(tank[0]);
        return side -> tanks;
    }
}
