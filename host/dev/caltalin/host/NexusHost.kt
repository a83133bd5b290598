/*
 * Drives the mod through a scripted Minecraft, one input line at a time. The companion's lazy
 * modBus constructs the mod and posts its registration and client start events once per JVM; start
 * then builds the server, the flat overworld, Dev with a client-side Player, and a second player,
 * Guest, and routes payloads and menu contents between them. Each run call sends a line through
 * act; a player action is followed by syncMenu and one server tick, and report then prints
 * whatever reached the player. The counters that report keeps only stay right if report runs after
 * every line, and after stop or crash every line returns false.
 */
package dev.caltalin.host

import com.mojang.blaze3d.pipeline.TextureTarget
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexBuffer
import dev.caltalin.infrastructure.block.IndustrialMachineBlockEntity
import dev.caltalin.presentation.block.IndustrialMachineRenderer
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.block.model.BakedQuad
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.client.renderer.texture.TextureAtlasSprite
import net.minecraft.client.resources.model.BakedModel
import net.minecraft.client.resources.model.ModelResourceLocation
import net.minecraft.util.RandomSource
import net.minecraft.world.item.ItemDisplayContext
import net.neoforged.neoforge.client.event.RenderLevelStageEvent
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions
import net.neoforged.neoforge.client.model.IQuadTransformer
import org.lwjgl.BufferUtils
import org.lwjgl.opengl.GL
import org.lwjgl.opengl.GLCapabilities
import org.lwjgl.system.FunctionProvider
import com.google.gson.JsonParser
import kotlin.math.pow
import com.mojang.authlib.GameProfile
import com.mojang.serialization.JsonOps
import com.mojang.serialization.Lifecycle
import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.domain.monitoring.MonitorTile
import dev.caltalin.domain.monitoring.MonitorWidget
import dev.caltalin.domain.signage.PanelAlignment
import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.domain.signage.PanelEditing
import dev.caltalin.domain.signage.PanelRun
import dev.caltalin.domain.signage.PanelStyle
import dev.caltalin.infrastructure.block.MonitorPanelBlockEntity
import dev.caltalin.infrastructure.creature.CreatureActionPayload
import dev.caltalin.infrastructure.creature.CreatureBrowsePayload
import dev.caltalin.infrastructure.creature.CreatureMenu
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.menu.MonitorEditorMenu
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.network.ControllerNamePayload
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.MonitorLayoutPayload
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.neoforge.CaltaLinMod
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import dev.caltalin.infrastructure.signage.InformationPanelMenu
import dev.caltalin.infrastructure.signage.PanelEditPayload
import dev.caltalin.infrastructure.solar.SolarGeneratorMenu
import dev.caltalin.presentation.client.CaltaLinClient
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusFonts
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.OptionalLong
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.sqrt
import mekanism.api.Action
import mekanism.api.MekanismAPI
import mekanism.api.chemical.ChemicalStack
import mekanism.common.capabilities.Capabilities as MekanismCapabilities
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.components.toasts.SystemToast
import net.minecraft.client.gui.screens.MenuScreens
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.multiplayer.MultiPlayerGameMode
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.resources.language.ClientLanguage
import net.minecraft.commands.CommandSource
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.Holder
import net.minecraft.core.MappedRegistry
import net.minecraft.core.NonNullList
import net.minecraft.core.Registry
import net.minecraft.core.RegistryAccess
import net.minecraft.core.component.DataComponentPatch
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.locale.Language
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.resources.RegistryOps
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ClientInformation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.network.ServerGamePacketListenerImpl
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.minecraft.tags.TagKey
import net.minecraft.world.Container
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.inventory.ContainerSynchronizer
import net.minecraft.world.inventory.MenuType
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.alchemy.Potions
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.item.crafting.RecipeHolder
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.RecipeType
import net.minecraft.world.level.Explosion
import net.minecraft.world.level.GameType
import net.minecraft.world.level.Level
import net.minecraft.world.level.biome.Biome
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.chunk.ChunkSource
import net.minecraft.world.level.dimension.DimensionType
import net.minecraft.world.level.levelgen.FlatLevelSource
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings
import net.minecraft.world.level.material.Fluids
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import net.neoforged.bus.api.BusBuilder
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModContainer
import net.neoforged.fml.ModList
import net.neoforged.fml.config.ConfigTracker
import net.neoforged.fml.config.ModConfig
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.CapabilityHooks
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.ModelEvent
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent
import net.neoforged.neoforge.client.event.RegisterShadersEvent
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.level.ExplosionEvent
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler
import net.neoforged.neoforge.network.PacketDistributor
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.registration.NetworkRegistry
import net.neoforged.neoforge.registries.NeoForgeRegistries
import net.neoforged.neoforge.registries.RegisterEvent
import net.neoforged.neoforge.server.ServerLifecycleHooks
import net.neoforged.neoforgespi.language.IModInfo
import org.apache.maven.artifact.versioning.DefaultArtifactVersion
import org.lwjgl.glfw.GLFW
import org.slf4j.LoggerFactory

/**
 * Plays Minecraft's part for the mod: NeoForge's loader, a server with a flat overworld, one logged-in player
 * and that player's client (menus built from the opening data, client-bound payloads). [run] acts out one input line.
 */
class NexusHost private constructor(
    val server: MinecraftServer,
    private val dev: ServerPlayer,
    private val client: Player,
    private val commands: Commands,
    private val out: PrintStream,
    private val screens: Boolean,
) {
    /** The player a line acts as: Dev, or for an `as` line the player it names. */
    var player: ServerPlayer = dev
        /**
         * Only the `as` branch of act reassigns this, and its finally block puts Dev back, so even
         * a line that throws while acting as another player leaves the next line acting as Dev.
         */
        private set
    /**
     * Derived from whichever player acts, so `tp`, `block`, `spawn` and the other position verbs
     * read and write that player's level.
     */
    val level: ServerLevel get() = player.serverLevel()
    /**
     * The server menu that syncMenu last mirrored to the client. It starts as the inventory menu,
     * so the first other menu the player opens counts as a change and is built on the client.
     */
    private var serverMenu: AbstractContainerMenu = player.inventoryMenu
    /**
     * Data slot values the client menu received through mirror, keyed by slot id. A sorted map
     * makes printMenu list them in id order, and syncMenu clears it whenever the client's menu is
     * rebuilt.
     */
    private val clientData = sortedMapOf<Int, Int>()
    /**
     * How many of the player's chat messages report has already printed; report prints the ones
     * past this index and then moves it to the list's size.
     */
    private var heard = 0
    /**
     * The same counter for the client Player's own messages.
     */
    private var clientHeard = 0
    /**
     * The count of system toasts already printed. It relies on new toasts being appended after the
     * old ones in the toast list.
     */
    private var toasts = 0
    /**
     * Compared by identity in printMenu, so a preview object is printed in full once; a new
     * preview payload is a new object and prints again.
     */
    private var shownPreview: CraftPreviewPayload? = null
    /**
     * The screen report last announced. A change of identity prints `[screen ...]` or `[screen
     * closed]` once.
     */
    private var shownScreen: Screen? = null
    private val minecraft = Minecraft.getInstance()
    /**
     * Recipe viewers for the `jei`, `emi` and `ponder` lines. They print to the same stream and
     * are closed in stop before the client logs out.
     */
    private val viewers = Viewers(out)

    /** The client's game mode: its menu clicks reach the server's open menu, as the click packets do. */
    private val gameMode = object : MultiPlayerGameMode() {
        // Screen clicks are applied to Dev's server menu, even during an `as` line, and only when
        // the id matches the menu Dev has open; a click on a stale container id does nothing.
        override fun handleInventoryMouseClick(containerId: Int, slotId: Int, mouseButton: Int, clickType: ClickType, player: Player) {
            if (dev.containerMenu.containerId == containerId) serverSide { it.clicked(slotId, mouseButton, clickType, dev) }
        }

        // Menu buttons pressed on a screen reach the server menu under the same container id
        // check, and go through serverSide, so the changes are broadcast back to the client.
        override fun handleInventoryButtonClick(containerId: Int, buttonId: Int) {
            if (dev.containerMenu.containerId == containerId) serverSide { it.clickMenuButton(dev, buttonId) }
        }
    }
    /**
     * Set once by stop or crash. From then on run ignores its input, and a second stop or crash
     * returns at once.
     */
    private var stopped = false

    /** Acts out one line as the player; false once the server has stopped. */
    fun run(input: String): Boolean {
        // {id} pastes the last id the chat showed, as the player types an id that a command listed.
        val line = input.replace("{id}", ID.findAll(player.receivedMessages.joinToString("\n") { it.string }).lastOrNull()?.value.orEmpty())
        // Splitting on runs of whitespace turns a blank line into the single word "", which the
        // next check treats as nothing to do.
        val words = line.trim().split(Regex("\\s+"))
        // Empty lines and any line after the server stopped produce no output. The return value
        // still says whether the caller should keep feeding lines.
        if (stopped || words[0].isEmpty()) return !stopped
        // A line whose first word starts with "#" is echoed as it stands, without the "> " prefix,
        // and neither acts nor ticks.
        if (words[0].startsWith("#")) return true.also { out.println(line) }
        // Echoes the line after {id} has been substituted, so the transcript shows the id that was
        // actually used.
        out.println("> $line")
        try {
            // syncMenu comes before the tick so that a menu opened by the action itself is built
            // on the client before the server ticks it.
            if (act(line.trim(), words)) {
                syncMenu()
                tick(1)
            }
        } catch (failure: Exception) {
            // A failure ends only this line: the message and its first four stack frames are
            // printed, the failed action gets no tick, and report still runs below.
            out.println("error: $failure")
            failure.stackTrace.take(4).forEach { out.println("    at $it") }
        }
        // Runs after failures too, so chat sent before an exception is still printed on this line.
        report()
        return !stopped
    }

    /** Runs a verb; true when it is a player action, which takes a server tick. */
    private fun act(line: String, words: List<String>): Boolean {
        // Reads word [index] as an integer, or the default when the word is missing. For example
        // `tick` gives int(1, 1) = 1 and `tick 5` gives 5, while a missing coordinate fails with
        // "missing number". A word that is not a number throws NumberFormatException, which run
        // reports.
        fun int(index: Int, default: Int? = null) = words.getOrNull(index)?.toInt() ?: default ?: error("missing number")
        // Words 1 to 3 give the cell, so every verb that uses pos expects `verb x y z`.
        fun pos() = BlockPos(int(1), int(2), int(3))
        // Word 4 names a Direction in any case, for example "north" becomes NORTH. It defaults to
        // UP, and a name that is not a direction throws IllegalArgumentException.
        fun face() = words.getOrNull(4)?.let { Direction.valueOf(it.uppercase()) } ?: Direction.UP
        // Each branch either prints or acts. Branches that find nothing to act on return false
        // early, so no tick follows; the rest fall through to the tick decision at the end.
        when (words[0]) {
            "help" -> out.println(HELP)
            "stop" -> stop()
            "crash" -> crash()
            "tick" -> tick(int(1, 1))
            "menu" -> printMenu()
            "inv" -> player.inventory.items.forEachIndexed { slot, stack ->
                if (!stack.isEmpty) out.println("  ${if (slot == player.inventory.selected) "*" else " "}$slot: ${describe(stack)}")
            }
            "give" -> {
                // Item ids go through ResourceLocation.parse, so a bare "stone" resolves in the
                // minecraft namespace.
                val item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(words[1]))
                    .orElseThrow { IllegalArgumentException("unknown item ${words[1]}") }
                // The count is word 2 with a default of 1, so `give minecraft:stone` gives one
                // item.
                val stack = ItemStack(item, int(2, 1))
                // Data components as /give takes them, here in their JSON form: {"minecraft:potion_contents":{...}}
                if ('{' in line) stack.applyComponents(DataComponentPatch.CODEC.parse(RegistryOps.create(JsonOps.INSTANCE,
                    server.registryAccess()), JsonParser.parseString(line.substring(line.indexOf('{')))).getOrThrow())
                // Inventory.add takes from the stack what fits, so anything still left in it
                // afterwards did not fit and is reported below.
                player.inventory.add(stack)
                // The leftover is neither dropped nor kept anywhere; it is only printed.
                if (!stack.isEmpty) out.println("no room for ${describe(stack)}")
            }
            "select" -> player.inventory.selected = int(1)
            "mode" -> player.setGameMode(GameType.valueOf(words[1].uppercase()))
            "sneak" -> player.isShiftKeyDown = words.getOrNull(1) != "off"
            "tp" -> player.teleportTo(level, int(1).toDouble(), int(2).toDouble(), int(3).toDouble(), player.yRot, player.xRot)
            "place", "use" -> out.println(
                if (words.size > 1) useOn(pos(), face())
                else player.gameMode.useItem(player, level, player.mainHandItem, InteractionHand.MAIN_HAND),
            )
            "break" -> {
                // Turning to the block centre first means break-time logic that reads the player's
                // view sees the same block.
                lookAt(Vec3.atCenterOf(pos()))
                // destroyBlock's boolean is printed directly as "broken" or "not broken".
                out.println(if (player.gameMode.destroyBlock(pos())) "broken" else "not broken")
            }
            "click", "shift" -> serverSide {
                // The mouse button defaults to 0 (left). `shift` sends QUICK_MOVE, and `click`
                // sends PICKUP with the given button.
                it.clicked(int(1), int(2, 0), if (words[0] == "shift") ClickType.QUICK_MOVE else ClickType.PICKUP, player)
            }
            "button" -> serverSide { out.println(it.clickMenuButton(player, int(1))) }
            "close" -> player.closeContainer()
            "pipe" -> out.println(pipe(pos(), face(), words.drop(5)))
            "chemical" -> out.println(chemical(pos(), face(), words.drop(5)))
            "heat" -> out.println(level.getCapability(MekanismCapabilities.HEAT, pos(), face())?.let { it.handleHeat(words[5].toDouble()); words[5] } ?: "no heat handler")
            "energy" -> out.println(energy(pos(), face(), words.drop(5)))
            "time" -> level.setDayTime(int(1).toLong())
            "reload" -> {
                // Recipes are re-read from the class path each time, so recipe files edited
                // between runs, and mod_loaded conditions, are applied again.
                val loaded = recipes(server)
                // The server's recipe set is replaced before the sync event, so listeners of that
                // event already see the new recipes.
                server.recipeManager.replaceRecipes(loaded)
                // The null player marks a sync to the whole player list, as a reload does.
                NeoForge.EVENT_BUS.post(OnDatapackSyncEvent(server.playerList, null))
                // Counts the recipes that survived the load conditions, not the files that were
                // found.
                out.println("${loaded.size} recipes loaded")
            }
            "act" -> terminalAction(words.drop(1), line.substringAfter(" text=", ""))
            "rename" -> (client.containerMenu as? NetworkControllerMenu)?.let {
                // Everything after the first space becomes the name, spaces included; `rename Main
                // Base` sends "Main Base".
                PacketDistributor.sendToServer(ControllerNamePayload(it.containerId, it.session, line.substringAfter(' ')))
            } ?: out.println("no controller panel open")
            "spawn" -> {
                // Entity ids resolve the same way as items, through ResourceLocation.parse.
                val type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(words[1]))
                    .orElseThrow { IllegalArgumentException("unknown entity ${words[1]}") }
                // EntityType.create returns null for types that cannot be made that way, and
                // checkNotNull turns that into a readable failure.
                val entity = checkNotNull(type.create(level)) { "${words[1]} cannot be spawned" }
                // The +0.5 centres the mob in the cell horizontally; y is the cell's bottom.
                entity.moveTo(int(2) + 0.5, int(3).toDouble(), int(4) + 0.5, 0f, 0f)
                // addFreshEntity can refuse, for example for a duplicate UUID. The printed
                // position is the one after moveTo.
                out.println(if (level.addFreshEntity(entity)) "spawned ${words[1]} at ${entity.position()}" else "not spawned")
            }
            "interact", "attack" -> {
                // Looks only inside the one-block box of the cell and leaves out the acting
                // player. When several entities overlap, the one closest to the cell's bottom
                // centre is chosen.
                val target = level.getEntitiesOfClass(Entity::class.java, AABB(pos())) { it !== player }
                    .minByOrNull { it.position().distanceToSqr(Vec3.atBottomCenterOf(pos())) }
                    ?: return false.also { out.println("no entity there") }
                // Facing the target matches the player's view to the entity it acts on.
                lookAt(target.position())
                // interactOn's result is printed; attack returns nothing, so its effects appear
                // only through chat or later queries.
                if (words[0] == "interact") out.println(player.interactOn(target, InteractionHand.MAIN_HAND)) else player.attack(target)
            }
            "entities" -> level.entityManager.entities.filter { it !== player }.forEach {
                // Each line gives the type id and exact position, with a note when the level's
                // creature animation attachment has that entity busy.
                out.println("  ${BuiltInRegistries.ENTITY_TYPE.getKey(it.type)} at ${it.position()}" +
                    if (level.getData(NexusAttachments.creatureAnimations).busy(it.uuid)) ", animating" else "")
            }
            "creature" -> creatureAction(words.drop(1), line.substringAfter(" text=", ""))
            "layout" -> (client.containerMenu as? MonitorEditorMenu)?.let { editor ->
                PacketDistributor.sendToServer(MonitorLayoutPayload(editor.containerId, editor.session, editor.revision, layout(words.drop(1))))
            } ?: out.println("no monitor editor open")
            "panel" -> (client.containerMenu as? InformationPanelMenu)?.let { editor ->
                // The library's search field asks for the network's items matching its text, with the stock of the document's items.
                if (words.getOrNull(1).orEmpty().startsWith("search=")) PacketDistributor.sendToServer(editor.request(0, line.substringAfter("search="),
                    editor.initial.runs().filterIsInstance<PanelRun.Item>().map { it.key }))
                else panelEdit(editor, line.substringAfter(' ', "").replace("\\n", "\n"))
            } ?: out.println("no information panel open")
            "queries" -> NexusExtensions.extensions.filterIsInstance<ExampleExtension>().single().ask(int(1), int(2), int(3))
            "as" -> {
                // Another logged-in player runs the rest of the line; it has no client, so only Dev sees menus and payloads.
                val other = server.playerList.getPlayerByName(words[1]) ?: return false.also { out.println("no player ${words[1]}") }
                // The other player's message count is taken before acting, so the finally block
                // below prints only what this line sent to it.
                val heard = other.receivedMessages.size
                // The other player's menu is remembered by identity, so the finally block can tell
                // whether the line opened or closed one.
                val menu = other.containerMenu
                // A limit of 3 keeps the rest of the line whole: `as Guest /nexus list all` gives
                // rest "/nexus list all".
                val rest = line.split(Regex("\\s+"), 3).getOrElse(2) { "" }
                // act and every helper it calls read player, so the inner line, including its
                // permission level in commandSource, runs as the other player.
                player = other
                try {
                    // The inner verb's own result decides whether run ticks, as if the line had
                    // been typed directly.
                    return act(rest, rest.split(Regex("\\s+")))
                } finally {
                    // Restored before printing, so nothing after this acts as the other player,
                    // even when the inner line threw.
                    player = dev
                    // Printed straight away, tagged with the player's name, because report only
                    // reads the acting player's messages and that is Dev again by then.
                    other.receivedMessages.drop(heard).forEach { out.println("[${other.gameProfile.name}] ${it.string}") }
                    // Another player has no client mirror, so a menu change is shown here only by
                    // its registry id, or as closed when it went back to the inventory menu.
                    if (other.containerMenu !== menu) out.println("[${other.gameProfile.name} menu " +
                        if (other.containerMenu === other.inventoryMenu) "closed]" else "opened: ${BuiltInRegistries.MENU.getKey(other.containerMenu.type)}]")
                }
            }
            "explode" -> {
                // As Level.explode: the blocks within the radius are picked, ExplosionEvent.Detonate lets listeners spare some,
                // and the rest are destroyed (block resistance and drops are not modelled).
                val center = pos()
                // The radius is word 4 with a default of 3.
                val radius = int(4, 3)
                // Every offset in the cube from -radius to +radius: for radius 3 that is 7 × 7 × 7
                // = 343 cells, before the sphere and air filter.
                val reach = (-radius..radius).flatMap { x -> (-radius..radius).flatMap { y -> (-radius..radius).map { z -> center.offset(x, y, z) } } }
                    .filter { it.distSqr(center) <= radius * radius && !level.getBlockState(it).isAir }
                // The explosion starts with the picked cells as the blocks to blow up; the
                // Detonate listeners may take some out of that list.
                val explosion = Explosion(level, null, center.x + 0.5, center.y + 0.5, center.z + 0.5, radius.toFloat(), reach)
                // An empty entity list is posted, so listeners can only spare blocks, not shield
                // entities.
                NeoForge.EVENT_BUS.post(ExplosionEvent.Detonate(level, explosion, emptyList()))
                // UPDATE_ALL notifies neighbours and clients, as a real block break does.
                explosion.toBlow.forEach { level.setBlock(it, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL) }
                // Spared cells are the picked cells the listeners removed, each printed with the
                // block still standing there.
                val spared = (reach - explosion.toBlow.toSet()).map { "${it.x} ${it.y} ${it.z} ${BuiltInRegistries.BLOCK.getKey(level.getBlockState(it).block)}" }
                // `destroyed 20, spared none` when no listener intervened.
                out.println("destroyed ${explosion.toBlow.size}, spared ${spared.joinToString().ifEmpty { "none" }}")
            }
            "container" -> (level.getBlockEntity(pos()) as? Container)?.let { container ->
                val filled = (0 until container.containerSize).filterNot { container.getItem(it).isEmpty }
                // Only non-empty slots are printed, with their slot numbers.
                filled.forEach { out.println("  slot $it: ${describe(container.getItem(it))}") }
                // A container with every slot empty prints "empty" rather than nothing.
                if (filled.isEmpty()) out.println("  empty")
            } ?: out.println("no container")
            "block" -> out.println("  ${level.getBlockState(pos())}")
            "drops" -> level.getEntitiesOfClass(ItemEntity::class.java, AABB(player.x - 32, player.y - 32, player.z - 32, player.x + 32, player.y + 32, player.z + 32))
                .forEach { out.println("  ${describe(it.item)} at ${it.blockPosition().let { at -> "${at.x} ${at.y} ${at.z}" }}" +
                    if (it.item.has(DataComponents.BLOCK_ENTITY_DATA)) ", with its block entity data" else "") }
            "tooltip" -> tooltip(player.mainHandItem)
            "screen" -> printScreen(words.getOrNull(1))
            "press" -> onScreen { screen ->
                val (x, y) = pointer(screen, words[1]) ?: return false
                // `right` picks button 1. Any other third word, `shift` included, clicks with
                // button 0.
                val button = if (words.getOrNull(2) == "right") 1 else 0
                // With `shift`, left shift is held through the press and the release, so screens
                // that check for shift see it on the click.
                holding(if (words.getOrNull(2) == "shift") GLFW.GLFW_KEY_LEFT_SHIFT else null) {
                    // mouseClicked's result is printed; the release is sent whatever the result,
                    // so dragging state does not linger on the screen.
                    out.println(if (screen.mouseClicked(x, y, button)) "pressed" else "not pressed")
                    screen.mouseReleased(x, y, button)
                }
            }
            "slot" -> onScreen { screen ->
                val container = screen as? AbstractContainerScreen<*> ?: return false.also { out.println("no menu screen open") }
                val slot = container.menu.slots.getOrNull(int(1)) ?: return false.also { out.println("no slot ${words[1]}") }
                // Slot x and y give the top-left of a 16-pixel slot relative to the screen's gui
                // origin, so +8 aims at its centre. Slot 0 at 8,18 under guiLeft 100 and guiTop 50
                // is clicked at 116,76.
                val (x, y) = container.guiLeft + slot.x + 8.0 to container.guiTop + slot.y + 8.0
                // The same button rule as `press`: only `right` selects button 1.
                val button = if (words.getOrNull(2) == "right") 1 else 0
                holding(if (words.getOrNull(2) == "shift") GLFW.GLFW_KEY_LEFT_SHIFT else null) {
                    // No result is printed here; the effect shows through the menu sync and
                    // report.
                    screen.mouseClicked(x, y, button)
                    screen.mouseReleased(x, y, button)
                }
            }
            "type" -> onScreen { screen -> line.substringAfter(' ', "").forEach { screen.charTyped(it, 0) } }
            "key" -> onScreen { screen ->
                val names = words[1].lowercase().split('+')
                // The last name is looked up in KEYS, or else, when it is one character, taken as
                // its upper-case code, since GLFW numbers letter keys by their ASCII capitals.
                // `ctrl+a` therefore presses key 65.
                val key = KEYS[names.last()] ?: names.last().singleOrNull()?.uppercaseChar()?.code ?: return false.also { out.println("unknown key ${words[1]}") }
                // Each name before the last is held down during the press: "ctrl" as left control,
                // any other name as left shift.
                val held = names.dropLast(1).map { if (it == "ctrl") GLFW.GLFW_KEY_LEFT_CONTROL else GLFW.GLFW_KEY_LEFT_SHIFT }
                // The modifier bits are built from the names separately, so `shift+tab` passes
                // GLFW_MOD_SHIFT both as a held key and as a flag.
                val modifiers = (if ("shift" in names) GLFW.GLFW_MOD_SHIFT else 0) or (if ("ctrl" in names) GLFW.GLFW_MOD_CONTROL else 0)
                // Added before keyPressed, so code that polls the window for held keys sees the
                // modifiers as well.
                minecraft.window.heldKeys += held
                try {
                    screen.keyPressed(key, 0, modifiers)
                } finally {
                    // Removed in finally, so a screen that throws does not leave a modifier stuck
                    // for later lines.
                    minecraft.window.heldKeys -= held.toSet()
                }
            }
            "scroll" -> onScreen { screen ->
                val (x, y) = pointer(screen, words[1]) ?: return false
                // The sign gives the direction and the size the count: `scroll #2 -3` sends three
                // events of -1.0 each.
                val notches = words[2].toInt()
                // One event per notch matches a wheel that reports each click separately.
                repeat(kotlin.math.abs(notches)) { screen.mouseScrolled(x, y, 0.0, Math.signum(notches.toDouble())) }
            }
            "resources" -> reloadResources()
            "jei" -> return viewers.jei(words.drop(1))
            "emi" -> viewers.emi(words.drop(1))
            "ponder" -> viewers.ponder(words.drop(1))
            "render" -> render(words.getOrNull(1) == "streamed")
            else -> if (line.startsWith("/")) {
                // The whole line is passed, slash included, with a source built for the acting
                // player.
                commands.performPrefixedCommand(commandSource(), line)
            } else {
                // Unknown verbs return false, so they take no tick.
                return false.also { out.println("unknown verb, try help") }
            }
        }
        // Verbs in this set only read or print, or run their own ticks, so no extra tick follows
        // them; `jei` returns its own answer above, and the branches that returned early never get
        // here.
        return words[0] !in setOf("help", "stop", "crash", "tick", "menu", "inv", "queries", "container", "entities", "block", "drops", "tooltip",
            "screen", "resources", "emi", "ponder", "render")
    }

    /** A right click on [face] of the cell at [pos], as ServerPlayerGameMode handles it; an empty cell takes the held block. */
    private fun useOn(pos: BlockPos, face: Direction): Any {
        // The hit point is the centre of the clicked face: for the cell 0,4,0 with face UP it is
        // 0.5, 5.0, 0.5.
        val hit = Vec3.atCenterOf(pos).add(face.stepX * 0.5, face.stepY * 0.5, face.stepZ * 0.5)
        // Facing the hit point first gives block placement the direction a player clicking there
        // would have.
        lookAt(hit)
        // The InteractionResult is returned, so the `place`/`use` line prints it.
        return player.gameMode.useItemOn(player, level, player.mainHandItem, InteractionHand.MAIN_HAND, BlockHitResult(hit, face, pos, false))
    }

    /** The player turns to what it clicks, so placements face it and commands that read its view see that block. */
    private fun lookAt(target: Vec3) {
        // Angles are measured from the eyes, not the feet, as a player's look direction is.
        val eye = player.eyePosition
        val (dx, dy, dz) = Triple(target.x - eye.x, target.y - eye.y, target.z - eye.z)
        // atan2(dz, dx) measures from +x, while yaw 0 faces +z, hence the -90°. A target straight
        // south (dx 0, dz 1) gives atan2 = 90° and yaw 0.
        player.yRot = Math.toDegrees(atan2(dz, dx)).toFloat() - 90f
        // Pitch is positive looking down, so a target below the eyes (negative dy) gives a
        // positive xRot.
        player.xRot = -Math.toDegrees(atan2(dy, sqrt(dx * dx + dz * dz))).toFloat()
    }

    /** The item's tooltip as the client shows it: its name, its hover text, then what ItemTooltipEvent's listeners add (the machine hint). */
    private fun tooltip(stack: ItemStack) {
        // An empty hand prints "nothing held" instead of an empty tooltip.
        if (stack.isEmpty) return out.println("nothing held")
        // Tooltip lines are printed as plain strings, so styling is lost while the text stays in
        // order.
        Screen.getTooltipFromItem(minecraft, stack).forEach { out.println("  ${it.string}") }
    }

    /**
     * One frame of Dev's client: the block entities within their renderers' view distance of Dev through the registered renderers
     * (the level stages around them posted), the industrial and solar items through their item renderers, and the baked models
     * the mod conformed; per renderer what it drew. [streamed] runs the frame with -Dnexus.renderBackend=streamed.
     */
    private fun render(streamed: Boolean) {
        // Set only for the frame; any code reading the property during the renderer calls below
        // sees "streamed".
        if (streamed) System.setProperty("nexus.renderBackend", "streamed")
        try {
            // Renderers come from the dispatcher that modBus filled with one renderer per
            // registered provider.
            val dispatcher = minecraft.blockEntityRenderDispatcher
            // Posted before the block entities, so AFTER_ENTITIES listeners draw before them.
            NeoForge.EVENT_BUS.post(RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES))
            // shr 4 floors, so block x -1 is chunk -1 and x 17 is chunk 1.
            val (chunkX, chunkZ) = player.blockPosition().x shr 4 to (player.blockPosition().z shr 4)
            // A 13 × 13 square of chunks around the player, of which only the chunks the level
            // already has contribute.
            val entities = (-6..6).flatMap { dx -> (-6..6).flatMap { dz ->
                if (level.hasChunk(chunkX + dx, chunkZ + dz)) level.getChunk(chunkX + dx, chunkZ + dz).blockEntities.values else emptyList()
            } }.sortedWith(compareBy({ it.blockPos.y }, { it.blockPos.z }, { it.blockPos.x }))
            for (entity in entities) {
                // Block entities without a registered renderer are skipped silently.
                val renderer = dispatcher.getRenderer(entity) ?: continue
                // The distance is compared squared: a view distance of 64 keeps block entities
                // whose centre lies closer than 4096 squared blocks, which is 64 blocks.
                if (Vec3.atCenterOf(entity.blockPos).distanceToSqr(player.position()) >= renderer.viewDistance.toDouble().pow(2)) continue
                // A fresh buffer source per block entity, so drew attributes each vertex to a
                // single renderer.
                val buffers = MultiBufferSource.BufferSource()
                // Poses are relative to the player's position, as the camera offset is in a real
                // frame.
                val poses = PoseStack().apply { translate(entity.blockPos.x - player.x, entity.blockPos.y - player.y, entity.blockPos.z - player.z) }
                // Partial tick 0, full brightness and overlay 0: the output depends only on the
                // block entity's state.
                renderer.render(entity, 0f, poses, buffers, LightTexture.FULL_BRIGHT, 0)
                // The cast assumes IndustrialMachineRenderer is registered only for
                // IndustrialMachineBlockEntity; for other renderers no animation is read.
                val animation = (renderer as? IndustrialMachineRenderer)?.animationState(entity as IndustrialMachineBlockEntity)
                drew("${renderer.javaClass.simpleName} ${BuiltInRegistries.BLOCK.getKey(entity.blockState.block).path} at " +
                    "${entity.blockPos.x} ${entity.blockPos.y} ${entity.blockPos.z}" + (animation?.let { ", animation ${if (it.moving) "at ${it.time}" else "still"}" } ?: ""), buffers)
            }
            // AFTER_BLOCK_ENTITIES listeners draw after all block entities; what they draw through
            // resident buffers is listed on its own below.
            NeoForge.EVENT_BUS.post(RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES))
            // takeDrawn is read here, so those draws are not credited to the first item renderer.
            VertexBuffer.takeDrawn().forEach { out.println("  after the block entities: $it") }
            // Items with client extensions, sorted by path so the output order is stable.
            for ((item, extensions) in itemExtensions.entries.sortedBy { BuiltInRegistries.ITEM.getKey(it.key).path }) {
                // Extensions without a custom item renderer are skipped.
                val renderer = extensions.customRenderer ?: continue
                val buffers = MultiBufferSource.BufferSource()
                // Each item is drawn as a fresh single-count stack in the GUI display context.
                renderer.renderByItem(ItemStack(item), ItemDisplayContext.GUI, PoseStack(), buffers, LightTexture.FULL_BRIGHT, 0)
                drew("${renderer.javaClass.simpleName} item ${BuiltInRegistries.ITEM.getKey(item).path}", buffers)
            }
            // For each baked model, the faces bakeModels made are compared with what the model
            // returns now, which shows whether a ModifyBakingResult listener replaced it.
            bakedModels.forEach { (key, model) ->
                out.println("  model ${key.id()}: ${model.javaClass.simpleName}, ${modelFaces[key]} faces baked, ${faces(model)} drawn")
            }
        } finally {
            // Cleared in finally even when the frame was not streamed or a renderer threw, so
            // later lines run without the property.
            System.clearProperty("nexus.renderBackend")
        }
    }

    /** What a renderer drew into [buffers] (vertices by render type, text) and through resident buffers, if anything; a texture drawn off-screen, its content. */
    private fun drew(what: String, buffers: MultiBufferSource.BufferSource) {
        // Vertex counts per render type come first, then resident buffer draws, then text.
        val parts = buffers.vertices().map { (type, count) -> "$count vertices $type" } +
            VertexBuffer.takeDrawn().map { "buffer $it" } + buffers.text().map { "text \"$it\"" }
        // A renderer that drew nothing prints no line.
        if (parts.isEmpty()) return
        out.println("  $what: ${parts.joinToString(", ")}")
        // Render type names are read as "<kind> <texture id>"; the part after the first space is
        // parsed, and names that do not parse are skipped.
        buffers.vertices().keys.mapNotNull { ResourceLocation.tryParse(it.substringAfter(' ')) }.forEach { id ->
            val texture = minecraft.textureManager.textures()[id] ?: return@forEach
            // Text drawn in runs (a glyph or word each) is joined; items stand between them.
            val content = TextureTarget.content(texture.id) ?: return@forEach
            // Content entries are either "text ..." runs, joined as written, or "item ..."
            // entries, shown in brackets.
            out.println("    texture $id: " + content.joinToString("") { if (it.startsWith("text ")) it.removePrefix("text ") else " [${it.removePrefix("item ")}] " })
        }
    }

    /** Runs [action] on the screen open on Dev's client (with -Dnexus.screens). */
    private inline fun onScreen(action: (Screen) -> Unit) {
        // onScreen is inline, so a `return false` in the action passed from act leaves act itself,
        // and that line takes no tick.
        action(minecraft.screen ?: return out.println("no screen open"))
    }

    /** The point x,y, or the centre of the visible widget named by its label as drawn (or the start of it) or by #index, as `screen` lists them. */
    private fun pointer(screen: Screen, name: String): Pair<Double, Double>? {
        // Two numbers joined by a comma are taken as a screen point: "120,40" gives 120.0, 40.0.
        Regex("(\\d+),(\\d+)").matchEntire(name)?.let { return it.groupValues[1].toDouble() to it.groupValues[2].toDouble() }
        // Only visible widgets are counted, so #indexes match the ones `screen` prints.
        val widgets = screen.children().filter { it.visible }
        // The order of lookup is #index, then an exact label with '_' read as a space, then a
        // label start. "3" without '#' is matched as a label, not an index, and "press Sort_by"
        // finds a widget labelled "Sort by name" by its start.
        val widget = name.removePrefix("#").toIntOrNull()?.takeIf { name.startsWith("#") }?.let(widgets::getOrNull)
            ?: listOf(name, name.replace('_', ' ')).firstNotNullOfOrNull { text -> widgets.firstOrNull { label(it).equals(text, ignoreCase = true) } }
            ?: listOf(name, name.replace('_', ' ')).firstNotNullOfOrNull { text -> widgets.firstOrNull { label(it).startsWith(text, ignoreCase = true) } }
            ?: return null.also { out.println("no widget $name") }
        // The widget's centre, in the same coordinates that mouseClicked expects.
        return widget.x + widget.width / 2.0 to widget.y + widget.height / 2.0
    }

    /**
     * The label as it is drawn, after translation and in visual order, as a plain string.
     */
    private fun label(widget: AbstractWidget) = Language.plain(widget.message.visualOrderText)

    /** Holds a key (shift) down while [action] runs, as the player holds it during a click. */
    private inline fun holding(key: Int?, action: () -> Unit) {
        // A null key holds nothing, so `holding(null)` simply runs the action.
        key?.let { minecraft.window.heldKeys += it }
        try {
            action()
        } finally {
            // Released in finally, so a throwing click does not leave shift held for later lines.
            key?.let { minecraft.window.heldKeys -= it }
        }
    }

    /**
     * Draws the open screen once (the pointer over the widget named, if any) and prints what it drew: its widgets (runs of
     * alike ones folded), then the text, items and tooltips in drawing order.
     */
    private fun printScreen(hover: String?) {
        // Without an open screen nothing is drawn.
        val screen = minecraft.screen ?: return out.println("no screen open")
        // With no widget named, the pointer sits at -1,-1, off every widget, so no tooltip is
        // drawn; when the named widget is not found, pointer has printed why and nothing is drawn.
        val (x, y) = hover?.let { pointer(screen, it) ?: return } ?: (-1.0 to -1.0)
        // A fresh buffer source, so graphics.drawn holds only this draw.
        val graphics = GuiGraphics(minecraft, MultiBufferSource.BufferSource())
        // The screen is drawn once at partial tick 0 before anything is printed, so the widgets'
        // state reflects the draw.
        screen.render(graphics, x.toInt(), y.toInt(), 0f)
        out.println("screen ${screen.javaClass.simpleName} \"${Language.plain(screen.title.visualOrderText)}\"")
        // Indexes are positions among visible widgets, the same numbering pointer uses for #n.
        val widgets = screen.children().filter { it.visible }.mapIndexed { index, widget ->
            val state = listOfNotNull(
                (widget as? EditBox)?.let { "value \"${it.value}\"" }, "focused".takeIf { widget.isFocused }, "inactive".takeIf { !widget.active },
                "selected".takeIf { (widget as? dev.caltalin.presentation.widget.NexusButton)?.selected == true },
            )
            // Each widget becomes its class, its label and any state flags; two widgets with the
            // same text fold together below.
            index to "${widget.javaClass.simpleName} \"${label(widget)}\"${state.joinToString("") { ", $it" }}"
        }
        // Runs of equal descriptions collapse: four identical empty buttons at #4 to #7 print as
        // one line "#4-#7 ...".
        var at = 0
        while (at < widgets.size) {
            // The run is at least 1, because the widget at `at` matches itself.
            val run = widgets.drop(at).takeWhile { it.second == widgets[at].second }.size
            out.println("  #${widgets[at].first}${if (run > 1) "-#${widgets[at + run - 1].first}" else ""} ${widgets[at].second}")
            at += run
        }
        // Rectangles and entries with blank text are left out; the rest print in drawing order.
        graphics.drawn.filter { it.kind != "rect" && it.text.isNotBlank() }.forEach { drawn ->
            // An image of a texture drawn off-screen: where it is and what was drawn into it.
            val content = if (drawn.kind != "image") null else minecraft.textureManager.textures()[ResourceLocation.tryParse(drawn.text.substringBefore(' '))]
                ?.let { TextureTarget.content(it.id) }
            // Outlines carry their position. Other kinds print their text alone unless they are
            // images of an off-screen texture with recorded content.
            if (content == null) out.println("  ${drawn.kind}: ${drawn.text}" + if (drawn.kind == "outline") " at ${drawn.x},${drawn.y}" else "")
            else out.println("  ${drawn.kind}: ${drawn.text} at ${drawn.x},${drawn.y}: " + content.joinToString("") { if (it.startsWith("text ")) it.removePrefix("text ") else " [${it.removePrefix("item ")}] " })
        }
    }

    /** The client's resources reloaded, as F3+T does: the language, then each reload listener (the mod's fonts and icons). */
    private fun reloadResources() {
        // The language is reloaded first, so listeners that read translations see the new one.
        loadLanguage(screens)
        // The same listeners modBus collected and first ran at start.
        reloadListeners.forEach { it.onResourceManagerReload(minecraft.resourceManager) }
        // Icon statistics and the font revision show whether the reload took effect.
        out.println("[resources reloaded] icons ${NexusIcons.statistics()}, font revision ${NexusFonts.revision}")
    }

    /** A pipe of another mod on [face] of the block at [pos]: `fill <mB> <fluid id>` or `drain <mB> [fluid id]` through the block's fluid handler. */
    private fun pipe(pos: BlockPos, face: Direction, words: List<String>): Any {
        // A block without a fluid handler on that face returns a message instead of failing.
        val handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, face) ?: return "no fluid handler"
        // The amount is in millibuckets: word 1 after `fill` or `drain`.
        val amount = words[1].toInt()
        // The fluid id is optional; when given it builds a FluidStack of that amount with no
        // components.
        val fluid = words.getOrNull(2)?.let {
            FluidStack(BuiltInRegistries.FLUID.wrapAsHolder(BuiltInRegistries.FLUID.get(ResourceLocation.parse(it))), amount, DataComponentPatch.EMPTY)
        }
        return when {
            // `fill` needs a fluid id, and without one checkNotNull throws. The handler returns
            // how much it accepted.
            words[0] == "fill" -> handler.fill(checkNotNull(fluid) { "fill needs a fluid id" }, IFluidHandler.FluidAction.EXECUTE)
            // A drain with a fluid named asks only for that fluid.
            fluid != null -> handler.drain(fluid, IFluidHandler.FluidAction.EXECUTE)
            else -> handler.drain(amount, IFluidHandler.FluidAction.EXECUTE)
        }
    }

    /** A Mekanism pipe on [face] of the block at [pos]: `fill <amount> <chemical id>` or `drain <amount>` through its chemical handler. */
    private fun chemical(pos: BlockPos, face: Direction, words: List<String>): Any {
        // The Mekanism chemical capability is looked up for this face; without one the line
        // reports it and stops.
        val handler = level.getCapability(MekanismCapabilities.CHEMICAL.block(), pos, face) ?: return "no chemical handler"
        // Amounts are longs, since Mekanism measures chemicals in long amounts.
        val amount = words[1].toLong()
        return if (words[0] == "fill") {
            // An unknown chemical id returns a message instead of throwing.
            val chemical = MekanismAPI.CHEMICAL_REGISTRY.getOptional(ResourceLocation.parse(words[2])).orElse(null) ?: return "unknown chemical ${words[2]}"
            // insertChemical returns the part it did not take, so amount minus that is what went
            // in: 1000 offered with 200 handed back prints 800.
            amount - handler.insertChemical(ChemicalStack(chemical, amount), Action.EXECUTE).amount
        } else {
            (0 until handler.chemicalTanks).map { handler.extractChemical(it, amount, Action.EXECUTE) }.filterNot { it.isEmpty }
                .joinToString { "${MekanismAPI.CHEMICAL_REGISTRY.getKey(it.chemical)} ${it.amount}" }
        }
    }

    /** A cable of another mod on [face] of the block at [pos]: `insert <FE>` or `extract <FE>` through the block's energy storage. */
    private fun energy(pos: BlockPos, face: Direction, words: List<String>): Any {
        // No energy storage on that face returns a message.
        val storage = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, face) ?: return "no energy storage"
        // The amount is in FE and must fit an Int.
        val amount = words[1].toInt()
        // false means the transfer is carried out; the amount actually moved is printed.
        return if (words[0] == "insert") storage.receiveEnergy(amount, false) else storage.extractEnergy(amount, false)
    }

    /** What the monitor editor saves: `<width>x<height>` and its tiles as `<WIDGET>@<x>,<y>[:<width>x<height>]`. */
    private fun layout(words: List<String>): MonitorLayout {
        // "2x1" splits on 'x' into [2, 1].
        fun size(text: String) = text.split('x').map(String::toInt)
        // Word 0 is the wall's size in tiles.
        val (width, height) = size(words[0])
        return MonitorLayout(width, height, words.drop(1).map { tile ->
            val (x, y) = tile.substringAfter('@').substringBefore(':').split(',').map(String::toInt)
            // A tile without ":<w>x<h>" defaults to 1x1. `layout 2x2 ENERGY@0,0 JOBS@0,1:2x1`
            // gives ENERGY at 0,0 of size 1x1 and JOBS at 0,1 of size 2x1.
            val (tileWidth, tileHeight) = size(tile.substringAfter(':', "1x1"))
            // The widget name is upper-cased before the enum lookup, so `energy@0,0` works as
            // well.
            MonitorTile(MonitorWidget.valueOf(tile.substringBefore('@').uppercase()), x, y, tileWidth, tileHeight)
        })
    }

    /**
     * What the panel editor saves: the text as typed (`%energy%` and the other data tokens, `\n` a line break), an item from
     * the library as `[item id]`, linked to the network's stock. Text over the editor's limit is refused there, as the screen does.
     */
    private fun panelEdit(editor: InformationPanelMenu, text: String) {
        // Items are keyed through the client level's registries, as the client-side editor would
        // key them.
        val codec = ItemResourceCodec(client.level().registryAccess())
        // Runs are collected in text order, typed text and items interleaved.
        val runs = mutableListOf<PanelRun>()
        // The end of the last item token: text from here up to the next token is typed text.
        var at = 0
        val document = try {
            // Empty stretches between adjacent tokens add no run.
            fun typed(value: String) { if (value.isNotEmpty()) runs += PanelEditing.parse(value, PanelStyle()) }
            // Each [id] splits the text. "Iron: [minecraft:iron_ingot]\n" gives the typed run
            // "Iron: ", an item run, and then the typed run "\n".
            Regex("\\[([a-z0-9_.:/-]+)]").findAll(text).forEach { item ->
                typed(text.substring(at, item.range.first))
                // Each item run is linked, so it shows the network's stock for that item.
                runs += PanelRun.Item(codec.key(ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item.groupValues[1])))), linked = true)
                // Moves past the closing bracket.
                at = item.range.last + 1
            }
            // Whatever follows the last token, or all the text when there is none.
            typed(text.substring(at))
            // Building the document is the step that can refuse the text with
            // IllegalArgumentException; the alignment is left.
            PanelEditing.document(runs, PanelAlignment.LEFT)
        } catch (failure: IllegalArgumentException) {
            // The refusal prints the length of the text as typed, item tokens counted in full,
            // against the document's character limit; nothing is sent.
            return out.println("refused by the editor: ${text.length} characters, at most ${PanelDocument.MAX_CHARACTERS}")
        }
        // The editor's revision goes with the edit, so the server can accept or refuse it;
        // printMenu shows the outcome.
        PacketDistributor.sendToServer(PanelEditPayload(editor.containerId, editor.session, editor.revision, document))
    }

    /** A block entity as the client holds it: the data of its update packet loaded into a client copy, which its renderer draws. */
    private fun drawn(pos: BlockPos): BlockEntity? = level.getBlockEntity(pos)?.let { entity ->
        entity.type.create(pos, entity.blockState)?.also { it.handleUpdateTag(entity.getUpdateTag(level.registryAccess()), level.registryAccess()) }
    }

    /** A click packet as the server handles it: only for the open menu, then its changes are sent. */
    private fun serverSide(click: (AbstractContainerMenu) -> Unit) {
        // The inventory menu counts as no menu open, as does a menu that is no longer valid for
        // the player.
        val menu = player.containerMenu
        if (menu === player.inventoryMenu || !menu.stillValid(player)) return out.println("no menu open")
        // The click acts on the server menu directly, as a click packet would.
        click(menu)
        // broadcastChanges pushes the slot, carried and data changes through the synchronizer that
        // mirror installed, so the client copy follows.
        menu.broadcastChanges()
    }

    /** What the terminal screen sends: `act <ACTION> [row=N] [qty=N] [text=...]`. */
    private fun terminalAction(words: List<String>, text: String) {
        // The client's menu is checked, since the payload carries the client's container and
        // session ids.
        val menu = client.containerMenu as? NexusTerminalMenu ?: return out.println("no terminal open")
        // The payload needs the view's revision, so nothing is sent before the first view arrives.
        val view = menu.view ?: return out.println("the terminal has no view yet")
        // Options are the later words containing '=': `act PREVIEW row=2 qty=64` gives row 2 and
        // quantity 64. A text= option is split at spaces here, so the full text is taken from the
        // line instead.
        val option = words.drop(1).filter { "=" in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        // The row defaults to 0, which also picks the row whose job or panel becomes the token.
        val row = option["row"]?.toInt() ?: 0
        // Action names are upper-cased, so `act preview` works; an unknown name throws
        // IllegalArgumentException.
        val action = TerminalAction.valueOf(words[0].uppercase())
        // The hardware page sends the server's hardware token, the module slot its module token; other pages the job or panel of the row.
        // CONFIRM sends the previewed plan's token, PLAN_PAGE the token of the streamed graph; the machine bay its
        // machine's id, the machine screen the id of the machine it shows.
        val machine = menu.device?.machines?.getOrNull(row)?.id
        // The first matching case picks the token. OPEN_MACHINE is kept out of the `_MACHINE`
        // case, so it falls through to the row's job or panel.
        val token = when {
            action.name.endsWith("_HARDWARE") || action.name.endsWith("_DRIVE") -> menu.device?.server?.token
            action.name.endsWith("_MODULE") -> menu.device?.module?.token
            action == TerminalAction.CONFIRM -> menu.preview?.token
            action == TerminalAction.PLAN_PAGE -> menu.preview?.stream
            action == TerminalAction.REMOVE_MACHINE || action == TerminalAction.QUICK_REMOVE_MACHINE -> machine
            // `&&` binds tighter than `||`, so MACHINE_SETTING takes this case on its own. The
            // shown machine's id wins, then on a local page the row's machine, otherwise the
            // panel's identity.
            action.name.endsWith("_MACHINE") && action != TerminalAction.OPEN_MACHINE || action == TerminalAction.MACHINE_SETTING ->
                menu.preview?.machine?.id ?: if (menu.localPage) machine else menu.displayedPanels[row]?.identity
            else -> menu.displayedRows[row]?.job ?: menu.displayedPanels[row]?.identity
        }
        // The strategy option is upper-cased and defaults to BALANCED.
        val strategy = option["strategy"]?.let { ProductionStrategy.valueOf(it.uppercase()) } ?: ProductionStrategy.BALANCED
        // The quantity defaults to 1. The text is empty unless the line has " text=".
        PacketDistributor.sendToServer(
            TerminalActionPayload(menu.containerId, menu.sessionId, view.revision, action, row, text, option["qty"]?.toInt() ?: 1, token, strategy),
        )
    }

    /** What the creature screen sends: `creature <0-8> [number] [text=...]`, a card click (3) the group of the view's row; `creature browse` from a terminal. */
    private fun creatureAction(words: List<String>, text: String) {
        // `creature browse` asks the terminal to open its creature view and needs no creature
        // menu.
        if (words.firstOrNull() == "browse") {
            val terminal = client.containerMenu as? NexusTerminalMenu ?: return out.println("no terminal open")
            return PacketDistributor.sendToServer(CreatureBrowsePayload(terminal.containerId, terminal.sessionId))
        }
        // All other creature actions need the creature menu open on the client.
        val menu = client.containerMenu as? CreatureMenu ?: return out.println("no creature menu open")
        // The action number is word 0 and must be an integer.
        val action = words[0].toInt()
        val number = words.getOrNull(1)?.toIntOrNull() ?: 0
        // Action 3 sends the group string of the view's row n, where list type 10 is a list of
        // compound tags. A row number out of range prints and sends nothing.
        val group = if (action == 3) (menu.view.getList("rows", 10).getOrNull(number) as? CompoundTag)?.getString("group")
            ?: return out.println("no row $number") else text
        // For action 3 the number is replaced by 0 and the group travels as text; other actions
        // send the number and the text= value.
        PacketDistributor.sendToServer(CreatureActionPayload(menu.containerId, menu.session, action, if (action == 3) 0 else number, group))
    }

    /**
     * Messages go to whichever player is acting now, so command feedback lands in that player's
     * chat and report or the `as` branch prints it.
     */
    private fun commandSource() = CommandSourceStack(
        object : CommandSource {
            // Command output goes to the acting player as system messages.
            override fun sendSystemMessage(message: Component) = player.sendSystemMessage(message)
            // Both success and failure feedback are accepted, so every result shows up in chat.
            override fun acceptsSuccess() = true
            override fun acceptsFailure() = true
        },
        level, if (player === dev) 4 else 0, server, player,
    )

    /**
     * Each tick is followed by a menu sync, so a menu the server opens during a tick reaches the
     * client before the next tick.
     */
    private fun tick(count: Int) = repeat(count) {
        // The tick predicate returns true, so no tick is cut short for time.
        server.tickServer { true }
        syncMenu()
        // Screens tick only with -Dnexus.screens=true, one screen tick per server tick.
        if (screens) minecraft.screen?.tick()
    }

    /** The client follows the server's open menu: built through its type's factory from the written data. */
    private fun syncMenu() {
        // The acting player's menu is followed; during an `as` line that is the other player's,
        // which has no client.
        val menu = player.containerMenu
        // The same menu object means nothing changed, so nothing is printed.
        if (menu === serverMenu) return
        serverMenu = menu
        // Cleared before mirror runs, so the map holds only values sent for the new menu.
        clientData.clear()
        // A return to the inventory menu closes the client's menu and its screen.
        if (menu === player.inventoryMenu) {
            client.containerMenu = client.inventoryMenu
            minecraft.setScreen(null)
            return out.println("[menu closed]")
        }
        // The client copy is made by the menu type's own factory from the data the server wrote
        // when opening, as a client gets it from the open-screen packet.
        val view = menu.type.create(menu.containerId, client.inventory, player.openedMenuData())
        client.containerMenu = view
        // The synchronizer is installed on the server menu, so its next broadcast sends the full
        // contents and every data value to the view and records them in clientData.
        mirror(menu, view) { id, value -> clientData[id] = value }
        out.println("[menu opened: ${BuiltInRegistries.MENU.getKey(menu.type)}]")
        // The client opens the screen registered for the menu's type (RegisterMenuScreensEvent) and inits it.
        @Suppress("UNCHECKED_CAST") val type = view.type as MenuType<AbstractContainerMenu>
        // A screen opens only when one is registered for this menu type, and it gets the title the
        // server opened the menu with.
        if (screens) MenuScreens.getScreenFactory(type, minecraft, view.containerId, player.openedMenuTitle())
            .ifPresent { minecraft.setScreen(it.create(view, client.inventory, player.openedMenuTitle())) }
    }

    /** Prints what reached the player since the last line: chat, client messages, toasts and a disconnection. */
    private fun report() {
        // Messages past the last printed index, then the index moves to the end of the list.
        player.receivedMessages.drop(heard).forEach { out.println("[chat] ${it.string}") }
        heard = player.receivedMessages.size
        // Messages sent to the client Player itself, rather than to the server player.
        client.receivedMessages.drop(clientHeard).forEach { out.println("[client] ${it.string}") }
        clientHeard = client.receivedMessages.size
        // Only SystemToasts are counted and printed.
        val shown = Minecraft.getInstance().toasts.toasts.filterIsInstance<SystemToast>()
        shown.drop(toasts).forEach { out.println("[toast] ${it.title.string}: ${it.message.string}") }
        toasts = shown.size
        // Compared by identity, so reopening the same screen object is not printed again.
        if (minecraft.screen !== shownScreen) {
            shownScreen = minecraft.screen
            out.println(shownScreen?.let { "[screen ${it.javaClass.simpleName}]" } ?: "[screen closed]")
        }
        // A disconnected owner leaves the integrated server, which then stops.
        player.connection.disconnectReason?.takeIf { !stopped }?.let {
            // The reason is printed once, then the host stops as the integrated server would.
            out.println("[disconnected] ${it.string}")
            stop()
        }
    }

    private fun printMenu() {
        // The client's menu is printed, so this is what the client received rather than the
        // server's state.
        val menu = client.containerMenu
        if (menu === client.inventoryMenu) return out.println("no menu open")
        // Data slots are listed as the sorted map of what the client received.
        out.println("${BuiltInRegistries.MENU.getKey(menu.type)} #${menu.containerId}, data $clientData")
        // Only occupied slots are printed, by slot index.
        menu.slots.forEachIndexed { index, slot -> if (slot.hasItem()) out.println("  slot $index: ${describe(slot.item)}") }
        // The carried stack is the client's copy, set by sendCarriedChange.
        if (!menu.carried.isEmpty) out.println("  carried: ${describe(menu.carried)}")
        if (menu is NetworkControllerMenu) out.println("  network ${menu.displayName().string}, rename ${menu.status ?: "-"}")
        if (menu is TransferPortMenu) out.println(
            "  port ${menu.kind} ${if (menu.enabled) "enabled" else "disabled"}, ${if (menu.excluding) "excluding" else "including"}, " +
                "status ${menu.status}, redstone ${menu.redstoneMode}${if (menu.redstonePowered) " powered" else ""}, " +
                "${if (menu.active) "active" else "inactive"}, filters ${menu.filterKeys.filterNotNull().joinToString { it.id }.ifEmpty { "none" }}",
        )
        if (menu is SolarGeneratorMenu) out.println(
            "  ${menu.tier.id} ${menu.status}, stored ${menu.stored}/${menu.tier.capacity}, generation ${menu.generation} FE/t " +
                "(sunlight ${menu.solarProduction}, astral ${menu.astralProduction}), deployed ${menu.deployment}, efficiency ${menu.efficiency}%",
        )
        if (menu is CreatureMenu) menu.view.let { view ->
            val opener = when {
                view.getBoolean("device") -> "device ${if (view.getBoolean("enabled")) "enabled" else "disabled"}, radius ${view.getInt("radius")}" +
                    if (view.getBoolean("show")) ", area shown" else ""
                view.getBoolean("tablet") -> "tablet"
                else -> "browser"
            }
            out.println("  creatures ${if (view.getBoolean("online")) "online" else "offline"}, $opener, " +
                "${if (view.getBoolean("capture")) "capture" else "release"}, groups ${view.getInt("total")}, offset ${view.getInt("offset")}")
            view.getList("rows", 10).forEachIndexed { index, row ->
                row as CompoundTag
                out.println("  row $index: ${row.getString("type")} x${row.getLong("count")}" +
                    (if (row.contains("health")) ", health ${row.getFloat("health")}" else "") +
                    if (row.getString("group") == view.getString("selected")) ", selected" else "")
            }
        }
        // The editor menus' status indexes this list: 0 nothing saved yet, 1 accepted, 2 refused.
        val saved = listOf("-", "accepted", "refused")
        // The wall is rebuilt from its update tag in a new block entity, so it shows what a client
        // would draw after the update packet rather than the server's object.
        if (menu is MonitorEditorMenu) (drawn(menu.root) as? MonitorPanelBlockEntity)?.let { wall ->
            out.println("  monitor wall ${menu.initial.width}x${menu.initial.height} at ${menu.root.x} ${menu.root.y} ${menu.root.z}, revision ${menu.revision}, " +
                "layout ${saved[menu.status]}; drawn ${wall.wall.width}x${wall.wall.height}, revision ${wall.layoutRevision}: " +
                wall.visibleLayout().tiles.joinToString { "${it.kind}@${it.x},${it.y}:${it.width}x${it.height}" })
            // The wall's frame holds the network figures the monitor draws.
            val frame = wall.frame
            out.println("  frame ${frame.status}, stored ${frame.stored}/${frame.storageCapacity}, memory ${frame.memory}/${frame.memoryCapacity}, " +
                "energy ${frame.energy}/${frame.energyCapacity}, power ${frame.consumption}/${frame.supply}, " +
                "servers ${frame.poweredServers}/${frame.servers}, machines ${frame.machines}, jobs ${frame.activeJobs}")
            // Progress is printed against 1000.
            frame.jobs.forEach { out.println("    job ${describe(it.item)} ${it.amount} ${it.state} ${it.progress}/1000") }
            // Each diagnostic shows used against capacity, and waiting only when it is above zero.
            out.println("    diagnostics ${frame.diagnostics.joinToString { "${it.kind} ${it.used}/${it.capacity}" + if (it.waiting > 0) " waiting ${it.waiting}" else "" }}")
        }
        // The wall's root panel draws the whole wall.
        if (menu is InformationPanelMenu) (drawn(menu.position) as? InformationPanelBlockEntity)?.let { drawn(it.wall.root) as? InformationPanelBlockEntity }?.let { panel ->
            fun text(runs: List<PanelRun>) = runs.joinToString("", transform = PanelEditing::plain).replace("\n", "\\n")
            // The editor's initial document, with line breaks escaped so it stays on one line.
            out.println("  panel wall ${menu.wallWidth}x${menu.wallHeight}, revision ${menu.revision}, edit ${saved[menu.status]}, \"${text(menu.initial.runs())}\"")
            // The library's total and its first entries, then the readings the editor got.
            out.println("  library ${menu.libraryTotal} items: ${menu.library.joinToString { "${it.first.id} ${it.second}" }}; readings " +
                "${menu.readings.name.string}, energy ${menu.readings.energy}, jobs ${menu.readings.jobs}, stock ${menu.readings.quantities}")
            // What the root panel draws: its document, its readings and its power state, as
            // rebuilt from its update tag.
            out.println("  drawn ${panel.wall.width}x${panel.wall.height} revision ${panel.revision} ${if (panel.powered) "powered" else "unpowered"}, " +
                "\"${text(panel.document.runs())}\", ${panel.readings.name.string}, energy ${panel.readings.energy}, " +
                "jobs ${panel.readings.jobs}, stock ${panel.readings.quantities}")
        }
        // Everything below concerns the terminal menu only.
        if (menu !is NexusTerminalMenu) return
        // A terminal without a view yet prints only that.
        val view = menu.view ?: return out.println("  no view yet")
        out.println(
            "  ${view.mode} ${view.status}, used ${view.used}/${view.capacity}, cores ${view.cores}, jobs ${view.activeJobs}, " +
                "query \"${view.query}\", sort ${view.sort}, filter ${view.filter}, grid rows ${view.totalRows}" +
                (if (view.error.isEmpty()) "" else ", error ${view.error}"),
        )
        // Rows and panels are sorted by their index, since the maps come in no set order.
        menu.displayedRows.values.sortedBy { it.index }.forEach {
            out.println("  row ${it.index}: ${it.name.string} ${it.amount}${it.unit}" +
                if (it.jobState.isEmpty()) "" else " ${it.jobState} ${it.completed}/${it.total} job ${it.job}")
        }
        menu.displayedPanels.values.sortedBy { it.index }.forEach {
            out.println("  panel ${it.index}: ${it.title.string} | ${it.summary.string}")
        }
        // Each technology stage lists its machines and modules, marking those missing, and its
        // hardware.
        view.technology.forEach { stage ->
            out.println("  stage ${stage.generation} ${if (stage.available) "ready" else "not ready"}, compute ${stage.availableCompute}/${stage.minimumCompute}, " +
                "machines ${stage.machines.joinToString { "${BuiltInRegistries.ITEM.getKey(it.item.item).path}${if (it.available) "" else " missing"}" }}, " +
                "modules ${stage.modules.joinToString { "${BuiltInRegistries.ITEM.getKey(it.item.item).path}${if (it.available) "" else " missing"}" }.ifEmpty { "none" }}, " +
                "hardware ${stage.hardware.joinToString { BuiltInRegistries.ITEM.getKey(it.item).path }}")
        }
        // A preview is shown once, as the screen takes it.
        menu.preview?.takeIf { it !== shownPreview }?.let { preview ->
            shownPreview = preview
            // A plan token means CONFIRM can be sent. Part numbers print from 1: part 0 of 3 shows
            // as "part 1/3".
            out.println("  preview${if (preview.token != null) " (plan ready)" else ""}${preview.suggestedQuantity?.let { " suggested $it" } ?: ""}" +
                (if (preview.parts > 1) " part ${preview.part + 1}/${preview.parts}" else ""))
            // The preview's text lines are printed one by one, in order.
            preview.lines.forEach { out.println("    ${it.string}") }
            // The graph summary gives its step count, ticks and energy.
            preview.graph?.let { graph -> out.println("    graph ${graph.nodes.size} steps, ${graph.ticks} ticks, ${graph.energy} FE") }
            // A job preview shows its state, progress against the requested amount, its priority
            // and how many jobs are ahead of it.
            preview.job?.let { job -> out.println("    job ${job.state}, produced ${job.produced}/${job.request.amount}, priority ${job.priority}, ahead ${job.ahead}") }
            preview.machine?.let { machine ->
                out.println("    machine ${machine.type}: ${machine.status.string}, ${machine.recipes} recipes, ${machine.execution.string}")
                // Each upgrade shows how many are installed against its limit.
                machine.equipment.forEach { out.println("    upgrade ${BuiltInRegistries.ITEM.getKey(it.item.item)} ${it.installed}/${it.limit}") }
                machine.settings.forEach { setting ->
                    out.println("    setting ${setting.id} ${setting.selected} of ${setting.values.joinToString("|") { it.first }}${if (setting.editable) "" else ", locked"}")
                }
            }
        }
        // Device details appear only when the terminal was opened on a device.
        menu.device?.let {
            out.println("  device ${it.role} ${if (it.available) "available" else "unavailable"}, stored ${it.stored}/${it.capacity}, energy ${it.energy}/${it.energyCapacity}")
            if (it.interfaceMode.isNotEmpty()) out.println("  interface mode ${it.interfaceMode}")
            it.server?.let { server ->
                out.println("  server ${server.status}, power ${server.power}/${server.supply}, memory ${server.memoryUsed}/${server.memory}, " +
                    "hardware ${server.items.filterNot(ItemStack::isEmpty).joinToString { stack -> describe(stack) }}")
            }
            // Machines are listed with a busy mark, and the current operation is appended when
            // there is one.
            if (it.machines.isNotEmpty()) out.println("  machines ${it.machines.joinToString { machine -> describe(machine.item) + if (machine.busy) " busy" else "" }}" +
                (it.operation?.let { operation -> ", making ${describe(operation.output)} ${operation.ticks}/${operation.duration} ${operation.state}" } ?: ""))
            it.module?.let { module ->
                out.println("  module ${if (module.installed.isEmpty) "none" else describe(module.installed)}, expects ${describe(module.expected)}${if (module.busy) ", busy" else ""}")
            }
            // The wireless card's range, its connection, and the anchor and dimension it is paired
            // to.
            it.wireless?.let { card -> out.println("  wireless ${card.range} ${if (card.connected) "connected" else "offline"}, paired to ${card.anchor} in ${card.dimension}") }
        }
        // Energy figures, then the diagnostic kinds space-separated; joinToString writes the ",
        // diagnostics " prefix even when the list is empty.
        out.println("  energy ${menu.energy.stored}/${menu.energy.capacity}, in ${menu.energy.incoming}, used ${menu.energy.consumed}" +
            menu.diagnostics.joinToString(" ", ", diagnostics ") { it.kind.name })
    }

    /** Saves the world data and stops the server. */
    fun stop() {
        // A second stop, such as main's call after a `stop` line, does nothing.
        if (stopped) return
        stopped = true
        // The client leaves the world first: its screen closes and the mod releases its GPU resources (icon atlas pages).
        minecraft.setScreen(null)
        // Recipe viewers close before the client logs out.
        viewers.close()
        // Textures are counted before logout so the line below shows how many were released.
        val textures = minecraft.textureManager.textures().size
        // Logout comes before the server closes, as a client leaves before its integrated server
        // shuts down.
        NeoForge.EVENT_BUS.post(ClientPlayerNetworkEvent.LoggingOut())
        // Printed only when there were textures, as "before -> after".
        if (textures > 0) out.println("[logged out] textures $textures -> ${minecraft.textureManager.textures().size}")
        // Closing the server ends the world; by the doc comment above, this is where its data is
        // saved.
        server.close()
        // Tells NeoForge's lifecycle hooks the server is gone.
        ServerLifecycleHooks.handleServerStopped(server)
        out.println("[server stopped]")
    }

    /** Ends the run as a killed server: nothing more is saved, what the run already wrote to disk stays. */
    fun crash() {
        // Only the flag is set: no logout, no server.close and no stop hooks. Because of the flag,
        // main's later stop returns at once.
        if (stopped) return
        stopped = true
        out.println("[server killed]")
    }

    /**
     * The companion holds what lives once per JVM: the loaded mod bus, client registrations, baked
     * models and the helpers that start a host.
     */
    companion object {
        /**
         * Printed by `help`; trimIndent removes the shared indentation.
         */
        private val HELP = """
            /<command>               run a command as the player (op level 4)
            {id}                     in any line, the last id the chat showed, e.g. one /nexus detacheddrives listed
            give <item id> [count] [components JSON]   put items into the inventory
            select <0-8>             select a hotbar slot
            mode <survival|creative> set the player's game mode
            sneak [on|off]           hold or release sneak (shift), e.g. to take a wireless card out of a socket with an empty hand
            tp <x y z>               move the player to x y z, e.g. to reach a node far from the network
            place <x y z> [face]     place the held block into the empty cell x y z (face clicked, default up)
            use [<x y z> [face]]     right-click the block at x y z with the held item, or use it in the air
            break <x y z>            break the block as the player
            tick [n]                 run n server ticks (each action line also runs one)
            inv                      print the inventory (* selected)
            menu                     print the open menu as the client sees it (a monitor or information panel with what its wall draws)
            click <slot> [button]    click a menu slot (0 left, 1 right)
            shift <slot>             shift-click (quick move) a menu slot
            button <id>              press a menu button
            close                    close the menu
            pipe <x y z> <face> fill|drain <mB> [fluid id]   a pipe on that face fills or drains the block's fluid handler
            chemical <x y z> <face> fill|drain <amount> [chemical id]   a Mekanism pipe fills or drains the block's chemical handler
            heat <x y z> <face> <amount>   a Mekanism heater hands heat to the block's heat handler
            energy <x y z> <face> insert|extract <FE>   a cable on that face inserts into or extracts from the block's energy storage
            time <ticks>             set the day time, as /time set does (0 sunrise, 6000 noon, 13000 night)
            act <ACTION> [row=N] [qty=N] [text=...] [strategy=...]   send a terminal action (SEARCH, SORT, PREVIEW, CONFIRM, ...)
            rename <name>            rename the network in the open controller panel
            layout <w>x<h> <WIDGET>@<x>,<y>[:<w>x<h>] ...   save a layout in the open monitor editor, e.g. layout 2x2 ENERGY@0,0 JOBS@0,1:2x1
            panel <text>             save the text in the open information panel editor: %network%, %energy%, ... data, [item id] its stock, \n a line break
            panel search=<text>      search the information panel editor's library of network items
            reload                   reload the data packs' recipes, as /reload does
            spawn <entity id> <x y z>   spawn a mob (minecraft:chicken, minecraft:ender_dragon, ...) standing in the cell x y z
            interact <x y z>         right-click the entity in the cell x y z with the held item, e.g. a creature tablet capturing it
            attack <x y z>           left-click the entity in the cell x y z (a creature tablet opens its creature menu instead)
            entities                 print the entities in the level but the player (animating: in a capture or release)
            creature <0-8> [n] [text=...]   send a creature menu action as its screen does: 0 enable n, 1 radius n, 2 show area n,
                                     3 select the group of row n, 4 tablet mode n (0 capture, 1 release), 5 page offset n,
                                     6 search text, 7 back to the terminal, 8 grouping code n; creature browse opens a terminal's creatures
            queries <x y z>          the example extension asks its queries for the network at x y z, its resources and jobs
            container <x y z>        print the items in the container at x y z (chest, barrel, hopper, furnace)
            as <name> <line>         run the line as another logged-in player: Guest, not an op, without a client of its own
            explode <x y z> [radius] an explosion at x y z, as Level.explode: blocks within the radius (default 3) are destroyed
                                     unless ExplosionEvent.Detonate spares them
            block <x y z>            print the block state at x y z
            drops                    print the items lying on the ground within 32 blocks
            tooltip                  print the held item's tooltip (its hover text and machine hint)
            With -Dnexus.screens=true Dev's client opens each menu's screen and ticks it; these lines work the open screen:
            screen [<label>|#<n>]    draw the screen once and print its widgets (#index, label, state) and what it drew;
                                     with a widget named, the pointer hovers it (its tooltip is drawn)
            press <label>|#<n>|<x>,<y> [right|shift]   click the widget (label as drawn, _ for a space, or its start) or the point
            slot <n> [right|shift]   click the menu slot n on the screen
            type <text>              type the text into the focused field
            key [ctrl+|shift+]<name> press a key: enter, escape, tab, backspace, up, down, pageup, pagedown, home, end, a letter
            scroll <label>|#<n> <notches>  turn the wheel over the widget, one event a notch (positive: up)
            resources                reload the client's resources, as F3+T does (language, the mod's fonts and icons)
            jei                      JEI loads: finds the mod's @JeiPlugin class, calls its registration, prints the categories and recipes
            jei show <recipe id>     the recipe as JEI shows it: its slots, what its category draws (IndustrialRecipeView), its tooltips
            jei search [text]        type into JEI's search field (the terminal follows with Sync JEI on); without text print it
            jei drop <item id>|fluid:<id> [n]   drag an ingredient from JEI onto the open screen's nth target (a port's filter slot)
            emi                      EMI loads: finds the mod's @EmiEntrypoint class, calls register, prints categories and recipes
            emi show <recipe id>     the recipe's EMI widgets: slots, tooltip areas, what its drawable draws
            ponder [<item id> [n]]   Ponder registers the plugins the client setup added (scenes, tags, shared text); with an
                                     item, plays the item's nth scene (default 1) and prints its steps at their ticks
            render [streamed]        draw one frame: the block entities near Dev through their renderers, the industrial and solar
                                     items through theirs, and the conformed block models; print what each drew (streamed: with
                                     -Dnexus.renderBackend=streamed)
            stop                     save and stop (also at end of input)
            crash                    end without saving, as a killed server: the next run on the world recovers
        """.trimIndent()

        /** The integrated mods' stand-in entry classes by mod id, constructed on the mod bus as the loader constructs a present mod. */
        private val standInMods = mapOf(
            "modern_industrialization" to "aztech.modern_industrialization.ModernIndustrialization",
            "ars_nouveau" to "com.hollingsworth.arsnouveau.ArsNouveau",
            "mysticalagriculture" to "com.blakebr0.mysticalagriculture.MysticalAgriculture",
            "productivebees" to "cy.jdkdigital.productivebees.ProductiveBees",
            "pneumaticcraft" to "me.desht.pneumaticcraft.PneumaticCraftRepressurized",
            "industrialforegoing" to "com.buuz135.industrial.IndustrialForegoing",
            "enderio" to "com.enderio.enderio.EnderIO",
            "hostilenetworks" to "dev.shadowsoffire.hostilenetworks.HostileNetworks",
            "mekanism" to "mekanism.common.Mekanism",
        )

        /** NeoForge's loader part, once per JVM: the mod constructed and every registration event posted. */
        private val modBus: IEventBus by lazy {
            // Minecraft's bootstrap: vanilla entries register as their classes load.
            listOf(Blocks.AIR, Items.AIR, Fluids.EMPTY, EntityType.PLAYER, BlockEntityType.CHEST, RecipeType.CRAFTING,
                RecipeSerializer.SHAPED_RECIPE, Potions.WATER, DataComponents.CUSTOM_DATA, NeoForgeRegistries.ATTACHMENT_TYPES)
            // A single bus gets every mod's listeners and every registration event below.
            val bus = BusBuilder.builder().build()
            // The mod's own container, under the mod's id.
            val container = ModContainer(object : IModInfo {
                override fun getModId() = CaltaLinMod.ID
                override fun getDisplayName() = "Nexus Storage"
                override fun getVersion() = DefaultArtifactVersion("1.0.0")
            })
            // -Dnexus.mods=mekanism@10.7.19,...: the integrated mods' stand-ins loaded as those mods at those versions.
            val mods = System.getProperty("nexus.mods", "").split(',').filter { it.isNotBlank() }.map { mod ->
                val (id, version) = mod.trim().split('@', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                // Each `id@version` entry becomes a container; an entry without '@' gets an empty
                // version.
                ModContainer(object : IModInfo {
                    override fun getModId() = id
                    override fun getDisplayName() = id
                    override fun getVersion() = DefaultArtifactVersion(version)
                })
            }
            // Recipe conditions and isLoaded checks answer from this list, so listed mods count as
            // present.
            ModList.get().setLoadedMods(listOf(container) + mods)
            // Listed mods with a known entry class are constructed on the bus before the mod, so
            // their listeners are added first. Listed mods without an entry class are only present
            // in the list.
            mods.forEach { mod -> standInMods[mod.modId]?.let { Class.forName(it).getConstructor(IEventBus::class.java).newInstance(bus) } }
            // The mod's constructor adds its listeners to the bus; none of the events below are
            // posted before this.
            CaltaLinMod(bus, container)
            // Dev's physical client: the client @Mod (dist = CLIENT) is constructed beside the common one.
            // There is no GL context: the client's GL capabilities are those of no version (no function, no GL 3.3).
            noGraphicsContext()
            // Constructed on the same bus and container as the common mod.
            CaltaLinClient(bus, container)
            // One RegisterEvent per built-in registry, so each listener sees every registry key.
            BuiltInRegistries.REGISTRY.holders().toList().forEach { bus.post(RegisterEvent(it.value().key(), it.value())) }
            // Vanilla capability providers are added before the capability event is posted.
            bus.addListener(CapabilityHooks::registerVanillaProviders)
            // Registration of capabilities comes after the registries, because providers refer to
            // registered blocks and items.
            bus.post(RegisterCapabilitiesEvent())
            // Payload handlers are registered before any host sends a payload.
            bus.post(RegisterPayloadHandlersEvent())
            // The client's start: its extensions, screens, renderers, shaders, models and setup, then the first resource load.
            itemExtensions = RegisterClientExtensionsEvent().also(bus::post).items()
            // Screen factories registered here are the ones syncMenu looks up.
            bus.post(RegisterMenuScreensEvent())
            // Renderer providers for block entities are collected; they are turned into renderers
            // below.
            val renderers = EntityRenderersEvent.RegisterRenderers().also(bus::post).blockEntities()
            // Shader registration uses the client's resource manager.
            bus.post(RegisterShadersEvent(Minecraft.getInstance().resourceManager))
            // Models are baked before ModifyBakingResult, so listeners can read or replace them in
            // the mutable map.
            bakedModels = bakeModels()
            // The same map object is kept in bakedModels, so replacements show up in `render`.
            bus.post(ModelEvent.ModifyBakingResult(bakedModels))
            // Client setup runs its queued work, such as the Ponder registrations `ponder` reads.
            FMLClientSetupEvent().also(bus::post).runWork()
            // The listeners are kept for `resources`, which runs them again.
            reloadListeners = RegisterClientReloadListenersEvent().also(bus::post).listeners()
            // The first resource load: each listener runs once now, at start-up.
            reloadListeners.forEach { it.onResourceManagerReload(Minecraft.getInstance().resourceManager) }
            // As the block entity render dispatcher does at the resource load: each registered provider makes its renderer.
            val context = BlockEntityRendererProvider.Context(Minecraft.getInstance().font)
            // Each provider makes its renderer with a context that carries the client font.
            Minecraft.getInstance().blockEntityRenderDispatcher.setRenderers(renderers.mapValues { it.value.create(context) })
            // The bus is the lazy value, so reading modBus again in a later start in the same JVM
            // does not repeat any of this.
            bus
        }

        /**
         * Filled when modBus initialises; it stays empty until the first start touches modBus.
         */
        private var reloadListeners = emptyList<ResourceManagerReloadListener>()
        /**
         * Items with client extensions, from RegisterClientExtensionsEvent; render draws those
         * that have a custom renderer.
         */
        private var itemExtensions = emptyMap<Item, IClientItemExtensions>()
        /**
         * Mutable, since ModifyBakingResult listeners may put replacement models in.
         */
        private var bakedModels = mutableMapOf<ModelResourceLocation, BakedModel>()
        /**
         * The face count of each model as baked, recorded before any listener could replace it.
         */
        private val modelFaces = mutableMapOf<ModelResourceLocation, Int>()

        /** LWJGL without a context: capabilities made from a function provider that finds no GL function. */
        private fun noGraphicsContext() {
            // LWJGL is told to wait for explicit initialisation instead of finding GL on its own.
            System.setProperty("org.lwjgl.opengl.explicitInit", "true")
            val none = object : FunctionProvider {
                // Every lookup reports address 0, so no GL function is found.
                override fun getFunctionAddress(name: CharSequence) = 0L
                override fun getFunctionAddress(name: java.nio.ByteBuffer) = 0L
            }
            // The constructor is not public, so it is reached through reflection and made
            // accessible.
            val capabilities = GLCapabilities::class.java.getDeclaredConstructor(FunctionProvider::class.java, Set::class.java,
                Boolean::class.javaPrimitiveType, java.util.function.IntFunction::class.java).apply { isAccessible = true }
            // No extensions and false for the forward-compatible flag; pointer buffers come from
            // BufferUtils.
            GL.setCapabilities(capabilities.newInstance(none, emptySet<String>(), false, java.util.function.IntFunction(BufferUtils::createPointerBuffer)))
        }

        /**
         * Minecraft's model bake, for the mod's block models that ship elements (assets/<ns>/models/block/<block>.json): each
         * element's box baked into its six faces (block vertex format: position, colour, uv, light, normal).
         */
        private fun bakeModels(): MutableMap<ModelResourceLocation, BakedModel> {
            // Keeps the blocks' registry order, so `render` prints the models in a fixed order.
            val models = LinkedHashMap<ModelResourceLocation, BakedModel>()
            // Only the mod's own blocks are baked.
            BuiltInRegistries.BLOCK.map(BuiltInRegistries.BLOCK::getKey).filter { it.namespace == CaltaLinMod.ID }.forEach { id ->
                val location = ResourceLocation.fromNamespaceAndPath(id.namespace, "models/block/${id.path}.json")
                // Blocks without a model file under that path are skipped.
                val model = runCatching { Minecraft.getInstance().resourceManager.getResourceOrThrow(location) }.getOrNull() ?: return@forEach
                // Element corners are in sixteenths of a block: from [0,0,0] and to [16,8,16]
                // become 0..1 and 0..0.5. A model without an "elements" array fails here.
                val quads = model.openAsReader().use { JsonParser.parseReader(it).asJsonObject }.getAsJsonArray("elements").flatMap { element ->
                    val (from, to) = listOf("from", "to").map { key -> element.asJsonObject.getAsJsonArray(key).map { it.asFloat / 16f } }
                    Direction.entries.map { face ->
                        // The face's four corners, counter-clockwise seen from outside.
                        val corners = listOf(0 to 0, 1 to 0, 1 to 1, 0 to 1).map { (a, b) ->
                            val axis = face.axis.ordinal
                            // The two axes other than the face's: for a Y face those are x and z.
                            val (first, second) = listOf(0, 1, 2).filter { it != axis }
                            FloatArray(3).also { point ->
                                point[axis] = if (face.axisDirection == Direction.AxisDirection.POSITIVE) to[axis] else from[axis]
                                // True for UP and for the negative X and Z faces, where the first
                                // axis must run backwards for the corners to stay
                                // counter-clockwise seen from outside.
                                val flip = face.axisDirection == Direction.AxisDirection.POSITIVE == (axis == 1)
                                // With flip, corner a = 0 takes `to` and a = 1 takes `from` on the
                                // first axis.
                                point[first] = if ((if (flip) 1 - a else a) == 1) to[first] else from[first]
                                // The second axis always runs from `from` to `to`.
                                point[second] = if (b == 1) to[second] else from[second]
                            }
                        }
                        // Four vertices of STRIDE ints each, laid out as the quad transformer
                        // expects.
                        val vertices = IntArray(IQuadTransformer.STRIDE * 4)
                        corners.forEachIndexed { index, point ->
                            val base = index * IQuadTransformer.STRIDE
                            // Float positions are stored as their raw bits in the int array.
                            repeat(3) { vertices[base + IQuadTransformer.POSITION + it] = point[it].toRawBits() }
                            // -1 has every bit set: opaque white.
                            vertices[base + IQuadTransformer.COLOR] = -1
                            // u is taken from the position: z for X faces, x for the others.
                            vertices[base + IQuadTransformer.UV0] = point[face.axis.ordinal.let { if (it == 0) 2 else 0 }].toRawBits()
                            // v runs down from the top: 1 - y, or 1 - z on Y faces. A point at y
                            // 0.25 gets v 0.75.
                            vertices[base + IQuadTransformer.UV0 + 1] = (1f - point[if (face.axis.ordinal == 1) 2 else 1]).toRawBits()
                        }
                        // Tint index -1, so the quad is not tinted. The sprite is named after the
                        // block's id, and the two flags are shading and ambient occlusion.
                        BakedQuad(vertices, -1, face, TextureAtlasSprite(id), true, true)
                    }
                }
                // Keyed with an empty variant, the block's model key.
                models[ModelResourceLocation(id, "")] = object : BakedModel {
                    // All quads are returned for the unculled side (null) and none for a specific
                    // side, so faces counts them once.
                    override fun getQuads(state: net.minecraft.world.level.block.state.BlockState?, side: Direction?, random: RandomSource) = if (side == null) quads else emptyList()
                }
            }
            // Counted before ModifyBakingResult, for comparison with what each model draws in
            // `render`.
            models.forEach { (key, model) -> modelFaces[key] = faces(model) }
            return models
        }

        /**
         * Sums the quads over every side and the unculled pass, with a fixed seed, so counts
         * repeat. A model with two elements gives 12.
         */
        private fun faces(model: BakedModel) = (Direction.entries + null).sumOf { model.getQuads(null, it, RandomSource.create(0L)).size }

        /**
         * The client's language: with its screens, the language chosen (English) read from the assets' lang files, so text reads as
         * the player sees it; without, none, so text shows its translation keys and arguments.
         */
        private fun loadLanguage(screens: Boolean) = Language.inject(
            if (screens) ClientLanguage.loadFrom(Minecraft.getInstance().resourceManager, listOf(Minecraft.getInstance().options.languageCode), false)
            else ClientLanguage.loadFrom(Minecraft.getInstance().resourceManager, emptyList(), false),
        )

        /** Key names for the `key` line, as GLFW numbers them. */
        private val KEYS = mapOf(
            "enter" to GLFW.GLFW_KEY_ENTER, "escape" to GLFW.GLFW_KEY_ESCAPE, "tab" to GLFW.GLFW_KEY_TAB, "backspace" to GLFW.GLFW_KEY_BACKSPACE,
            "delete" to GLFW.GLFW_KEY_DELETE, "left" to GLFW.GLFW_KEY_LEFT, "right" to GLFW.GLFW_KEY_RIGHT, "up" to GLFW.GLFW_KEY_UP,
            "down" to GLFW.GLFW_KEY_DOWN, "pageup" to GLFW.GLFW_KEY_PAGE_UP, "pagedown" to GLFW.GLFW_KEY_PAGE_DOWN, "home" to GLFW.GLFW_KEY_HOME,
            "end" to GLFW.GLFW_KEY_END, "space" to GLFW.GLFW_KEY_SPACE,
        )

        /**
         * Starts a server on the world folder with a flat overworld and logs the player "Dev" in. With a [biome] of the
         * data packs the overworld is the demo's superflat preset: that biome over one stone layer, its ground at y 0.
         */
        fun start(world: Path, out: PrintStream = System.out, biome: String? = null, screens: Boolean = false): NexusHost {
            // Reading modBus runs the lazy loader on the first start in a JVM and does nothing
            // afterwards.
            modBus
            // Server configs load from the world folder's serverconfig.
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, world.resolve("serverconfig"))
            // The client's config (the terminal preferences), kept beside the server's in the world folder.
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, world.resolve("clientconfig"))
            // Clears any screen left by an earlier host in the same JVM.
            Minecraft.getInstance().screen = null
            // Without screens, translation keys show raw, which keeps the transcripts the same
            // whatever the language files say.
            loadLanguage(screens)
            // The server's registries come from the built-in registry of registries.
            val server = MinecraftServer(world, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY))
            // Recipes load before any player joins, so the first datapack sync carries them.
            server.recipeManager.replaceRecipes(recipes(server))
            // Tags are bound before commands and levels use them.
            tags()
            // Commands are registered by listeners on the game bus before any line runs.
            val commands = Commands()
            NeoForge.EVENT_BUS.post(RegisterCommandsEvent(commands.dispatcher))
            // Lifecycle hooks run before the level exists.
            ServerLifecycleHooks.handleServerAboutToStart(server)
            // By default a plain biome over four stone layers; with a biome, one stone layer under
            // that biome.
            val flat = if (biome == null) FlatLevelGeneratorSettings(Holder.direct(Biome()), List(4) { Blocks.STONE.defaultBlockState() })
            else FlatLevelGeneratorSettings(biome(biome), listOf(Blocks.STONE.defaultBlockState()))
            val dimension = DimensionType(OptionalLong.empty(), true, false, true, 0, 256)
            // The only level: the overworld, with the flat generator.
            val level = ServerLevel(server, Level.OVERWORLD, dimension, FlatLevelSource(flat))
            // Registered in the server's world map, so lookups of the overworld find it.
            server.forgeGetWorldMap()[Level.OVERWORLD] = level
            // The spawn point 0,4,0, which the client Player below also starts at.
            level.setDefaultSpawnPos(BlockPos(0, 4, 0), 0f)
            // ServerStartedEvent is posted after the level is in place, so listeners such as an
            // extension's serverStarted can find it.
            NeoForge.EVENT_BUS.post(ServerStartedEvent(server))
            // A sync to the whole list while it is still empty.
            NeoForge.EVENT_BUS.post(OnDatapackSyncEvent(server.playerList, null))

            // The same offline UUID ExampleExtension.PLAYER derives, so the extension's queries
            // act as this player.
            val profile = GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".toByteArray()), "Dev")
            // The client's options as it sends them: its language and its default render distance (the server allows 10).
            val player = ServerPlayer(server, level, profile, ClientInformation("en_us", 12))
            // The integrated server's owner: its player data is kept in level.dat as well as in playerdata.
            server.setSingleplayerProfile(profile)
            // The client Player lives in a ClientWorld over the server's level and has the same
            // profile as Dev.
            val client = object : Player(ClientWorld(level), level.sharedSpawnPos, 0f, profile) {
                // As LocalPlayer: the close packet goes to the server, the client drops its menu and screen.
                override fun closeContainer() {
                    // The server-side close happens first, so syncMenu sees the inventory menu on
                    // the next sync.
                    player.closeContainer()
                    // The client's menu drops straight away, without waiting for a sync.
                    containerMenu = inventoryMenu
                    // The screen closes with it.
                    Minecraft.getInstance().setScreen(null)
                }
            }
            // The client singleton sees this Player and its world, as a joined client would.
            Minecraft.getInstance().player = client
            // The cast holds because ClientWorld extends ClientLevel.
            Minecraft.getInstance().level = client.level() as ClientLevel
            // Payloads sent to the server are sent as from this Player.
            PacketDistributor.localPlayer = client
            // Server-bound payloads are handled as from Dev; client-bound ones only when addressed
            // to Dev, and they are handled on the client Player.
            PacketDistributor.receiver = PacketDistributor.Receiver { toServer, target, data ->
                // Only Dev has a client: what is sent to another player goes nowhere.
                if (toServer || target === player) NetworkRegistry.handle(toServer, if (toServer) player else client, data)
            }
            // The inventory menus are mirrored with no data callback; they carry no data slots
            // that printMenu shows.
            mirror(player.inventoryMenu, client.inventoryMenu) { _, _ -> }
            // The connection is created before the player is placed in the list.
            ServerGamePacketListenerImpl(server, player)
            // Dev joins the player list.
            server.playerList.placeNewPlayer(player)
            // Dev's own datapack sync comes after joining.
            NeoForge.EVENT_BUS.post(OnDatapackSyncEvent(server.playerList, player))
            // Login listeners run for Dev.
            NeoForge.EVENT_BUS.post(PlayerEvent.PlayerLoggedInEvent(player))
            // A second player, not an op, for the lines run `as Guest`.
            val guest = ServerPlayer(server, level, GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Guest".toByteArray()), "Guest"), ClientInformation("en_us", 12))
            // Guest's connection is created before it is placed, as for Dev.
            ServerGamePacketListenerImpl(server, guest)
            server.playerList.placeNewPlayer(guest)
            // Login listeners run for Guest as well.
            NeoForge.EVENT_BUS.post(PlayerEvent.PlayerLoggedInEvent(guest))
            // The client game mode is attached to this host, so screen clicks reach the server
            // menu.
            return NexusHost(server, player, client, commands, out, screens).also {
                // Screen clicks go through this host's game mode to Dev's server menu.
                Minecraft.getInstance().gameMode = it.gameMode
                // Prints the login messages and sets the counters, so the first line prints only
                // what it caused.
                it.report()
            }
        }

        /** The server's data pack load of the recipes under data/<namespace>/recipe/ on the class path; an integrated mod's own only while it is present. */
        private fun recipes(server: MinecraftServer): List<RecipeHolder<*>> {
            // Recipe files are read from the /data folder on the class path.
            val data = Path.of(checkNotNull(NexusHost::class.java.getResource("/data")).toURI())
            // Registry-aware ops, so recipe ingredients can name registered items.
            val ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess())
            return Files.walk(data).use { files ->
                files.filter { it.nameCount == data.nameCount + 3 && it.getName(data.nameCount + 1).toString() == "recipe" }.toList()
            }.mapNotNull { file ->
                val id = ResourceLocation.fromNamespaceAndPath(file.getName(data.nameCount).toString(), file.fileName.toString().removeSuffix(".json"))
                // Read as JSON before parsing, so the NeoForge conditions can be checked first.
                val json = JsonParser.parseString(Files.readString(file))
                // NeoForge's load conditions: a recipe of a mod that isn't present (neoforge:mod_loaded) is left out.
                if (json.asJsonObject.getAsJsonArray("neoforge:conditions")?.any { it.asJsonObject["type"].asString == "neoforge:mod_loaded" &&
                        !ModList.get().isLoaded(it.asJsonObject["modid"].asString) } == true) return@mapNotNull null
                // A recipe that fails to parse throws from getOrThrow, and the whole load fails
                // with it.
                RecipeHolder(id, Recipe.CODEC.parse(ops, json).getOrThrow())
            }
        }

        /** The biome [id] of the data packs' biomes under data/<namespace>/worldgen/biome/, each registered under its file's id. */
        private fun biome(id: String): Holder<Biome> {
            // Biome files are read from the same /data folder.
            val data = Path.of(checkNotNull(NexusHost::class.java.getResource("/data")).toURI())
            // A fresh registry, used only to find the requested biome.
            val biomes = MappedRegistry<Biome>(Registries.BIOME, Lifecycle.stable())
            // Only namespaces that have a worldgen/biome folder are searched.
            Files.list(data).use { it.toList() }.map { it.resolve("worldgen/biome") }.filter(Files::isDirectory).forEach { folder ->
                Files.list(folder).use { it.toList() }.filter { it.toString().endsWith(".json") }.forEach { file ->
                    val location = ResourceLocation.fromNamespaceAndPath(folder.getName(data.nameCount).toString(), file.fileName.toString().removeSuffix(".json"))
                    // Each file registers a default Biome under its id; the file's contents are
                    // not read.
                    Registry.register(biomes, location, Biome())
                }
            }
            // An unknown id throws IllegalArgumentException before any level is built.
            return biomes.wrapAsHolder(biomes.getOptional(ResourceLocation.parse(id)).orElseThrow { IllegalArgumentException("unknown biome $id") })
        }

        /** The data pack load of the tags under data/<namespace>/tags/<registry>/, bound into the registries; a tag missing an entry is left out. */
        private fun tags() {
            // Tag files are read from the same /data folder.
            val data = Path.of(checkNotNull(NexusHost::class.java.getResource("/data")).toURI())
            // The namespace folders are listed once and reused for every registry.
            val namespaces = Files.list(data).use { it.toList() }
            // Every built-in registry gets its tags bound here.
            BuiltInRegistries.REGISTRY.forEach { registry ->
                @Suppress("UNCHECKED_CAST") registry as Registry<Any>
                // The registry's key decides which folder its tags are in.
                val key = registry.key().location()
                // minecraft:item reads tags/item; a registry of another namespace reads
                // tags/<namespace>/<path>.
                val folder = if (key.namespace == "minecraft") "tags/${key.path}" else "tags/${key.namespace}/${key.path}"
                val tags = namespaces.map { it.resolve(folder) }.filter(Files::isDirectory).flatMap { root ->
                    Files.walk(root).use { files -> files.filter { it.toString().endsWith(".json") }.toList() }.map { file ->
                        val id = ResourceLocation.fromNamespaceAndPath(root.getName(data.nameCount).toString(),
                            root.relativize(file).joinToString("/").removeSuffix(".json"))
                        // Only the "values" array is read, each entry as a plain id string.
                        id to JsonParser.parseString(Files.readString(file)).asJsonObject.getAsJsonArray("values").map { it.asString }
                    }
                }
                // A tag with any unknown entry is logged and left out entirely rather than bound
                // in part.
                val bound = tags.mapNotNull { (id, values) ->
                    val missing = values.filter { registry.getOptional(ResourceLocation.tryParse(it)).isEmpty }
                    // The log line names the tag and every missing entry.
                    if (missing.isNotEmpty()) LOGGER.error("Couldn't load tag {} as it is missing following references: {}", id, missing.joinToString())
                    // Complete tags bind each entry to its registry holder.
                    if (missing.isNotEmpty()) null else TagKey.create(registry.key(), id) to values.map { registry.wrapAsHolder(registry.get(ResourceLocation.parse(it))) }
                }
                // Called for every registry, so a registry with no tag files gets an empty
                // binding.
                registry.bindTags(bound.toMap())
            }
        }

        /** The container packets: the client menu receives the server menu's contents, slot and data changes. */
        private fun mirror(menu: AbstractContainerMenu, view: AbstractContainerMenu, data: (Int, Int) -> Unit) =
            menu.setSynchronizer(object : ContainerSynchronizer {
                // The first broadcast after installation sends the full contents.
                override fun sendInitialData(menu: AbstractContainerMenu, items: NonNullList<ItemStack>, carried: ItemStack, values: IntArray) {
                    // State id 0: the copy only takes what it is sent and never checks it.
                    view.initializeContents(0, items, carried)
                    // Initial values go through sendDataChange, so clientData records them as
                    // well.
                    values.forEachIndexed { id, value -> sendDataChange(menu, id, value) }
                }
                // Slot changes are copied to the view one by one.
                override fun sendSlotChange(menu: AbstractContainerMenu, slot: Int, stack: ItemStack) = view.setItem(slot, 0, stack)
                // The carried stack is copied as the server sends it.
                override fun sendCarriedChange(menu: AbstractContainerMenu, stack: ItemStack) { view.carried = stack }
                override fun sendDataChange(menu: AbstractContainerMenu, id: Int, value: Int) {
                    // Each data value reaches the client menu and the data callback in the same
                    // call.
                    view.setData(id, value)
                    data(id, value)
                }
            })

        /**
         * The tag loader logs its refusals here.
         */
        private val LOGGER = LoggerFactory.getLogger(NexusHost::class.java)

        /**
         * A UUID in lower-case hex with dashes. run pastes the last match in the chat for {id}.
         */
        private val ID = Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")

        /**
         * "minecraft:stone x3".
         */
        private fun describe(stack: ItemStack) = "${BuiltInRegistries.ITEM.getKey(stack.item)} x${stack.count}"
    }

    /** The client's copy of the overworld: it sees the chunks the server has. */
    private class ClientWorld(val server: ServerLevel) :
        ClientLevel(server.dimension(), server.dimensionType(), server.registryAccess()) {
        /**
         * Chunk requests are answered from the server level's chunk source, load flag included.
         */
        private val chunks = object : ChunkSource() {
            // Passes the call on unchanged.
            override fun getChunk(chunkX: Int, chunkZ: Int, load: Boolean) = server.chunkSource.getChunk(chunkX, chunkZ, load)
            // Closing does nothing; the chunks belong to the server.
            override fun close() = Unit
        }

        /**
         * Client-side chunk queries, such as the one in `render`, go to this source.
         */
        override fun getChunkSource() = chunks
        /**
         * The client shares the server's recipe manager, so a `reload` shows on both sides.
         */
        override fun getRecipeManager() = server.recipeManager
        /**
         * Potion brewing is the server's as well.
         */
        override fun potionBrewing() = server.potionBrewing()
        /**
         * Game rules are the server's as well.
         */
        override fun getGameRules() = server.gameRules
        /**
         * The client world lists no entities of its own.
         */
        override fun allEntities(): Iterable<Entity> = emptyList()
    }
}

/**
 * Reads player lines from standard input; the world folder is the first argument, -Dnexus.world, or run/world; -Dnexus.biome a
 * flat overworld's biome; -Dnexus.mods the integrated mods present, as id@version; -Dnexus.screens=true the screens on Dev's client.
 */
fun main(args: Array<String>) {
    // The first argument comes before -Dnexus.world, which comes before run/world.
    val world = Path.of(args.firstOrNull() ?: System.getProperty("nexus.world", "run/world"))
    // Biome and screens come from system properties.
    val host = NexusHost.start(world, biome = System.getProperty("nexus.biome"), screens = System.getProperty("nexus.screens") == "true")
    // Lines are read until input ends or run returns false once the server has stopped.
    System.`in`.bufferedReader().useLines { lines -> lines.forEach { if (!host.run(it)) return@useLines } }
    // Saves and stops at the end of input; after a `stop` or `crash` line this returns at once.
    host.stop()
}
