// Stand-in for EMI 1.1 (NeoForge 1.21.1) dev.emi.emi.api.widget.DrawableWidget: only the members this project calls.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphics;

public class DrawableWidget {
    private final DrawableWidgetConsumer consumer;

    public DrawableWidget(DrawableWidgetConsumer consumer) {
        this.consumer = consumer;
    }

    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        // Draws at the caller's coordinates, unlike EMI, which first translates to the widget's x,
        // y.
        consumer.render(draw, mouseX, mouseY, delta);
    }

    public interface DrawableWidgetConsumer {
        void render(GuiGraphics draw, int mouseX, int mouseY, float delta);
    }
}
