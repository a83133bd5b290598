/*
 * Builds the demo world once, the first time a player logs into a flat overworld whose biome is
 * the demo biome. On login the started phase is saved, the rules and the player are set up, the
 * demo network is placed, and a Pending job keyed by server is queued. Each server tick then moves
 * that job on by at most one exhibit: it first sets up the block entities of the exhibit placed on
 * the previous tick, then places the next one. When all exhibits are placed and the network
 * reports ready, the job is removed and the world is saved and marked complete. Any runtime
 * failure drops the job and tells every online player the build was interrupted.
 */
package dev.caltalin.infrastructure.demo

import com.mojang.logging.LogUtils
import dev.caltalin.infrastructure.block.NetworkControllerBlockEntity
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.infrastructure.signage.InformationPanelBlockEntity
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.GameRules
import net.minecraft.world.level.GameType
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.levelgen.FlatLevelSource
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.server.ServerStoppedEvent
import net.neoforged.neoforge.event.tick.ServerTickEvent

object DemoWorldBootstrap {
    /**
     * Holds at most one build in progress per server; an entry leaves on completion, on failure or
     * when the server stops.
     */
    private val pending = mutableMapOf<MinecraftServer, Pending>()

    /**
     * True only for the overworld of a flat generator whose biome key reads nexus_storage:demo;
     * any other generator, or a biome without a key, gives false.
     */
    fun isDemo(level: ServerLevel): Boolean =
        level.dimension() == Level.OVERWORLD &&
            (level.chunkSource.generator as? FlatLevelSource)?.settings()?.biome
            ?.unwrapKey()?.orElse(null)?.location()?.toString() == "nexus_storage:demo"

    fun joined(event: PlayerEvent.PlayerLoggedInEvent) {
        val player = event.entity as? ServerPlayer ?: return
        val level = player.server.overworld()
        if (!isDemo(level)) return
        val data = DemoWorldData.get(level)
        // Phase 0: not started yet; phase 2: finished.
        if (data.phase != 0) {
            // Phase 1 or 3 with no live job means a build was cut off by a failure or a restart
            // and is not resumed; a player joining during an active build gets no message.
            if (data.phase != 2 && pending[player.server] == null) {
                player.sendSystemMessage(Component.translatable("demo.nexus_storage.interrupted"))
            }
            return
        }

        data.started()
        // Saving phase 1 before building means a crash mid-build is not followed by a fresh
        // rebuild over partly placed blocks on the next join.
        level.dataStorage.save()
        level.gameRules.getRule(GameRules.RULE_DOMOBSPAWNING).set(false, player.server)
        level.gameRules.getRule(GameRules.RULE_WEATHER_CYCLE).set(false, player.server)
        level.gameRules.getRule(GameRules.RULE_KEEPINVENTORY).set(true, player.server)
        level.gameRules.getRule(GameRules.RULE_SPAWN_RADIUS).set(0, player.server)
        level.gameRules.getRule(GameRules.RULE_SPAWN_CHUNK_RADIUS).set(2, player.server)
        level.setDefaultSpawnPos(BlockPos(0, 1, -8), 0.0f)
        level.setDayTime(6_000L)
        player.server.setDefaultGameType(GameType.CREATIVE)
        player.setGameMode(GameType.CREATIVE)
        player.abilities.flying = true
        player.onUpdateAbilities()
        player.teleportTo(level, 0.5, 2.0, -8.0, 0.0f, 15.0f)
        player.sendSystemMessage(Component.translatable("demo.nexus_storage.preparing"))

        val network = DemoNetwork(level, player.uuid, player.gameProfile.name)
        try {
            network.place()
            // Exhibits are placed later, one per tick, by tick.
            pending[player.server] = Pending(level, player.uuid, network, DemoExhibits.catalogue())
        } catch (failure: RuntimeException) {
            fail(player.server, failure)
        }
    }

    fun stopped(event: ServerStoppedEvent) {
        pending.remove(event.server)
    }

    fun tick(event: ServerTickEvent.Post) {
        val work = pending[event.server] ?: return
        try {
            // A null from configure() means the owners are not available yet; the job retries each
            // tick for up to 200 ticks, then check throws and fail ends the job.
            if (work.identity == null) {
                work.initializationTicks++
                check(work.initializationTicks <= 200) { "Demo network owners did not become available" }
                work.identity = work.network.configure() ?: return
            }
            val identity = work.identity!!
            // The block entities of the exhibit placed last tick are set up now, one tick after
            // their blocks went in.
            work.placed?.let { exhibit ->
                exhibit.labels.forEach { (position, description) ->
                    val panel = work.level.getBlockEntity(position) as InformationPanelBlockEntity
                    if (description.isNotEmpty()) {
                        panel.describeExhibit(description)
                    }
                }
                val display = work.level.getBlockEntity(exhibit.label) as InformationPanelBlockEntity
                display.refreshWall()
                work.network.connect(display, identity)
                val controller = work.level.getBlockEntity(exhibit.position) as? NexusNodeBlockEntity
                // A controller is claimed for the owner, with the name Nexus when the owner is
                // offline; any other node is connected to the network with the identity.
                if (controller is NetworkControllerBlockEntity) {
                    controller.placedBy(
                        event.server.playerList.getPlayer(work.owner)?.gameProfile?.name ?: "Nexus",
                        work.owner,
                    )
                } else if (controller != null) {
                    work.network.connect(controller, identity)
                }
                work.placed = null
            }

            // After the last exhibit, the job waits up to 200 ticks, counted apart from
            // initialization, for the network to report ready.
            val exhibit = work.exhibits.getOrNull(work.next) ?: run {
                work.readinessTicks++
                check(work.readinessTicks <= 200) { "Demo terminal did not become available" }
                if (!work.network.ready()) return
                pending.remove(event.server)
                // Blocks are written to disk before phase 2 is recorded.
                event.server.saveEverything(false, true, true)
                DemoWorldData.get(work.level).completed()
                work.level.dataStorage.save()
                event.server.playerList.getPlayer(work.owner)?.sendSystemMessage(
                    Component.translatable("demo.nexus_storage.ready", work.exhibits.size),
                )
                return
            }
            // next advances only after place returns, so a throwing placement ends the job rather
            // than being skipped.
            place(work.level, exhibit)
            work.placed = exhibit
            work.next++
        } catch (failure: RuntimeException) {
            fail(event.server, failure)
        }
    }

    private fun place(level: ServerLevel, exhibit: DemoExhibits.Exhibit) {
        val pedestal = exhibit.position
        // Loads every chunk the exhibit's bounds touch; shr 4 turns block coordinates into chunk
        // coordinates, so x from -3 to 20 gives chunks -1 through 1.
        for (x in (exhibit.minimum.x shr 4)..(exhibit.maximum.x shr 4)) {
            for (z in (exhibit.minimum.z shr 4)..(exhibit.maximum.z shr 4)) {
                level.getChunk(x, z)
            }
        }
        // Placement stops unless the pedestal and every label position are air, so occupied
        // exhibit positions are not overwritten; the failed check ends the job through fail.
        check(
            level.getBlockState(pedestal).isAir &&
                exhibit.labels.all { level.getBlockState(it.first).isAir },
        )
        check(level.setBlockAndUpdate(pedestal, exhibit.item.block.defaultBlockState()))
        check(level.getBlockState(pedestal).block == exhibit.item.block) {
            "Exhibit placement failed: ${exhibit.id}"
        }
        level.setBlockAndUpdate(exhibit.label.below(), Blocks.WHITE_CONCRETE.defaultBlockState())
        exhibit.labels.forEach { (position) ->
            check(level.setBlockAndUpdate(position, NexusBlocks.informationPanel.get().defaultBlockState()))
        }
    }

    private fun fail(server: MinecraftServer, failure: RuntimeException) {
        // The phase stays at 1, so later joins report the interruption instead of restarting the
        // build.
        pending.remove(server)
        LogUtils.getLogger().error("Nexus demo initialization stopped; existing blocks will not be overwritten", failure)
        server.playerList.players.forEach {
            it.sendSystemMessage(Component.translatable("demo.nexus_storage.interrupted"))
        }
    }

    private class Pending(
        val level: ServerLevel,
        val owner: UUID,
        val network: DemoNetwork,
        val exhibits: List<DemoExhibits.Exhibit>,
    ) {
        /**
         * Null until configure() returns an identity; after that the same value is used for every
         * connect.
         */
        var identity: UUID? = null
        /**
         * Index in exhibits of the next exhibit to place.
         */
        var next = 0
        /**
         * The exhibit placed on the previous tick whose block entities still need setting up.
         */
        var placed: DemoExhibits.Exhibit? = null
        var initializationTicks = 0
        var readinessTicks = 0
    }
}
