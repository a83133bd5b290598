// Stand-in for Mekanism 10.7.19 mekanism.common.registries.MekanismBlocks: only the members this project calls.
package mekanism.common.registries;

import com.mojang.serialization.Codec;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import mekanism.api.Upgrade;
import mekanism.api.security.SecurityMode;
import mekanism.common.block.prefab.BlockTile;
import mekanism.common.content.blocktype.FactoryType;
import mekanism.common.item.ItemUpgrade;
import mekanism.common.item.block.ItemBlockChemicalTank;
import mekanism.common.item.block.machine.ItemBlockFactory;
import mekanism.common.item.block.machine.ItemBlockFluidTank;
import mekanism.common.tier.ChemicalTankTier;
import mekanism.common.tier.FactoryTier;
import mekanism.common.tier.FluidTankTier;
import mekanism.common.tile.TileEntityChemicalTank;
import mekanism.common.tile.TileEntityFluidTank;
import mekanism.common.tile.factory.TileEntityCombiningFactory;
import mekanism.common.tile.factory.TileEntityItemStackChemicalToItemStackFactory;
import mekanism.common.tile.factory.TileEntityItemStackToItemStackFactory;
import mekanism.common.tile.factory.TileEntitySawingFactory;
import mekanism.common.tile.machine.TileEntityCrusher;
import mekanism.common.tile.machine.TileEntityElectrolyticSeparator;
import mekanism.common.tile.machine.TileEntityEnergizedSmelter;
import mekanism.common.tile.machine.TileEntityEnrichmentChamber;
import mekanism.common.tile.transmitter.TileEntityThermodynamicConductor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The blocks of the machines the jobs use, with their items and block entity types (Mekanism's block and tile
 * registers), the upgrade and dust items, and the data components of security and of a tank item's contents.
 */
public final class MekanismBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mekanism");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mekanism");
    public static final DeferredRegister<BlockEntityType<?>> TILES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mekanism");
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "mekanism");
    /** Every Mekanism block entity type by block id path. */
    public static final Map<String, DeferredHolder<BlockEntityType<?>, BlockEntityType<BlockEntity>>> TILE_TYPES = new LinkedHashMap<>();

    public static final DataComponentType<SecurityMode> SECURITY = DataComponentType.<SecurityMode>builder()
        .persistent(Codec.STRING.xmap(name -> SecurityMode.valueOf(name.toUpperCase(Locale.ROOT)), mode -> mode.name().toLowerCase(Locale.ROOT))).build();
    /**
     * Both tank components hold a raw CompoundTag here, whereas Mekanism's components hold record
     * types wrapping the attached chemical or fluid stacks.
     */
    public static final DataComponentType<CompoundTag> ATTACHED_CHEMICALS = DataComponentType.<CompoundTag>builder().persistent(CompoundTag.CODEC).build();
    public static final DataComponentType<CompoundTag> ATTACHED_FLUIDS = DataComponentType.<CompoundTag>builder().persistent(CompoundTag.CODEC).build();

    public static final DeferredBlock<BlockTile> CRUSHER = machine("crusher", TileEntityCrusher::new, BlockItem::new);
    public static final DeferredBlock<BlockTile> ENRICHMENT_CHAMBER = machine("enrichment_chamber", TileEntityEnrichmentChamber::new, BlockItem::new);
    public static final DeferredBlock<BlockTile> ENERGIZED_SMELTER = machine("energized_smelter", TileEntityEnergizedSmelter::new, BlockItem::new);
    public static final DeferredBlock<BlockTile> ELECTROLYTIC_SEPARATOR = machine("electrolytic_separator", TileEntityElectrolyticSeparator::new, BlockItem::new);
    public static final DeferredBlock<BlockTile> BASIC_CHEMICAL_TANK = machine("basic_chemical_tank",
        (type, pos, state) -> new TileEntityChemicalTank(type, pos, state, ChemicalTankTier.BASIC), (block, properties) -> new ItemBlockChemicalTank(block, properties, ChemicalTankTier.BASIC));
    public static final DeferredBlock<BlockTile> BASIC_FLUID_TANK = machine("basic_fluid_tank",
        (type, pos, state) -> new TileEntityFluidTank(type, pos, state, FluidTankTier.BASIC), (block, properties) -> new ItemBlockFluidTank(block, properties, FluidTankTier.BASIC));
    public static final DeferredBlock<BlockTile> BASIC_THERMODYNAMIC_CONDUCTOR = machine("basic_thermodynamic_conductor",
        (type, pos, state) -> new TileEntityThermodynamicConductor(type, pos, state, 1.0), BlockItem::new);
    private static final Map<FactoryTier, Map<FactoryType, DeferredBlock<BlockTile>>> FACTORIES = new EnumMap<>(FactoryTier.class);

    static {
        for (FactoryTier tier : FactoryTier.values()) {
            Map<FactoryType, DeferredBlock<BlockTile>> byType = new EnumMap<>(FactoryType.class);
            for (FactoryType type : FactoryType.values()) {
                TileFactory factory = switch (type) {
                    case SMELTING, ENRICHING, CRUSHING -> (tile, pos, state) -> new TileEntityItemStackToItemStackFactory(tile, pos, state, tier, type);
                    case COMBINING -> (tile, pos, state) -> new TileEntityCombiningFactory(tile, pos, state, tier, type);
                    case SAWING -> (tile, pos, state) -> new TileEntitySawingFactory(tile, pos, state, tier, type);
                    default -> (tile, pos, state) -> new TileEntityItemStackChemicalToItemStackFactory(tile, pos, state, tier, type);
                };
                String name = tier.name().toLowerCase(Locale.ROOT) + "_" + type.name().toLowerCase(Locale.ROOT) + "_factory";
                byType.put(type, machine(name, factory, (block, properties) -> new ItemBlockFactory(block, properties, tier)));
            }
            FACTORIES.put(tier, byType);
        }
        for (Upgrade upgrade : Upgrade.values()) {
            ITEMS.register("upgrade_" + upgrade.name().toLowerCase(Locale.ROOT), () -> new ItemUpgrade(upgrade, new Item.Properties()));
        }
        ITEMS.registerSimpleItem("dust_iron");
        COMPONENTS.register("security", () -> SECURITY);
        COMPONENTS.register("attached_chemicals", () -> ATTACHED_CHEMICALS);
        COMPONENTS.register("attached_fluids", () -> ATTACHED_FLUIDS);
    }

    private MekanismBlocks() {
    }

    public static DeferredBlock<BlockTile> getFactory(FactoryTier tier, FactoryType type) {
        return FACTORIES.get(tier).get(type);
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        TILES.register(bus);
        COMPONENTS.register(bus);
    }

    /**
     * Every block made here is a BlockTile with only a strength of 3.5 set, and its item gets
     * default properties, whereas Mekanism builds each machine from its own block type and block
     * class.
     */
    private static DeferredBlock<BlockTile> machine(String name, TileFactory factory, BiFunction<Block, Item.Properties, ? extends BlockItem> item) {
        @SuppressWarnings("unchecked")
        DeferredHolder<BlockEntityType<?>, BlockEntityType<BlockEntity>>[] tile = new DeferredHolder[1];
        DeferredBlock<BlockTile> block = BLOCKS.register(name, () -> new BlockTile(BlockBehaviour.Properties.of().strength(3.5F), () -> tile[0].get()));
        tile[0] = TILES.register(name, () -> BlockEntityType.Builder.<BlockEntity>of((pos, state) -> factory.create(tile[0].get(), pos, state), block.get()).build(null));
        ITEMS.register(name, () -> item.apply(block.get(), new Item.Properties()));
        TILE_TYPES.put(name, tile[0]);
        return block;
    }

    private interface TileFactory {
        BlockEntity create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }
}
