// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.Blocks: only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Registers only these blocks, unlike Minecraft, which registers every vanilla block; the
 * properties also leave out map colours, instruments and, except on the redstone block, sounds.
 */
public class Blocks {
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block VOID_AIR = register("void_air", new AirBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().strength(0.3F).noOcclusion()));
    public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock(BlockBehaviour.Properties.of().strength(0.3F).noOcclusion()));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(1.8F)));
    /**
     * Lacks Minecraft's isRedstoneConductor(Blocks::never) setting.
     */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.5F)));
    public static final Block DISPENSER = register("dispenser", new DispenserBlock(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.5F)));
    public static final Block BREWING_STAND = register("brewing_stand", new BrewingStandBlock(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(0.5F).noOcclusion()));
    public static final Block HOPPER = register("hopper", new HopperBlock(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.0F, 4.8F).noOcclusion()));
    public static final Block DROPPER = register("dropper", new DropperBlock(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.5F)));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(BlockBehaviour.Properties.of().strength(2.0F).noOcclusion()));
    public static final Block BARREL = register("barrel", new BarrelBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Block SMOKER = register("smoker", new SmokerBlock(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.5F)));
    public static final Block BLAST_FURNACE = register("blast_furnace", new BlastFurnaceBlock(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.5F)));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
