/*
 * Adapts a vanilla furnace, blast furnace or smoker block entity into a physical production
 * machine. resolve picks the capability and recipe type from the entity's exact class. The
 * instance then works on slot 0 (input), slot 1 (fuel) and slot 2 (output), either directly or
 * through sided wrappers for the top, bottom and north faces. Recipe matching and supply requests
 * both look up the cooking recipe for one ingredient and require its id to map onto the production
 * recipe id. Fuel is offered or accepted only when the fuel slot is empty and the saved BurnTime
 * is zero.
 */
package dev.caltalin.integration.vanilla

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.platform.LoadedBlockAccess
import dev.caltalin.api.platform.NexusPhysicalItemMachine
import dev.caltalin.api.platform.NexusPhysicalSupplyOptions
import dev.caltalin.api.platform.PhysicalMachineStatus
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.crafting.AbstractCookingRecipe
import net.minecraft.world.item.crafting.RecipeType
import net.minecraft.world.item.crafting.SingleRecipeInput
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity
import net.minecraft.world.level.block.entity.FurnaceBlockEntity
import net.minecraft.world.level.block.entity.SmokerBlockEntity
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper

/**
 * The constructor is private, so instances come only from resolve, which has already paired the
 * capability with the recipe type.
 */
class VanillaPhysicalMachine private constructor(
    private val level: ServerLevel,
    override val entity: AbstractFurnaceBlockEntity,
    capability: ProductionCapabilityId,
    private val recipeType: RecipeType<out AbstractCookingRecipe>,
) : NexusPhysicalItemMachine, NexusPhysicalSupplyOptions {
    /**
     * Holds exactly the single capability that resolve chose for this furnace kind.
     */
    override val capabilities = setOf(capability)
    /**
     * Each wrapper routes transfers through the furnace's own face rules, so inserts and extracts
     * obey what that face allows.
     */
    private val input = SidedInvWrapper(entity, Direction.UP)
    private val output = SidedInvWrapper(entity, Direction.DOWN)
    private val fuel = SidedInvWrapper(entity, Direction.NORTH)
    private val codec = ItemResourceCodec(level.registryAccess())

    // Every used side must still expose the stock sided wrapper of this furnace.
    override fun configurationProblem(): String? =
        if (listOf(Direction.UP, Direction.DOWN, Direction.NORTH).all { side -> level.getCapability(Capabilities.ItemHandler.BLOCK, entity.blockPos, side)?.let { it.javaClass == SidedInvWrapper::class.java && it == SidedInvWrapper(entity, side) } == true }) null
        else "Physical furnace inventory capability was replaced"
    /**
     * Returns a copy, so callers cannot change the slot through the returned stack.
     */
    override fun input(): ItemStack = entity.getItem(0).copy()
    override fun output(): ItemStack = entity.getItem(2).copy()
    override fun insertInput(stack: ItemStack, simulate: Boolean): ItemStack = input.insertItem(0, stack, simulate)
    override fun extractOutput(amount: Int, simulate: Boolean): ItemStack = output.extractItem(0, amount, simulate)
    /**
     * A simulated call builds a copy of at most amount items and leaves the slot alone; for
     * example, 5 stored and 8 asked gives 5. A real call removes the items straight from slot 0,
     * not through the top-face wrapper, and marks the entity changed.
     */
    override fun extractInput(amount: Int, simulate: Boolean): ItemStack = if (simulate) entity.getItem(0).copyWithCount(minOf(amount, entity.getItem(0).count)) else entity.removeItem(0, amount).also { entity.setChanged() }

    override fun matchesRecipe(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
        outputs: Map<ResourceKey, Long>,
    ): Boolean {
        // Only one ingredient entry is accepted; zero or several return false.
        val ingredient = inputs.entries.singleOrNull() ?: return false
        if (ingredient.value != 1L || outputs.size != 1) return false
        val selected = SingleRecipeInput(codec.stack(ingredient.key))
        val actual = level.recipeManager.getRecipeFor(recipeType, selected, level).orElse(null) ?: return false
        // A recipe id "ns:path" must arrive as "nexus_storage:physical/ns/path".
        if (id.value != "nexus_storage:physical/" + actual.id().namespace + "/" + actual.id().path) return false
        val result = actual.value().assemble(selected, level.registryAccess())
        // The assembled result must be non-empty and fit in one stack, and the expected outputs
        // must be exactly its key and count.
        return !result.isEmpty && outputs == mapOf(codec.key(result) to result.count.toLong()) && result.count <= result.maxStackSize
    }

    override fun status(): PhysicalMachineStatus {
        // The entity is serialized only so that its BurnTime and CookTime tags can be read.
        val tag = entity.saveWithoutMetadata(level.registryAccess())
        // The furnace counts as ready if it is burning now or the fuel slot holds an item that
        // burns for this recipe type.
        val ready = tag.getInt("BurnTime") > 0 || entity.getItem(1).getBurnTime(recipeType) > 0
        return PhysicalMachineStatus(tag.getInt("CookTime"), ready, if (ready) null else "Physical furnace requires local fuel")
    }

    override fun requestedSupplies(
        id: ProductionRecipeId,
        inputs: Map<ResourceKey, Long>,
    ): List<ResourceStack> {
        // Nothing is requested while fuel sits in the slot or a burn is under way.
        if (!entity.getItem(1).isEmpty || entity.saveWithoutMetadata(level.registryAccess()).getInt("BurnTime") > 0) return emptyList()
        val ingredient = inputs.entries.singleOrNull()?.takeIf { it.value == 1L } ?: return emptyList()
        val selected = SingleRecipeInput(codec.stack(ingredient.key))
        val actual = level.recipeManager.getRecipeFor(recipeType, selected, level).orElse(null) ?: return emptyList()
        if (id.value != "nexus_storage:physical/" + actual.id().namespace + "/" + actual.id().path) return emptyList()
        // Charcoal and coal are offered in that order. Each is kept only if it burns for this
        // recipe type and a simulated insert on the north face takes it fully, and each is asked
        // for as a single item.
        return listOf(Items.CHARCOAL, Items.COAL)
            .map(::ItemStack)
            .filter { it.getBurnTime(recipeType) > 0 && fuel.insertItem(0, it.copy(), true).isEmpty }
            .map { ResourceStack(codec.key(it), 1) }
    }

    override fun insertSupply(stack: ResourceStack, simulate: Boolean): Long {
        // Accepts only a single plain coal or charcoal item that has no components.
        if (stack.amount != 1L || stack.key.components.isNotEmpty() || stack.key.type != ResourceTypeId.ITEM || stack.key.id !in setOf("minecraft:coal", "minecraft:charcoal")) return 0
        val item = codec.stack(stack.key)
        if (item.getBurnTime(recipeType) <= 0 || !entity.getItem(1).isEmpty || entity.saveWithoutMetadata(level.registryAccess()).getInt("BurnTime") > 0) return 0
        // The result is 1 minus the remainder: an empty remainder gives 1, and a refused item
        // gives 0.
        val accepted = 1L - fuel.insertItem(0, item, simulate).count
        if (!simulate && accepted > 0) entity.setChanged()
        return accepted
    }

    companion object {
        fun resolve(level: ServerLevel, position: BlockPos): VanillaPhysicalMachine? {
            val entity = LoadedBlockAccess.entity(level, position) as? AbstractFurnaceBlockEntity ?: return null
            // Matching is on the exact class, so a subclass of these block entities makes resolve
            // return null.
            val (capability, recipe) = when (entity.javaClass) {
                FurnaceBlockEntity::class.java -> VanillaProduction.PHYSICAL_SMELTING to RecipeType.SMELTING
                BlastFurnaceBlockEntity::class.java -> VanillaProduction.PHYSICAL_BLASTING to RecipeType.BLASTING
                SmokerBlockEntity::class.java -> VanillaProduction.PHYSICAL_SMOKING to RecipeType.SMOKING
                else -> return null
            }
            return VanillaPhysicalMachine(level, entity, capability, recipe)
        }
    }
}
