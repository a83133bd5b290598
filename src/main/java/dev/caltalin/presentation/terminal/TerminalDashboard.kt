/*
 * Draws the terminal screen's main content for the menu's current mode: diagnostic rings and
 * history charts in monitor mode, the selected machine bay in host mode, and summary cards with
 * storage and energy meters in network mode. draw picks at most one branch from menu.view and then
 * always calls hint, which can overlay a warning panel. The four gauges persist across frames, so
 * ring animation carries between draw calls. tooltip repeats the monitor ring layout to find the
 * diagnostic under the pointer, and every label goes through text, which prefixes the
 * gui.nexus_storage key namespace.
 */
package dev.caltalin.presentation.terminal

import dev.caltalin.application.format.DisplayAmounts
import dev.caltalin.application.monitoring.MetricSample
import dev.caltalin.domain.monitoring.DiagnosticKind
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.menu.NexusTerminalMenu
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.registry.NexusBlocks
import dev.caltalin.presentation.icon.NexusGlyph
import dev.caltalin.presentation.icon.NexusIcons
import dev.caltalin.presentation.theme.NexusTheme
import dev.caltalin.presentation.widget.MetricTransition
import dev.caltalin.presentation.widget.NexusMetricChart
import dev.caltalin.presentation.widget.NexusPanel
import dev.caltalin.presentation.widget.NexusProgressBar
import dev.caltalin.presentation.widget.NexusTypography

import java.util.LinkedHashSet

import net.minecraft.Util
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks

/** Renders diagnostics and device summaries. */
internal class TerminalDashboard(private val menu: NexusTerminalMenu, private val font: Font) {
    /**
     * One transition per ring, indexed in the same order as the kind list in monitor, each built
     * with 140L.
     */
    private val gauges = List(4) { MetricTransition(140L) }

    /**
     * machine is the bay index handed to host; when view is null no branch matches and only hint
     * runs, which itself returns on a null view.
     */
    fun draw(graphics: GuiGraphics, selected: Int, machine: Int) {
        val view = menu.view
        when {
            view?.mode == TerminalMode.MONITOR -> monitor(graphics)
            // MACHINES mode also shows the host panel when the device has a server and is not a
            // terminal node; MONITOR is tested first, so it takes precedence.
            view?.mode == TerminalMode.HOST || (view?.mode == TerminalMode.MACHINES && menu.device?.server != null && menu.device?.role != NodeRole.TERMINAL) -> host(graphics, machine)
            view?.mode == TerminalMode.NETWORK -> network(graphics)
        }
        // Called after the mode content so the warning panel is drawn on top of it.
        hint(graphics)
    }
    private fun hint(graphics: GuiGraphics) {
        val view=menu.view?:return
        // Draws nothing unless the access presentation says this mode and status replace the
        // normal content.
        if(!TerminalAccessPresentation.replacesContent(view.mode,view.status))return
        val x=132; val y=120
        NexusPanel.draw(graphics,x,112,352,132)
        NexusIcons.draw(graphics,NexusGlyph.WARNING,x+6,y,16,NexusTheme.Status.warning)
        // Wrapped at 312 so text starting at x+32 stays inside the 352-wide panel; only the first
        // six lines are drawn.
        val lines=font.split(text(TerminalAccessPresentation.diagnostic(view.status,menu.device?.server?.status)),312)
        lines.take(6).forEachIndexed { index, line -> graphics.drawString(font,line,x+32,y+index*font.lineHeight,NexusTheme.Status.warning,false) }
    }
    private fun monitor(graphics: GuiGraphics) {
        listOf(DiagnosticKind.RAM,DiagnosticKind.CAPACITY,DiagnosticKind.ENERGY,DiagnosticKind.CPU).forEachIndexed { index, kind ->
            val reading=menu.diagnostics.firstOrNull{it.kind==kind}
            // Fill fraction, for example used 30 of capacity 120 gives 0.25; null when the reading
            // is missing or capacity is zero, which avoids dividing by zero.
            val value=reading?.takeIf{it.capacity>0}?.let{it.used.toDouble()/it.capacity}
            val animated=gauges[index].read(value,Util.getMillis(),TerminalPreferences.animations.get())
            // Rings start at x 165 and are 132 apart; missing readings display as 0 / 0.
            NexusMetricChart.ring(graphics,165+index*132,72,64,text("diagnostic.short_${kind.name.lowercase()}"),reading?.used?:0,reading?.capacity?:0,animated)}
        val samples=menu.telemetryHistory.values()
        // Ticks of unavailable samples, kept in an insertion-ordered set and shared by both charts
        // to mark gaps.
        val interrupted=samples.filterNot(MetricSample::available).mapTo(LinkedHashSet(),MetricSample::tick)
        NexusMetricChart.draw(graphics,132,159,262,140,text("monitor_screen.energy_history"),samples.map{it.tick to it.energy},menu.energy.capacity,unavailable=interrupted)
        // Consumption is scaled against the cluster supply, or 0 when the device or cluster is
        // absent.
        NexusMetricChart.draw(graphics,406,159,262,140,text("monitor_screen.power_history"),samples.map{it.tick to it.consumption},menu.device?.cluster?.supply?:0,NexusTheme.Status.success,interrupted)
    }
    fun tooltip(graphics: GuiGraphics, mouseX: Int, mouseY: Int, left: Int, top: Int) {
        if (menu.view?.mode != TerminalMode.MONITOR) return
        // The ring row is treated as four 132-wide columns starting 150 right of the screen's left
        // edge, so x 0..527 maps to index 0..3; for example mouseX-left 420 gives x 270, index 2,
        // ENERGY.
        val x = mouseX - left - 150; val y = mouseY - top
        if (x !in 0..527 || y !in 68..150) return
        val kind = listOf(DiagnosticKind.RAM, DiagnosticKind.CAPACITY, DiagnosticKind.ENERGY, DiagnosticKind.CPU)[x / 132]
        val reading = menu.diagnostics.firstOrNull { it.kind == kind } ?: return
        // The third line shows the waiting count when it is positive, otherwise the live label.
        val lines=listOf(text("diagnostic.${reading.kind.name.lowercase()}"),Component.literal("${reading.used} / ${reading.capacity}"),if(reading.waiting>0)text("diagnostic.waiting",reading.waiting)else text("diagnostic.live"),text("diagnostic.transfer_hint"))
        val wrapped=lines.flatMap{font.split(it,250)}
        graphics.renderTooltip(font,wrapped,mouseX,mouseY)
    }
    private fun host(graphics: GuiGraphics, selected: Int) {
        val x=240; val y=64
        // With no device, not even the panel is drawn.
        val device=menu.device?:return
        NexusPanel.draw(graphics,x,y,244,264-y-4)
        // getOrNull makes an out-of-range selection fall back to the install hint.
        val machine=device.machines.getOrNull(selected)
        graphics.drawString(font,text("machine_bays",device.machines.size,9),x+6,y+6,NexusTheme.Text.accent,false)
        wrapped(graphics,machine?.item?.hoverName?:text("install_hint"),x+6,y+24,232)
        if(machine!=null)graphics.drawString(font,text("machine_installed"),x+6,y+48,NexusTheme.Status.success,false)
    }

    private fun network(graphics: GuiGraphics) {
        val view=menu.view; val device=menu.device; val x=132; val y=64; val width=536
        // With width 536, cellWidth is (536-8)/3 = 176, so three cards with 4-pixel gaps fill the
        // row.
        val cellWidth=(width-8)/3; val localEnergy=device?.role==NodeRole.ENERGY; val localStorage=device?.role==NodeRole.STORAGE
        card(graphics,x,y,cellWidth,ItemStack(NexusBlocks.controller.get()),text("nodes_short",device?.nodes?:0))
        card(graphics,x+cellWidth+4,y,cellWidth,ItemStack(NexusBlocks.server.get()),text("cores_short",view?.cores?:0))
        card(graphics,x+(cellWidth+4)*2,y,cellWidth,ItemStack(Blocks.FURNACE),text("machines_short",view?.machines?:0))
        // Connector: one horizontal line at y+40 from the centre of the first card to the centre
        // of the last, plus a vertical drop from each card's bottom edge at y+36.
        val from=y+36+4; graphics.fill(x+cellWidth/2,from,x+width-cellWidth/2,from+1,NexusTheme.Border.strong); repeat(3){graphics.fill(x+cellWidth/2+it*(cellWidth+4),y+36,x+cellWidth/2+it*(cellWidth+4)+1,from,NexusTheme.Border.strong)}
        // Storage nodes show their own stored and capacity, and the !! holds because localStorage
        // implies a device; otherwise the meter appears only with a resource-type filter, else
        // view.used is shown as a count of resource kinds.
        if(localStorage||view?.filter?.resourceType!=null)meter(graphics,x,from+6,width/2-4,if(localStorage)device!!.stored else view?.used?:0L,if(localStorage)device!!.capacity else view?.capacity?:0L,"storage_meter")
        else wrapped(graphics,text("resource_kinds",view?.used?:0L),x,from+6,width/2-4)
        // Energy nodes show their own buffer; any other role shows the network energy held by the
        // menu.
        meter(graphics,x+width/2+4,from+6,width/2-4,if(localEnergy)device!!.energy else menu.energy.stored,if(localEnergy)device!!.energyCapacity else menu.energy.capacity,"energy_meter")
        // External interface nodes get no source label.
        if(device?.role!= NodeRole.EXTERNAL_INTERFACE)graphics.drawString(font,text(if(localEnergy||localStorage)"local_device" else "loaded_network"),x,270,NexusTheme.Text.tertiary,false)
    }
    private fun card(graphics: GuiGraphics,x:Int,y:Int,width:Int,item:ItemStack,label:Component){NexusPanel.draw(graphics,x,y,width,36);graphics.renderItem(item,x+4,y+10);NexusTypography.vertical(graphics,label,x+24,y+18f,width-32,NexusTheme.Text.primary,0.85f)}
    /**
     * Label, then formatted amounts one line below, then a 4-pixel bar at y+20.
     */
    private fun meter(graphics: GuiGraphics,x:Int,y:Int,width:Int,value:Long,capacity:Long,key:String){graphics.drawString(font,text(key),x,y,NexusTheme.Text.secondary,false);graphics.drawString(font,compact(value)+" / "+compact(capacity),x,y+font.lineHeight+1,NexusTheme.Text.primary,false);NexusProgressBar.draw(graphics,x,y+20,width,4,value,capacity)}
    /**
     * Draws at most three wrapped lines and silently drops the rest.
     */
    private fun wrapped(graphics:GuiGraphics,text:Component,x:Int,y:Int,width:Int){font.split(text,width).take(3).forEachIndexed{index,line->graphics.drawString(font,line,x,y+index*font.lineHeight,NexusTheme.Text.primary,false)}}
    private fun text(key:String,vararg arguments:Any?): MutableComponent=Component.translatable("gui.nexus_storage.$key",*arguments)
    private fun compact(amount: Long): String = DisplayAmounts.decimal(amount)
}
