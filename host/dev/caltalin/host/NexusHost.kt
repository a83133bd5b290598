package dev.caltalin.host

import com.google.gson.JsonParser
import com.mojang.authlib.GameProfile
import com.mojang.serialization.JsonOps
import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.infrastructure.extension.NexusExtensions
import dev.caltalin.infrastructure.menu.NetworkControllerMenu
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.menu.TransferPortMenu
import dev.caltalin.infrastructure.network.ControllerNamePayload
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.neoforge.CaltaLinMod
import dev.caltalin.infrastructure.solar.SolarGeneratorMenu
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.OptionalLong
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.sqrt
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.components.toasts.SystemToast
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.commands.CommandSource
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.Holder
import net.minecraft.core.NonNullList
import net.minecraft.core.Registry
import net.minecraft.core.RegistryAccess
import net.minecraft.core.component.DataComponentPatch
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.RegistryOps
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ClientInformation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.network.ServerGamePacketListenerImpl
import net.minecraft.tags.TagKey
import net.minecraft.world.Container
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.inventory.ContainerSynchronizer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.alchemy.Potions
import net.minecraft.world.item.crafting.Recipe
import net.minecraft.world.item.crafting.RecipeHolder
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.RecipeType
import net.minecraft.world.level.GameType
import net.minecraft.world.level.Level
import net.minecraft.world.level.biome.Biome
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.chunk.ChunkSource
import net.minecraft.world.level.dimension.DimensionType
import net.minecraft.world.level.levelgen.FlatLevelSource
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings
import net.minecraft.world.level.material.Fluids
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import net.neoforged.bus.api.BusBuilder
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModContainer
import net.neoforged.fml.ModList
import net.neoforged.fml.config.ConfigTracker
import net.neoforged.fml.config.ModConfig
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.CapabilityHooks
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent
import net.neoforged.neoforge.event.server.ServerStartedEvent
import net.neoforged.neoforge.event.server.ServerStoppedEvent
import net.neoforged.neoforge.fluids.FluidStack
import net.neoforged.neoforge.fluids.capability.IFluidHandler
import net.neoforged.neoforge.network.PacketDistributor
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.registration.NetworkRegistry
import net.neoforged.neoforge.registries.NeoForgeRegistries
import net.neoforged.neoforge.registries.RegisterEvent
import net.neoforged.neoforgespi.language.IModInfo
import org.apache.maven.artifact.versioning.DefaultArtifactVersion
import org.slf4j.LoggerFactory

/**
 * Plays Minecraft's part for the mod: NeoForge's loader, a server with a flat overworld, one logged-in player
 * and that player's client (menus built from the opening data, client-bound payloads). [run] acts out one input line.
 */
class NexusHost private constructor(
    val server: MinecraftServer,
    val player: ServerPlayer,
    private val client: Player,
    private val commands: Commands,
    private val out: PrintStream,
) {
    val level: ServerLevel get() = player.serverLevel()
    private var serverMenu: AbstractContainerMenu = player.inventoryMenu
    private val clientData = sortedMapOf<Int, Int>()
    private var heard = 0
    private var clientHeard = 0
    private var toasts = 0
    private var shownPreview: CraftPreviewPayload? = null
    private var stopped = false

    /** Acts out one line as the player; false once the server has stopped. */
    fun run(input: String): Boolean {
        // {id} pastes the last id the chat showed, as the player types an id that a command listed.
        val line = input.replace("{id}", ID.findAll(player.receivedMessages.joinToString("\n") { it.string }).lastOrNull()?.value.orEmpty())
        val words = line.trim().split(Regex("\\s+"))
        if (stopped || words[0].isEmpty()) return !stopped
        if (words[0].startsWith("#")) return true.also { out.println(line) }
        out.println("> $line")
        try {
            if (act(line.trim(), words)) {
                syncMenu()
                tick(1)
            }
        } catch (failure: RuntimeException) {
            out.println("error: $failure")
            failure.stackTrace.take(4).forEach { out.println("    at $it") }
        }
        report()
        return !stopped
    }

    /** Runs a verb; true when it is a player action, which takes a server tick. */
    private fun act(line: String, words: List<String>): Boolean {
        fun int(index: Int, default: Int? = null) = words.getOrNull(index)?.toInt() ?: default ?: error("missing number")
        fun pos() = BlockPos(int(1), int(2), int(3))
        fun face() = words.getOrNull(4)?.let { Direction.valueOf(it.uppercase()) } ?: Direction.UP
        when (words[0]) {
            "help" -> out.println(HELP)
            "stop" -> stop()
            "tick" -> tick(int(1, 1))
            "menu" -> printMenu()
            "inv" -> player.inventory.items.forEachIndexed { slot, stack ->
                if (!stack.isEmpty) out.println("  ${if (slot == player.inventory.selected) "*" else " "}$slot: ${describe(stack)}")
            }
            "give" -> {
                val item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(words[1]))
                    .orElseThrow { IllegalArgumentException("unknown item ${words[1]}") }
                val stack = ItemStack(item, int(2, 1))
                // Data components as /give takes them, here in their JSON form: {"minecraft:potion_contents":{...}}
                if ('{' in line) stack.applyComponents(DataComponentPatch.CODEC.parse(RegistryOps.create(JsonOps.INSTANCE,
                    server.registryAccess()), JsonParser.parseString(line.substring(line.indexOf('{')))).getOrThrow())
                player.inventory.add(stack)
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
                lookAt(Vec3.atCenterOf(pos()))
                out.println(if (player.gameMode.destroyBlock(pos())) "broken" else "not broken")
            }
            "click", "shift" -> serverSide {
                it.clicked(int(1), int(2, 0), if (words[0] == "shift") ClickType.QUICK_MOVE else ClickType.PICKUP, player)
            }
            "button" -> serverSide { out.println(it.clickMenuButton(player, int(1))) }
            "close" -> player.closeContainer()
            "pipe" -> out.println(pipe(pos(), face(), words.drop(5)))
            "energy" -> out.println(energy(pos(), face(), words.drop(5)))
            "time" -> level.setDayTime(int(1).toLong())
            "reload" -> {
                val loaded = recipes(server)
                server.recipeManager.replaceRecipes(loaded)
                NeoForge.EVENT_BUS.post(OnDatapackSyncEvent(server.playerList, null))
                out.println("${loaded.size} recipes loaded")
            }
            "act" -> terminalAction(words.drop(1), line.substringAfter(" text=", ""))
            "rename" -> (client.containerMenu as? NetworkControllerMenu)?.let {
                PacketDistributor.sendToServer(ControllerNamePayload(it.containerId, it.session, line.substringAfter(' ')))
            } ?: out.println("no controller panel open")
            "queries" -> NexusExtensions.extensions.filterIsInstance<ExampleExtension>().single().ask(int(1), int(2), int(3))
            "container" -> (level.getBlockEntity(pos()) as? Container)?.let { container ->
                val filled = (0 until container.containerSize).filterNot { container.getItem(it).isEmpty }
                filled.forEach { out.println("  slot $it: ${describe(container.getItem(it))}") }
                if (filled.isEmpty()) out.println("  empty")
            } ?: out.println("no container")
            else -> if (line.startsWith("/")) {
                commands.performPrefixedCommand(commandSource(), line)
            } else {
                return false.also { out.println("unknown verb, try help") }
            }
        }
        return words[0] !in setOf("help", "stop", "tick", "menu", "inv", "queries", "container")
    }

    /** A right click on [face] of the cell at [pos], as ServerPlayerGameMode handles it; an empty cell takes the held block. */
    private fun useOn(pos: BlockPos, face: Direction): Any {
        val hit = Vec3.atCenterOf(pos).add(face.stepX * 0.5, face.stepY * 0.5, face.stepZ * 0.5)
        lookAt(hit)
        return player.gameMode.useItemOn(player, level, player.mainHandItem, InteractionHand.MAIN_HAND, BlockHitResult(hit, face, pos, false))
    }

    /** The player turns to what it clicks, so placements face it and commands that read its view see that block. */
    private fun lookAt(target: Vec3) {
        val eye = player.eyePosition
        val (dx, dy, dz) = Triple(target.x - eye.x, target.y - eye.y, target.z - eye.z)
        player.yRot = Math.toDegrees(atan2(dz, dx)).toFloat() - 90f
        player.xRot = -Math.toDegrees(atan2(dy, sqrt(dx * dx + dz * dz))).toFloat()
    }

    /** A pipe of another mod on [face] of the block at [pos]: `fill <mB> <fluid id>` or `drain <mB> [fluid id]` through the block's fluid handler. */
    private fun pipe(pos: BlockPos, face: Direction, words: List<String>): Any {
        val handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, face) ?: return "no fluid handler"
        val amount = words[1].toInt()
        val fluid = words.getOrNull(2)?.let {
            FluidStack(BuiltInRegistries.FLUID.wrapAsHolder(BuiltInRegistries.FLUID.get(ResourceLocation.parse(it))), amount, DataComponentPatch.EMPTY)
        }
        return when {
            words[0] == "fill" -> handler.fill(checkNotNull(fluid) { "fill needs a fluid id" }, IFluidHandler.FluidAction.EXECUTE)
            fluid != null -> handler.drain(fluid, IFluidHandler.FluidAction.EXECUTE)
            else -> handler.drain(amount, IFluidHandler.FluidAction.EXECUTE)
        }
    }

    /** A cable of another mod on [face] of the block at [pos]: `insert <FE>` or `extract <FE>` through the block's energy storage. */
    private fun energy(pos: BlockPos, face: Direction, words: List<String>): Any {
        val storage = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, face) ?: return "no energy storage"
        val amount = words[1].toInt()
        return if (words[0] == "insert") storage.receiveEnergy(amount, false) else storage.extractEnergy(amount, false)
    }

    /** A click packet as the server handles it: only for the open menu, then its changes are sent. */
    private fun serverSide(click: (AbstractContainerMenu) -> Unit) {
        val menu = player.containerMenu
        if (menu === player.inventoryMenu || !menu.stillValid(player)) return out.println("no menu open")
        click(menu)
        menu.broadcastChanges()
    }

    /** What the terminal screen sends: `act <ACTION> [row=N] [qty=N] [text=...]`. */
    private fun terminalAction(words: List<String>, text: String) {
        val menu = client.containerMenu as? NexusTerminalMenu ?: return out.println("no terminal open")
        val view = menu.view ?: return out.println("the terminal has no view yet")
        val option = words.drop(1).filter { "=" in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        val row = option["row"]?.toInt() ?: 0
        val action = TerminalAction.valueOf(words[0].uppercase())
        // The hardware page sends the server's hardware token, the module slot its module token; other pages the job or panel of the row.
        // CONFIRM sends the previewed plan's token, PLAN_PAGE the token of the streamed graph; the machine bay its
        // machine's id, the machine screen the id of the machine it shows.
        val machine = menu.device?.machines?.getOrNull(row)?.id
        val token = when {
            action.name.endsWith("_HARDWARE") || action.name.endsWith("_DRIVE") -> menu.device?.server?.token
            action.name.endsWith("_MODULE") -> menu.device?.module?.token
            action == TerminalAction.CONFIRM -> menu.preview?.token
            action == TerminalAction.PLAN_PAGE -> menu.preview?.stream
            action == TerminalAction.REMOVE_MACHINE || action == TerminalAction.QUICK_REMOVE_MACHINE -> machine
            action.name.endsWith("_MACHINE") && action != TerminalAction.OPEN_MACHINE || action == TerminalAction.MACHINE_SETTING ->
                menu.preview?.machine?.id ?: if (menu.localPage) machine else menu.displayedPanels[row]?.identity
            else -> menu.displayedRows[row]?.job ?: menu.displayedPanels[row]?.identity
        }
        val strategy = option["strategy"]?.let { ProductionStrategy.valueOf(it.uppercase()) } ?: ProductionStrategy.BALANCED
        PacketDistributor.sendToServer(
            TerminalActionPayload(menu.containerId, menu.sessionId, view.revision, action, row, text, option["qty"]?.toInt() ?: 1, token, strategy),
        )
    }

    private fun commandSource() = CommandSourceStack(
        object : CommandSource {
            override fun sendSystemMessage(message: Component) = player.sendSystemMessage(message)
            override fun acceptsSuccess() = true
            override fun acceptsFailure() = true
        },
        level, 4, server, player,
    )

    private fun tick(count: Int) = repeat(count) {
        server.tickServer { true }
        syncMenu()
    }

    /** The client follows the server's open menu: built through its type's factory from the written data. */
    private fun syncMenu() {
        val menu = player.containerMenu
        if (menu === serverMenu) return
        serverMenu = menu
        clientData.clear()
        if (menu === player.inventoryMenu) {
            client.containerMenu = client.inventoryMenu
            return out.println("[menu closed]")
        }
        val view = menu.type.create(menu.containerId, client.inventory, player.openedMenuData())
        client.containerMenu = view
        mirror(menu, view) { id, value -> clientData[id] = value }
        out.println("[menu opened: ${BuiltInRegistries.MENU.getKey(menu.type)}]")
    }

    /** Prints what reached the player since the last line: chat, client messages and toasts. */
    private fun report() {
        player.receivedMessages.drop(heard).forEach { out.println("[chat] ${it.string}") }
        heard = player.receivedMessages.size
        client.receivedMessages.drop(clientHeard).forEach { out.println("[client] ${it.string}") }
        clientHeard = client.receivedMessages.size
        val shown = Minecraft.getInstance().toasts.toasts.filterIsInstance<SystemToast>()
        shown.drop(toasts).forEach { out.println("[toast] ${it.title.string}: ${it.message.string}") }
        toasts = shown.size
    }

    private fun printMenu() {
        val menu = client.containerMenu
        if (menu === client.inventoryMenu) return out.println("no menu open")
        out.println("${BuiltInRegistries.MENU.getKey(menu.type)} #${menu.containerId}, data $clientData")
        menu.slots.forEachIndexed { index, slot -> if (slot.hasItem()) out.println("  slot $index: ${describe(slot.item)}") }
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
        if (menu !is NexusTerminalMenu) return
        val view = menu.view ?: return out.println("  no view yet")
        out.println(
            "  ${view.mode} ${view.status}, used ${view.used}/${view.capacity}, cores ${view.cores}, jobs ${view.activeJobs}, " +
                "query \"${view.query}\", sort ${view.sort}, filter ${view.filter}, grid rows ${view.totalRows}" +
                (if (view.error.isEmpty()) "" else ", error ${view.error}"),
        )
        menu.displayedRows.values.sortedBy { it.index }.forEach {
            out.println("  row ${it.index}: ${it.name.string} ${it.amount}${it.unit}" +
                if (it.jobState.isEmpty()) "" else " ${it.jobState} ${it.completed}/${it.total} job ${it.job}")
        }
        menu.displayedPanels.values.sortedBy { it.index }.forEach {
            out.println("  panel ${it.index}: ${it.title.string} | ${it.summary.string}")
        }
        // A preview is shown once, as the screen takes it.
        menu.preview?.takeIf { it !== shownPreview }?.let { preview ->
            shownPreview = preview
            out.println("  preview${if (preview.token != null) " (plan ready)" else ""}${preview.suggestedQuantity?.let { " suggested $it" } ?: ""}" +
                (if (preview.parts > 1) " part ${preview.part + 1}/${preview.parts}" else ""))
            preview.lines.forEach { out.println("    ${it.string}") }
            preview.graph?.let { graph -> out.println("    graph ${graph.nodes.size} steps, ${graph.ticks} ticks, ${graph.energy} FE") }
            preview.job?.let { job -> out.println("    job ${job.state}, produced ${job.produced}/${job.request.amount}, priority ${job.priority}, ahead ${job.ahead}") }
            preview.machine?.let { machine -> out.println("    machine ${machine.type}: ${machine.status.string}, ${machine.recipes} recipes, ${machine.execution.string}") }
        }
        menu.device?.let {
            out.println("  device ${it.role} ${if (it.available) "available" else "unavailable"}, stored ${it.stored}/${it.capacity}, energy ${it.energy}/${it.energyCapacity}")
            if (it.interfaceMode.isNotEmpty()) out.println("  interface mode ${it.interfaceMode}")
            it.server?.let { server ->
                out.println("  server ${server.status}, power ${server.power}/${server.supply}, memory ${server.memoryUsed}/${server.memory}, " +
                    "hardware ${server.items.filterNot(ItemStack::isEmpty).joinToString { stack -> describe(stack) }}")
            }
            if (it.machines.isNotEmpty()) out.println("  machines ${it.machines.joinToString { machine -> describe(machine.item) + if (machine.busy) " busy" else "" }}" +
                (it.operation?.let { operation -> ", making ${describe(operation.output)} ${operation.ticks}/${operation.duration} ${operation.state}" } ?: ""))
            it.module?.let { module ->
                out.println("  module ${if (module.installed.isEmpty) "none" else describe(module.installed)}, expects ${describe(module.expected)}${if (module.busy) ", busy" else ""}")
            }
            it.wireless?.let { card -> out.println("  wireless ${card.range} ${if (card.connected) "connected" else "offline"}, paired to ${card.anchor} in ${card.dimension}") }
        }
        out.println("  energy ${menu.energy.stored}/${menu.energy.capacity}, in ${menu.energy.incoming}, used ${menu.energy.consumed}" +
            menu.diagnostics.joinToString(" ", ", diagnostics ") { it.kind.name })
    }

    /** Saves the world data and stops the server. */
    fun stop() {
        if (stopped) return
        stopped = true
        server.close()
        NeoForge.EVENT_BUS.post(ServerStoppedEvent(server))
        out.println("[server stopped]")
    }

    companion object {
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
            menu                     print the open menu as the client sees it
            click <slot> [button]    click a menu slot (0 left, 1 right)
            shift <slot>             shift-click (quick move) a menu slot
            button <id>              press a menu button
            close                    close the menu
            pipe <x y z> <face> fill|drain <mB> [fluid id]   a pipe on that face fills or drains the block's fluid handler
            energy <x y z> <face> insert|extract <FE>   a cable on that face inserts into or extracts from the block's energy storage
            time <ticks>             set the day time, as /time set does (0 sunrise, 6000 noon, 13000 night)
            act <ACTION> [row=N] [qty=N] [text=...] [strategy=...]   send a terminal action (SEARCH, SORT, PREVIEW, CONFIRM, ...)
            rename <name>            rename the network in the open controller panel
            reload                   reload the data packs' recipes, as /reload does
            queries <x y z>          the example extension asks its queries for the network at x y z, its resources and jobs
            container <x y z>        print the items in the container at x y z (chest, barrel, hopper, furnace)
            stop                     save and stop (also at end of input)
        """.trimIndent()

        /** NeoForge's loader part, once per JVM: the mod constructed and every registration event posted. */
        private val modBus: IEventBus by lazy {
            // Minecraft's bootstrap: vanilla entries register as their classes load.
            listOf(Blocks.AIR, Items.AIR, Fluids.EMPTY, EntityType.PLAYER, BlockEntityType.CHEST, RecipeType.CRAFTING,
                RecipeSerializer.SHAPED_RECIPE, Potions.WATER, DataComponents.CUSTOM_DATA, NeoForgeRegistries.ATTACHMENT_TYPES)
            val bus = BusBuilder.builder().build()
            val container = ModContainer(object : IModInfo {
                override fun getModId() = CaltaLinMod.ID
                override fun getDisplayName() = "Nexus Storage"
                override fun getVersion() = DefaultArtifactVersion("1.0.0")
            })
            ModList.get().setLoadedMods(listOf(container))
            CaltaLinMod(bus, container)
            BuiltInRegistries.REGISTRY.holders().toList().forEach { bus.post(RegisterEvent(it.value().key(), it.value())) }
            bus.addListener(CapabilityHooks::registerVanillaProviders)
            bus.post(RegisterCapabilitiesEvent())
            bus.post(RegisterPayloadHandlersEvent())
            bus
        }

        /** Starts a server on the world folder with a flat overworld and logs the player "Dev" in. */
        fun start(world: Path, out: PrintStream = System.out): NexusHost {
            modBus
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, world.resolve("serverconfig"))
            val server = MinecraftServer(world, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY))
            server.recipeManager.replaceRecipes(recipes(server))
            tags()
            val commands = Commands()
            NeoForge.EVENT_BUS.post(RegisterCommandsEvent(commands.dispatcher))
            NeoForge.EVENT_BUS.post(ServerAboutToStartEvent(server))
            val flat = FlatLevelGeneratorSettings(Holder.direct(Biome()), List(4) { Blocks.STONE.defaultBlockState() })
            val dimension = DimensionType(OptionalLong.empty(), true, false, true, 0, 256)
            val level = ServerLevel(server, Level.OVERWORLD, dimension, FlatLevelSource(flat))
            server.forgeGetWorldMap()[Level.OVERWORLD] = level
            level.setDefaultSpawnPos(BlockPos(0, 4, 0), 0f)
            NeoForge.EVENT_BUS.post(ServerStartedEvent(server))
            NeoForge.EVENT_BUS.post(OnDatapackSyncEvent(server.playerList, null))

            val profile = GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".toByteArray()), "Dev")
            // The client's options as it sends them: its language and its default render distance (the server allows 10).
            val player = ServerPlayer(server, level, profile, ClientInformation("en_us", 12))
            val client = object : Player(ClientWorld(level), level.sharedSpawnPos, 0f, profile) {}
            Minecraft.getInstance().player = client
            Minecraft.getInstance().level = client.level() as ClientLevel
            PacketDistributor.localPlayer = client
            PacketDistributor.receiver = PacketDistributor.Receiver { toServer, _, data ->
                NetworkRegistry.handle(toServer, if (toServer) player else client, data)
            }
            mirror(player.inventoryMenu, client.inventoryMenu) { _, _ -> }
            ServerGamePacketListenerImpl(server, player)
            server.playerList.placeNewPlayer(player)
            NeoForge.EVENT_BUS.post(OnDatapackSyncEvent(server.playerList, player))
            NeoForge.EVENT_BUS.post(PlayerEvent.PlayerLoggedInEvent(player))
            return NexusHost(server, player, client, commands, out).also { it.report() }
        }

        /** The server's data pack load of the recipes under data/<namespace>/recipe/ on the class path. */
        private fun recipes(server: MinecraftServer): List<RecipeHolder<*>> {
            val data = Path.of(checkNotNull(NexusHost::class.java.getResource("/data")).toURI())
            val ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess())
            return Files.walk(data).use { files ->
                files.filter { it.nameCount == data.nameCount + 3 && it.getName(data.nameCount + 1).toString() == "recipe" }.toList()
            }.map { file ->
                val id = ResourceLocation.fromNamespaceAndPath(file.getName(data.nameCount).toString(), file.fileName.toString().removeSuffix(".json"))
                RecipeHolder(id, Recipe.CODEC.parse(ops, JsonParser.parseString(Files.readString(file))).getOrThrow())
            }
        }

        /** The data pack load of the tags under data/<namespace>/tags/<registry>/, bound into the registries; a tag missing an entry is left out. */
        private fun tags() {
            val data = Path.of(checkNotNull(NexusHost::class.java.getResource("/data")).toURI())
            val namespaces = Files.list(data).use { it.toList() }
            BuiltInRegistries.REGISTRY.forEach { registry ->
                @Suppress("UNCHECKED_CAST") registry as Registry<Any>
                val key = registry.key().location()
                val folder = if (key.namespace == "minecraft") "tags/${key.path}" else "tags/${key.namespace}/${key.path}"
                val tags = namespaces.map { it.resolve(folder) }.filter(Files::isDirectory).flatMap { root ->
                    Files.walk(root).use { files -> files.filter { it.toString().endsWith(".json") }.toList() }.map { file ->
                        val id = ResourceLocation.fromNamespaceAndPath(root.getName(data.nameCount).toString(),
                            root.relativize(file).joinToString("/").removeSuffix(".json"))
                        id to JsonParser.parseString(Files.readString(file)).asJsonObject.getAsJsonArray("values").map { it.asString }
                    }
                }
                val bound = tags.mapNotNull { (id, values) ->
                    val missing = values.filter { registry.getOptional(ResourceLocation.tryParse(it)).isEmpty }
                    if (missing.isNotEmpty()) LOGGER.error("Couldn't load tag {} as it is missing following references: {}", id, missing.joinToString())
                    if (missing.isNotEmpty()) null else TagKey.create(registry.key(), id) to values.map { registry.wrapAsHolder(registry.get(ResourceLocation.parse(it))) }
                }
                registry.bindTags(bound.toMap())
            }
        }

        /** The container packets: the client menu receives the server menu's contents, slot and data changes. */
        private fun mirror(menu: AbstractContainerMenu, view: AbstractContainerMenu, data: (Int, Int) -> Unit) =
            menu.setSynchronizer(object : ContainerSynchronizer {
                override fun sendInitialData(menu: AbstractContainerMenu, items: NonNullList<ItemStack>, carried: ItemStack, values: IntArray) {
                    view.initializeContents(0, items, carried)
                    values.forEachIndexed { id, value -> sendDataChange(menu, id, value) }
                }
                override fun sendSlotChange(menu: AbstractContainerMenu, slot: Int, stack: ItemStack) = view.setItem(slot, 0, stack)
                override fun sendCarriedChange(menu: AbstractContainerMenu, stack: ItemStack) { view.carried = stack }
                override fun sendDataChange(menu: AbstractContainerMenu, id: Int, value: Int) {
                    view.setData(id, value)
                    data(id, value)
                }
            })

        private val LOGGER = LoggerFactory.getLogger(NexusHost::class.java)

        private val ID = Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")

        private fun describe(stack: ItemStack) = "${BuiltInRegistries.ITEM.getKey(stack.item)} x${stack.count}"
    }

    /** The client's copy of the overworld: it sees the chunks the server has. */
    private class ClientWorld(val server: ServerLevel) :
        ClientLevel(server.dimension(), server.dimensionType(), server.registryAccess()) {
        private val chunks = object : ChunkSource() {
            override fun getChunk(chunkX: Int, chunkZ: Int, load: Boolean) = server.chunkSource.getChunk(chunkX, chunkZ, load)
            override fun close() = Unit
        }

        override fun getChunkSource() = chunks
        override fun getRecipeManager() = server.recipeManager
        override fun potionBrewing() = server.potionBrewing()
        override fun getGameRules() = server.gameRules
        override fun allEntities(): Iterable<Entity> = emptyList()
    }
}

/** Reads player lines from standard input; the world folder is the first argument, -Dnexus.world, or run/world. */
fun main(args: Array<String>) {
    val world = Path.of(args.firstOrNull() ?: System.getProperty("nexus.world", "run/world"))
    val host = NexusHost.start(world)
    System.`in`.bufferedReader().useLines { lines -> lines.forEach { if (!host.run(it)) return@useLines } }
    host.stop()
}
