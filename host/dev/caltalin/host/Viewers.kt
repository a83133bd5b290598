package dev.caltalin.host

import dev.emi.emi.api.EmiEntrypoint
import dev.emi.emi.api.EmiPlugin
import dev.emi.emi.api.EmiRegistry
import dev.emi.emi.api.recipe.EmiRecipe
import dev.emi.emi.api.recipe.EmiRecipeCategory
import dev.emi.emi.api.stack.EmiIngredient
import dev.emi.emi.api.widget.DrawableWidget
import dev.emi.emi.api.widget.SlotWidget
import dev.emi.emi.api.widget.WidgetHolder
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import java.util.function.Consumer
import java.util.function.Function
import java.util.function.Predicate
import java.util.function.UnaryOperator
import mezz.jei.api.IModPlugin
import mezz.jei.api.JeiPlugin
import mezz.jei.api.gui.builder.IIngredientAcceptor
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder
import mezz.jei.api.gui.builder.IRecipeSlotBuilder
import mezz.jei.api.gui.builder.ITooltipBuilder
import mezz.jei.api.gui.drawable.IDrawable
import mezz.jei.api.gui.handlers.IGhostIngredientHandler
import mezz.jei.api.gui.ingredient.IRecipeSlotsView
import mezz.jei.api.helpers.IGuiHelper
import mezz.jei.api.helpers.IJeiHelpers
import mezz.jei.api.ingredients.IIngredientType
import mezz.jei.api.ingredients.ITypedIngredient
import mezz.jei.api.recipe.IFocusGroup
import mezz.jei.api.recipe.RecipeIngredientRole
import mezz.jei.api.recipe.RecipeType
import mezz.jei.api.recipe.category.IRecipeCategory
import mezz.jei.api.registration.IGuiHandlerRegistration
import mezz.jei.api.registration.IRecipeCatalystRegistration
import mezz.jei.api.registration.IRecipeCategoryRegistration
import mezz.jei.api.registration.IRecipeRegistration
import mezz.jei.api.runtime.IIngredientFilter
import mezz.jei.api.runtime.IJeiRuntime
import net.createmod.catnip.math.Pointing
import net.createmod.ponder.api.PonderPalette
import net.createmod.ponder.api.element.ElementLink
import net.createmod.ponder.api.element.EntityElement
import net.createmod.ponder.api.element.InputElementBuilder
import net.createmod.ponder.api.element.TextElementBuilder
import net.createmod.ponder.api.registration.MultiSceneBuilder
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper
import net.createmod.ponder.api.registration.SharedTextRegistrationHelper
import net.createmod.ponder.api.registration.TagBuilder
import net.createmod.ponder.api.scene.OverlayInstructions
import net.createmod.ponder.api.scene.PonderStoryBoard
import net.createmod.ponder.api.scene.SceneBuilder
import net.createmod.ponder.api.scene.SceneBuildingUtil
import net.createmod.ponder.api.scene.Selection
import net.createmod.ponder.api.scene.SelectionUtil
import net.createmod.ponder.api.scene.WorldInstructions
import net.createmod.ponder.foundation.PonderIndex
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.ItemLike
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.EntityBlock
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.Vec3
import net.neoforged.neoforge.fluids.FluidStack

/**
 * The recipe viewers' and Ponder's part on Dev's client: JEI and EMI find the mod's annotated plugin classes and call their
 * registration when the client has the recipes; Ponder registers the plugins the client setup added and plays a scene.
 */
internal class Viewers(private val out: PrintStream) {
    /**
     * Gives the level, the open screen, the window and the mouse handler to the commands below.
     */
    private val minecraft = Minecraft.getInstance()

    // JEI's runtime: what the plugins registered, and its search field.
    private var jeiPlugins = emptyList<IModPlugin>()
    /**
     * Keyed by the recipe type's uid; a linked map keeps registration order for printing, and a
     * second category with the same uid replaces the first.
     */
    private val categories = linkedMapOf<ResourceLocation, IRecipeCategory<Any>>()
    /**
     * Recipes of one type from every plugin are appended to one list, which is made on its first
     * add.
     */
    private val recipes = linkedMapOf<ResourceLocation, MutableList<Any>>()
    private val catalysts = linkedMapOf<ResourceLocation, MutableList<ItemStack>>()
    /**
     * Kept in registration order: drop uses the first pair whose class the screen is an instance
     * of, so an earlier handler for a superclass wins over a later one for a subclass.
     */
    private val ghostHandlers = mutableListOf<Pair<Class<*>, IGhostIngredientHandler<Screen>>>()
    /**
     * Shared by `jei search` and the runtime's ingredient filter, so text a plugin sets through
     * the runtime shows in `jei search`, and the other way round.
     */
    private var filterText = ""
    /**
     * Only the ingredient filter is given; the plugins get this object once registration is over.
     */
    private val runtime = object : IJeiRuntime {
        override fun getIngredientFilter() = object : IIngredientFilter {
            override fun getFilterText(): String = this@Viewers.filterText
            override fun setFilterText(filterText: String) { this@Viewers.filterText = filterText }
        }
    }

    /** `jei` loads JEI's plugins; `jei show <id>`, `jei search [text]`, `jei drop <item id>|fluid:<id> [target]`. */
    fun jei(words: List<String>): Boolean {
        // `show` and `drop` read words[1] and throw if it is missing; a non-numeric drop target
        // throws from toInt. For example `jei search iron ingot` sets the filter to "iron ingot".
        when (words.firstOrNull()) {
            null -> loadJei()
            "show" -> showJei(ResourceLocation.parse(words[1]))
            "search" -> if (words.size > 1) filterText = words.drop(1).joinToString(" ") else out.println("JEI search: \"$filterText\"")
            "drop" -> return drop(words[1], words.getOrNull(2)?.toInt() ?: 0)
            else -> out.println("unknown jei line")
        }
        // Only a drop that reaches a target returns true.
        return false
    }

    /** The client leaves the world: JEI's runtime goes. */
    fun close() = jeiPlugins.forEach { it.onRuntimeUnavailable() }

    /**
     * Registers in phases: every plugin's categories first, then each plugin's recipes, catalysts
     * and GUI handlers, then the runtime.
     */
    private fun loadJei() {
        // Plugins from an earlier load are told their runtime is gone before they are replaced.
        close()
        listOf(categories, recipes, catalysts).forEach { it.clear() }
        ghostHandlers.clear()
        // Each annotated class needs a public no-argument constructor, or newInstance throws.
        jeiPlugins = annotated(JeiPlugin::class.java).map { it.getConstructor().newInstance() as IModPlugin }
        // The GUI helper hands out drawables with no behaviour of their own, so categories that
        // build icons can register.
        val helpers = object : IJeiHelpers {
            override fun getGuiHelper() = object : IGuiHelper {
                override fun <V> createDrawableIngredient(type: IIngredientType<V>, ingredient: V) = object : IDrawable {}
            }
        }
        // All categories are in place before any plugin adds recipes.
        jeiPlugins.forEach { plugin ->
            plugin.registerCategories(object : IRecipeCategoryRegistration {
                @Suppress("UNCHECKED_CAST")
                override fun addRecipeCategories(vararg recipeCategories: IRecipeCategory<*>) =
                    recipeCategories.forEach { categories[it.recipeType.uid] = it as IRecipeCategory<Any> }
                override fun getJeiHelpers() = helpers
            })
        }
        jeiPlugins.forEach { plugin ->
            plugin.registerRecipes(object : IRecipeRegistration {
                override fun <T> addRecipes(recipeType: RecipeType<T>, recipes: List<T>) {
                    // The list is stored without its type; layout and showJei hand each recipe
                    // back to the category of the same uid.
                    this@Viewers.recipes.getOrPut(recipeType.uid) { mutableListOf() }.addAll(recipes.map { it as Any })
                }
            })
            plugin.registerRecipeCatalysts(object : IRecipeCatalystRegistration {
                override fun addRecipeCatalysts(recipeType: RecipeType<*>, vararg ingredients: ItemLike) {
                    // Each ItemLike becomes a one-item stack.
                    catalysts.getOrPut(recipeType.uid) { mutableListOf() } += ingredients.map(::ItemStack)
                }
            })
            plugin.registerGuiHandlers(object : IGuiHandlerRegistration {
                @Suppress("UNCHECKED_CAST")
                override fun <T : Screen> addGhostIngredientHandler(guiClass: Class<T>, handler: IGhostIngredientHandler<T>) {
                    // The unchecked cast holds because drop only passes a screen that is an
                    // instance of guiClass.
                    ghostHandlers += guiClass to handler as IGhostIngredientHandler<Screen>
                }
            })
        }
        // Plugins get the runtime only after every registration phase has run.
        jeiPlugins.forEach { it.onRuntimeAvailable(runtime) }
        out.println("JEI plugins: ${jeiPlugins.joinToString { "${it.javaClass.simpleName} ${it.pluginUid}" }}")
        // Recipes whose uid has no category are stored but never printed.
        categories.forEach { (uid, category) ->
            out.println("category $uid \"${category.title.string}\" ${category.width}x${category.height}, catalysts " +
                catalysts[uid].orEmpty().joinToString { describe(it) })
            recipes[uid].orEmpty().forEach { recipe ->
                val slots = layout(category, recipe)
                // Prints a line such as "id: 1 minecraft:iron_ingot + 1 minecraft:coal -> 1
                // minecraft:steel, with 1 minecraft:furnace"; a slot holding several stacks joins
                // them with "|".
                out.println("  ${category.getRegistryName(recipe)}: ${slots.filter { it.role == RecipeIngredientRole.INPUT }.joinToString(" + ")} -> " +
                    slots.filter { it.role == RecipeIngredientRole.OUTPUT }.joinToString(" + ") +
                    slots.filter { it.role == RecipeIngredientRole.CATALYST }.joinToString("") { ", with $it" })
            }
        }
        out.println("ghost handlers: ${ghostHandlers.joinToString { it.first.simpleName }}")
    }

    /** A recipe as JEI shows it: its category lays out its slots, draws it, and gives the tooltips over the machine and the energy line. */
    private fun showJei(id: ResourceLocation) {
        // Searches categories in registration order and takes the first recipe whose registry name
        // equals id; out.println returns Unit, so the elvis both prints and leaves.
        val (category, recipe) = categories.values.firstNotNullOfOrNull { category ->
            recipes[category.recipeType.uid].orEmpty().firstOrNull { category.getRegistryName(it) == id }?.let { category to it }
        } ?: return out.println("no JEI recipe $id")
        out.println("recipe $id in \"${category.title.string}\"")
        // Invisible ingredients have no position, so their line has no coordinates.
        layout(category, recipe).forEach { out.println("  slot ${it.role.name.lowercase()}${it.at?.let { (x, y) -> " $x,$y" } ?: ""}: $it") }
        // The slot view has nothing in it; categories get it for draw and getTooltip.
        val slots = object : IRecipeSlotsView {}
        val graphics = GuiGraphics(minecraft, MultiBufferSource.BufferSource())
        // A cursor at -1,-1 is outside the recipe area, which starts at 0,0.
        category.draw(recipe, slots, graphics, -1.0, -1.0)
        printDrawn(graphics)
        // Two fixed points are probed; each gets a fresh list, so a point with no tooltip prints
        // an empty line after the colon.
        listOf(130.0 to 50.0, 20.0 to 100.0).forEach { (x, y) ->
            val lines = mutableListOf<Component>()
            category.getTooltip(object : ITooltipBuilder { override fun add(line: Component) { lines += line } }, recipe, slots, x, y)
            out.println("  tooltip at ${x.toInt()},${y.toInt()}: ${lines.joinToString(" | ") { it.string }}")
        }
    }

    /**
     * Records one slot's role, its position (null for invisible ingredients) and the stacks added
     * to it, in order.
     */
    private class Slot(val role: RecipeIngredientRole, val at: Pair<Int, Int>?) : IRecipeSlotBuilder {
        val stacks = mutableListOf<ItemStack>()
        override fun addItemStack(stack: ItemStack) = also { stacks += stack }
        override fun addItemStacks(stacks: List<ItemStack>) = also { this.stacks += stacks }
        /**
         * Prints as "1 minecraft:stone|2 minecraft:dirt".
         */
        override fun toString() = stacks.joinToString("|") { describe(it) }
    }

    /**
     * Asks the category to lay the recipe out with a builder that keeps each slot in the order the
     * category adds it; the focus group is empty, so nothing is focused.
     */
    private fun layout(category: IRecipeCategory<Any>, recipe: Any): List<Slot> {
        val slots = mutableListOf<Slot>()
        category.setRecipe(object : IRecipeLayoutBuilder {
            override fun addSlot(role: RecipeIngredientRole, x: Int, y: Int) = Slot(role, x to y).also { slots += it }
            override fun addInvisibleIngredients(role: RecipeIngredientRole): IIngredientAcceptor<*> = Slot(role, null).also { slots += it }
        }, recipe, object : IFocusGroup {})
        return slots
    }

    /**
     * An ingredient dragged out of JEI's list onto the open screen: the ghost handler registered for the screen's class gives
     * the targets that take it, and the drop lands on the [target]th.
     */
    private fun drop(name: String, target: Int): Boolean {
        // With no screen open nothing is dragged, and the result is false.
        val screen = minecraft.screen ?: return false.also { out.println("no screen open") }
        // A name with the "fluid:" prefix makes a 1000-unit fluid stack; otherwise the item must
        // exist in the registry, or the line throws.
        val ingredient: Any = if (name.startsWith("fluid:")) FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(name.removePrefix("fluid:"))), 1000)
        else ItemStack(BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(name)).orElseThrow { IllegalArgumentException("unknown item $name") })
        // The handler is the first registered one whose screen class the open screen is an
        // instance of.
        val handler = ghostHandlers.firstOrNull { it.first.isInstance(screen) }?.second
            ?: return false.also { out.println("no ghost ingredient handler for ${screen.javaClass.simpleName}") }
        // The ingredient is wrapped as a typed ingredient, and true is passed for doStart as a
        // drag start.
        val targets = handler.getTargetsTyped(screen, object : ITypedIngredient<Any> { override fun getIngredient() = ingredient }, true)
        // The handler still gets onComplete when no target takes the ingredient.
        if (targets.isEmpty()) return false.also { out.println("no target of ${screen.javaClass.simpleName} takes $name"); handler.onComplete() }
        // A target index outside the list throws.
        val area = targets[target].area
        out.println("${targets.size} targets; dropped on #$target at ${area.x},${area.y}")
        // The drag ends over the target's middle; the cursor is in window pixels.
        val window = minecraft.window
        // For example, a target at x 10 with width 18 has its middle at 19; with a 1708-pixel
        // window at a scaled width of 427 that is 19 * 1708 / 427 = 76 pixels.
        minecraft.mouseHandler.setPosition((area.x + area.width / 2.0) * window.screenWidth / window.guiScaledWidth,
            (area.y + area.height / 2.0) * window.screenHeight / window.guiScaledHeight)
        // The target accepts before onComplete, the order of a drag that ends on it.
        targets[target].accept(ingredient)
        handler.onComplete()
        return true
    }

    // EMI: its categories, workstations and recipes after the plugins registered.
    private val emiCategories = mutableListOf<EmiRecipeCategory>()
    /**
     * Workstations are keyed by the category object a plugin passed to addWorkstation.
     */
    private val workstations = linkedMapOf<EmiRecipeCategory, MutableList<EmiIngredient>>()
    /**
     * Kept in the order added, less any that removeRecipes took out.
     */
    private val emiRecipes = mutableListOf<EmiRecipe>()

    /** `emi` loads EMI's plugins; `emi show <id>` shows a recipe's widgets. */
    fun emi(words: List<String>) {
        // `show` throws if the id word is missing.
        when (words.firstOrNull()) {
            null -> loadEmi()
            "show" -> showEmi(ResourceLocation.parse(words[1]))
            else -> out.println("unknown emi line")
        }
    }

    /**
     * Clears all three stores, then lets every annotated EmiPlugin register into one registry.
     */
    private fun loadEmi() {
        emiCategories.clear()
        workstations.clear()
        emiRecipes.clear()
        val plugins = annotated(EmiEntrypoint::class.java).map { it.getConstructor().newInstance() as EmiPlugin }
        val registry = object : EmiRegistry {
            // Throws if no level is loaded.
            override fun getRecipeManager() = checkNotNull(minecraft.level).recipeManager
            override fun addCategory(category: EmiRecipeCategory) { emiCategories += category }
            override fun addWorkstation(category: EmiRecipeCategory, workstation: EmiIngredient) {
                workstations.getOrPut(category) { mutableListOf() } += workstation
            }
            override fun addRecipe(recipe: EmiRecipe) { emiRecipes += recipe }
            // Only recipes already added can be removed; plugins that register afterwards keep
            // theirs.
            override fun removeRecipes(predicate: Predicate<EmiRecipe>) { emiRecipes.removeIf(predicate) }
        }
        // Plugins run in the class-name order annotated gives.
        plugins.forEach { it.register(registry) }
        out.println("EMI plugins: ${plugins.joinToString { it.javaClass.simpleName }}")
        emiCategories.forEach { category ->
            out.println("category ${category.id} \"${category.name.string}\", workstations ${workstations[category].orEmpty().joinToString { describe(it) }}")
            // Recipes are matched to their category by identity, so a recipe whose category is
            // another object equal to it is not printed.
            emiRecipes.filter { it.category === category }.forEach { recipe ->
                out.println("  ${recipe.id}: ${recipe.inputs.joinToString(" + ") { describe(it) }} -> ${recipe.outputs.joinToString(" + ") { describe(it) }}" +
                    ", catalysts ${recipe.catalysts.joinToString { describe(it) }}")
            }
        }
    }

    /**
     * Shows the first recipe with that id: each slot and tooltip prints as the recipe adds it, and
     * drawables are kept to render once all widgets are in.
     */
    private fun showEmi(id: ResourceLocation) {
        val recipe = emiRecipes.firstOrNull { it.id == id } ?: return out.println("no EMI recipe $id")
        val drawables = mutableListOf<DrawableWidget>()
        out.println("recipe $id in \"${recipe.category.name.string}\" ${recipe.displayWidth}x${recipe.displayHeight}")
        recipe.addWidgets(object : WidgetHolder {
            // Drawables are only collected here; they render after addWidgets returns.
            override fun addDrawable(x: Int, y: Int, width: Int, height: Int, consumer: DrawableWidget.DrawableWidgetConsumer) =
                DrawableWidget(consumer).also { drawables += it }
            override fun addSlot(stack: EmiIngredient, x: Int, y: Int) = SlotWidget(stack, x, y).also { slot ->
                out.println("  slot $x,$y: ${describe(stack)}")
            }
            override fun addTooltipText(text: List<Component>, x: Int, y: Int, width: Int, height: Int) =
                out.println("  tooltip $x,$y ${width}x$height: ${text.joinToString(" | ") { it.string }}")
        })
        val graphics = GuiGraphics(minecraft, MultiBufferSource.BufferSource())
        // Rendered with the cursor outside the recipe and no partial tick.
        drawables.forEach { it.render(graphics, -1, -1, 0f) }
        printDrawn(graphics)
    }

    /**
     * Only text that is drawn counts: rect entries and blank text are left out.
     */
    private fun printDrawn(graphics: GuiGraphics) =
        graphics.drawn.filter { it.kind != "rect" && it.text.isNotBlank() }.forEach { out.println("  ${it.kind} ${it.x},${it.y}: ${it.text}") }

    // Ponder: the storyboards, tags and shared text the plugins registered.
    private class StoryBoard(val components: List<ResourceLocation>, val schematic: String, val board: PonderStoryBoard, val tags: List<ResourceLocation>)
    /**
     * One entry per storyboard in registration order; an item listed in several storyboards has
     * several scenes.
     */
    private val storyBoards = mutableListOf<StoryBoard>()
    /**
     * Tag id to the components added to it, in the order they were added.
     */
    private val tags = linkedMapOf<ResourceLocation, MutableSet<ResourceLocation>>()
    /**
     * A later text for the same key replaces the earlier one.
     */
    private val sharedText = linkedMapOf<String, String>()

    /** `ponder` registers the plugins the client setup added to PonderIndex; `ponder <item id> [n]` plays the item's nth scene. */
    fun ponder(words: List<String>) {
        /**
         * With no words the plugins are loaded again.
         */
        if (words.isEmpty()) return loadPonder()
        val item = ResourceLocation.parse(words[0])
        val boards = storyBoards.filter { item in it.components }
        /**
         * Scene numbers start at 1: `ponder mod:gear 2` picks boards[1], and no number means the
         * first; 0 or a number past the end prints the count instead.
         */
        val index = (words.getOrNull(1)?.toInt() ?: 1) - 1
        val board = boards.getOrNull(index) ?: return out.println("no scene ${index + 1} for $item (${boards.size} scenes)")
        /**
         * Needs a loaded level, or checkNotNull throws.
         */
        val scene = Scene(checkNotNull(minecraft.level))
        /**
         * The scene acts as both the scene builder and the building util the storyboard is given.
         */
        board.board.program(scene, scene)
        out.println("scene ${index + 1}/${boards.size} of $item, schematic ${board.schematic}, tags ${board.tags.joinToString()}")
        /**
         * Steps are strings or builder objects; a builder prints its state as it is at this point,
         * after the storyboard has finished chaining onto it.
         */
        scene.steps.forEach { out.println("  $it") }
        out.println("  ${if (scene.finished) "finished" else "not finished"} at tick ${scene.tick}")
    }

    /**
     * Each load starts from empty stores, then asks every plugin in PonderIndex for its scenes,
     * tags and shared text.
     */
    private fun loadPonder() {
        storyBoards.clear()
        tags.clear()
        sharedText.clear()
        PonderIndex.forEachPlugin { plugin ->
            plugin.registerScenes(object : PonderSceneRegistrationHelper<ResourceLocation> {
                override fun forComponents(components: Iterable<ResourceLocation>) = object : MultiSceneBuilder {
                    // The schematic is named by the plugin's mod id plus the path, and the
                    // components are copied for each storyboard.
                    override fun addStoryBoard(schematicPath: String, storyBoard: PonderStoryBoard, vararg tags: ResourceLocation) = also {
                        storyBoards += StoryBoard(components.toList(), "${plugin.modId}:$schematicPath", storyBoard, tags.toList())
                    }
                }
            })
            plugin.registerTags(object : PonderTagRegistrationHelper<ResourceLocation> {
                override fun registerTag(id: String) = object : TagBuilder {
                    var title = ""
                    override fun title(title: String) = also { this.title = title }
                    override fun description(description: String) = this
                    override fun item(item: ItemLike) = this
                    override fun addToIndex() = this
                    // Registering adds the tag under the plugin's mod id with no components, and
                    // keeps any components it already has.
                    override fun register() { tags.getOrPut(ResourceLocation.fromNamespaceAndPath(plugin.modId, id)) { linkedSetOf() } }
                }
                override fun addTagToComponent(component: ResourceLocation, tag: ResourceLocation) {
                    // A tag can gain components before, or without, being registered.
                    tags.getOrPut(tag) { linkedSetOf() } += component
                }
            })
            plugin.registerSharedText(object : SharedTextRegistrationHelper {
                override fun registerSharedText(key: String, en: String) { sharedText[key] = en }
            })
        }
        // Items are counted once, however many scenes they have.
        out.println("Ponder: ${storyBoards.size} scenes for ${storyBoards.flatMap { it.components }.distinct().size} items, " +
            "${sharedText.size} shared texts")
        // Only the path of each component is printed.
        tags.forEach { (tag, items) -> out.println("  tag $tag: ${items.joinToString { it.path }}") }
    }

    /** One scene as Ponder plays it: its own world of blocks, block entities and entities, and each instruction at its tick. */
    private inner class Scene(private val level: Level) : SceneBuilder, SceneBuildingUtil, OverlayInstructions, WorldInstructions, SelectionUtil {
        /**
         * Only idle advances the tick; every step is stamped with the tick current when it is
         * made.
         */
        var tick = 0
        var finished = false
        val steps = mutableListOf<Any>()
        /**
         * Blocks live only in this map, not in the level; the level is used to make block entities
         * and entities.
         */
        private val blocks = mutableMapOf<BlockPos, BlockState>()
        private val blockEntities = mutableMapOf<BlockPos, BlockEntity>()
        private val entities = mutableMapOf<ElementLink<EntityElement>, Entity>()

        /**
         * Steps read as "t40 show base plate".
         */
        private fun step(text: String) { steps += "t$tick $text" }
        private fun at(pos: BlockPos) = "${pos.x} ${pos.y} ${pos.z}"
        /**
         * Locale.ROOT keeps a dot as the decimal separator, as in "1.5 2.0 0.5".
         */
        private fun at(vec: Vec3) = "%.1f %.1f %.1f".format(Locale.ROOT, vec.x, vec.y, vec.z)

        /**
         * One object is the overlay, the world and the selection util, so every instruction lands
         * in the same steps list.
         */
        override fun overlay() = this
        override fun world() = this
        override fun select() = this
        override fun title(sceneId: String, title: String) = step("title $sceneId \"$title\"")
        /**
         * Only the plate size is recorded, as "base plate 5 x 5".
         */
        override fun configureBasePlate(xOffset: Int, zOffset: Int, basePlateSize: Int) = step("base plate $basePlateSize x $basePlateSize")
        override fun showBasePlate() = step("show base plate")
        override fun idle(ticks: Int) { tick += ticks }
        override fun markAsFinished() { finished = true }
        override fun rotateCameraY(degrees: Float) = step("rotate camera ${degrees.toInt()}°")
        override fun scaleSceneView(factor: Float) = step("scale view $factor")

        /**
         * The only Selection made here; showOutline, showSection and modifyBlockEntityNBT cast to
         * it and throw on any other kind.
         */
        private inner class Cells(val cells: List<BlockPos>) : Selection
        override fun position(pos: BlockPos): Selection = Cells(listOf(pos))

        /**
         * The builder joins the steps as soon as it is made, and its toString reads the key,
         * colour, point and key frame set after that.
         */
        override fun showText(duration: Int) = object : TextElementBuilder {
            var key = ""
            var color: PonderPalette? = null
            var point: Vec3? = null
            var keyFrame = false
            override fun colored(color: PonderPalette) = also { this.color = color }
            override fun pointAt(vec: Vec3) = also { point = vec }
            override fun sharedText(key: String) = also { this.key = key }
            override fun placeNearTarget() = this
            override fun attachKeyFrame() = also { keyFrame = true }
            // The start tick is fixed when the text is shown, not when it is printed.
            val start = tick
            // A key with no shared text prints as the key itself.
            override fun toString() = "t$start text \"${sharedText[key] ?: key}\" ($key, ${color?.name?.lowercase()}) at ${point?.let(::at)} " +
                "for $duration${if (keyFrame) ", key frame" else ""}"
        }.also { steps += it }

        override fun showOutline(color: PonderPalette, slot: Any, selection: Selection, duration: Int) =
            step("outline ${(selection as Cells).cells.joinToString { at(it) }} (${color.name.lowercase()}) for $duration")

        /**
         * Like showText, recorded at creation and printed with whatever the storyboard chains on
         * afterwards.
         */
        override fun showControls(sceneSpace: Vec3, direction: Pointing, duration: Int) = object : InputElementBuilder {
            var item = ItemStack.EMPTY
            var action = ""
            val start = tick
            override fun withItem(stack: ItemStack) = also { item = stack }
            override fun rightClick() = also { action += "right click" }
            // Actions are appended in call order: rightClick then whileSneaking gives "right click
            // sneaking".
            override fun whileSneaking() = also { action += " sneaking" }
            override fun toString() = "t$start controls at ${at(sceneSpace)} pointing ${direction.name.lowercase()}: $action with ${describe(item)}"
        }.also { steps += it }

        override fun showBigLine(color: PonderPalette, start: Vec3, end: Vec3, duration: Int) =
            step("line ${at(start)} -> ${at(end)} (${color.name.lowercase()}) for $duration")

        override fun showSection(selection: Selection, fadeInDirection: Direction) =
            step("show ${(selection as Cells).cells.joinToString { "${at(it)} ${blockName(it)}" }}")

        /**
         * An unset position reads as "air".
         */
        private fun blockName(pos: BlockPos) = blocks[pos]?.let { BuiltInRegistries.BLOCK.getKey(it.block).path } ?: "air"

        /**
         * The cached block entity is dropped so the next lookup makes a fresh one for the new
         * state; setting a block adds no step.
         */
        override fun setBlock(pos: BlockPos, state: BlockState, spawnParticles: Boolean) {
            blocks[pos] = state
            blockEntities.remove(pos)
        }

        /**
         * An unset position is left as it is, with no step.
         */
        override fun modifyBlock(pos: BlockPos, stateFunc: UnaryOperator<BlockState>, spawnParticles: Boolean) {
            val state = stateFunc.apply(blocks[pos] ?: return)
            blocks[pos] = state
            step("block ${at(pos)} now $state")
        }

        /** The scene's block entity at [pos], made for its block as the level makes it. */
        private fun blockEntity(pos: BlockPos): BlockEntity? = blockEntities[pos] ?: blocks[pos]?.let { state ->
            (state.block as? EntityBlock)?.newBlockEntity(pos, state)?.also { it.level = level; blockEntities[pos] = it }
        }

        /**
         * A missing block entity or one of another type is recorded as "no <type> at x y z"
         * instead of running the callback.
         */
        override fun <T : BlockEntity> modifyBlockEntity(pos: BlockPos, type: Class<T>, entityCallBack: Consumer<T>) {
            val entity = blockEntity(pos)?.takeIf(type::isInstance) ?: return step("no ${type.simpleName} at ${at(pos)}")
            entityCallBack.accept(type.cast(entity))
            // The step shows the block entity's update tag after the callback.
            step("${type.simpleName} at ${at(pos)} now ${entity.getUpdateTag(level.registryAccess())}")
        }

        /**
         * For each cell the block entity is saved with full metadata, the consumer edits that tag,
         * and the entity loads it back, so the step shows the edited tag.
         */
        override fun modifyBlockEntityNBT(selection: Selection, type: Class<out BlockEntity>, consumer: Consumer<CompoundTag>) {
            (selection as Cells).cells.forEach { pos ->
                val entity = blockEntity(pos)?.takeIf(type::isInstance) ?: return@forEach step("no ${type.simpleName} at ${at(pos)}")
                val tag = entity.saveWithFullMetadata(level.registryAccess())
                consumer.accept(tag)
                entity.loadWithComponents(tag, level.registryAccess())
                step("${type.simpleName} at ${at(pos)} loaded $tag")
            }
        }

        /**
         * The factory builds the entity in the scene's level.
         */
        override fun createEntity(factory: Function<Level, Entity>) = add(factory.apply(level))
        override fun createItemEntity(location: Vec3, motion: Vec3, stack: ItemStack) =
            add(ItemEntity(level, location.x, location.y, location.z, stack).apply { deltaMovement = motion })

        /**
         * Each entity gets a fresh link as its key; the map keeps insertion order, so its number
         * is its count at creation, starting at 1.
         */
        private fun add(entity: Entity) = ElementLink(EntityElement::class.java).also {
            entities[it] = entity
            step("entity #${entities.size} ${BuiltInRegistries.ENTITY_TYPE.getKey(entity.type).path}" +
                "${(entity as? ItemEntity)?.let { item -> " " + describe(item.item) } ?: ""} at ${at(entity.position())}")
        }

        /** An entity's changes; a run of them on one entity (an item carried along a line) shows as one step, from its first tick. */
        override fun modifyEntity(link: ElementLink<EntityElement>, entityCallBack: Consumer<Entity>) {
            // A link this scene did not make is ignored.
            val entity = entities[link] ?: return
            entityCallBack.accept(entity)
            // The number comes from the link's place in insertion order, the same number add
            // printed.
            val name = "entity #${entities.keys.indexOf(link) + 1}"
            val text = "$name at ${at(entity.position())}${if (entity.isRemoved) ", removed" else ""}"
            val last = steps.lastOrNull() as? String
            // If the last step is a string about this entity, it is stretched instead of a new one
            // added: "t20 entity #2 at …" becomes "t20..t25 entity #2 at …", and later "t20..t30
            // …", since the part before ".." keeps the first tick.
            if (last != null && last.substringAfter(' ').startsWith("$name at ")) steps[steps.lastIndex] = "${last.substringBefore(' ').substringBefore("..")}..t$tick $text"
            else step(text)
        }
    }

    /**
     * Finds the annotated plugin classes and formats stacks for the printed lines.
     */
    companion object {
        /** The mod's classes carrying [annotation], as the loader's scan data lists them (the classes folder walked). */
        private fun annotated(annotation: Class<out Annotation>): List<Class<*>> {
            // The root is the directory the classes load from, and dev/caltalin under it is
            // walked.
            val root = Path.of(Viewers::class.java.protectionDomain.codeSource.location.toURI())
            val mod = root.resolve("dev/caltalin")
            return Files.walk(mod).use { files ->
                files.filter { it.toString().endsWith(".class") && '$' !in it.fileName.toString() }.toList()
            }.map { root.relativize(it).joinToString(".").removeSuffix(".class") }.sorted()
                .map { Class.forName(it, false, Viewers::class.java.classLoader) }
                .filter { it.isAnnotationPresent(annotation) }
        }

        /**
         * Prints as "2 minecraft:stick".
         */
        private fun describe(stack: ItemStack) = "${stack.count} ${BuiltInRegistries.ITEM.getKey(stack.item)}"
        /**
         * The amount, then the item id of each stack the ingredient stands for, joined with "|".
         */
        private fun describe(ingredient: EmiIngredient) = "${ingredient.amount} " +
            ingredient.emiStacks.joinToString("|") { BuiltInRegistries.ITEM.getKey(it.itemStack.item).toString() }
    }
}
