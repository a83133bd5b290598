// Stand-in for EMI 1.1 (NeoForge 1.21.1) dev.emi.emi.api.widget.WidgetHolder: only the members this project calls.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;
import java.util.List;
import net.minecraft.network.chat.Component;

/** The widgets of a recipe's display: drawables, slots and tooltip areas at x, y. */
public interface WidgetHolder {
    DrawableWidget addDrawable(int x, int y, int width, int height, DrawableWidget.DrawableWidgetConsumer consumer);

    SlotWidget addSlot(EmiIngredient stack, int x, int y);

    void addTooltipText(List<Component> text, int x, int y, int width, int height);
}
