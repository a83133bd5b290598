// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.components.EditBox: only the members this project calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: typed characters go in at the cursor while it is focused and editable, within the maximum
 * length and the filter; Backspace, Delete, Left, Right, Home and End edit and move, Ctrl+A selects all; the responder hears
 * each change.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int highlight;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursor);
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed();
        }
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextColorUneditable(int color) {
        textColorUneditable = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    boolean isEditable() {
        return editable;
    }

    public int getInnerWidth() {
        return bordered ? width - 8 : width;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void moveCursorToEnd(boolean select) {
        cursor = value.length();
        if (!select) highlight = cursor;
    }

    public void setHighlightPos(int position) {
        highlight = Math.max(0, Math.min(position, value.length()));
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    /** Puts the text in place of the selection, cut to the room left. */
    public void insertText(String text) {
        int start = Math.min(cursor, highlight);
        int end = Math.max(cursor, highlight);
        int room = maxLength - value.length() + (end - start);
        String inserted = text.length() > room ? text.substring(0, Math.max(room, 0)) : text;
        String next = value.substring(0, start) + inserted + value.substring(end);
        if (!filter.test(next)) return;
        value = next;
        cursor = highlight = start + inserted.length();
        changed();
    }

    private void delete(int direction) {
        if (cursor != highlight) {
            insertText("");
            return;
        }
        int other = Math.max(0, Math.min(value.length(), cursor + direction));
        highlight = other;
        insertText("");
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters are only checked for being control characters, so the section sign,
        // which Minecraft refuses in text boxes, goes in here.
        if (!canConsumeInput() || Character.isISOControl(codePoint)) return false;
        insertText(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        if (keyCode == 65 && net.minecraft.client.gui.screens.Screen.hasControlDown()) {
            moveCursorToEnd(false);
            setHighlightPos(0);
            return true;
        }
        // Only these keys are handled, so there is no Shift selection, no word jumps and none of
        // the Ctrl+C, V or X clipboard keys that Minecraft handles.
        switch (keyCode) {
            case 259 -> delete(-1);
            case 261 -> delete(1);
            case 262 -> cursor = highlight = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = highlight = Math.max(0, cursor - 1);
            case 268 -> cursor = highlight = 0;
            case 269 -> moveCursorToEnd(false);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // A click always puts the cursor at the end here, while Minecraft places it at the
        // character that was clicked.
        moveCursorToEnd(false);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        // Only the text is drawn, with no border, cursor or selection, and always from the start
        // of the value, while Minecraft scrolls to keep the cursor in view.
        int textX = bordered ? getX() + 4 : getX();
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        if (!value.isEmpty()) graphics.drawString(font, font.plainSubstrByWidth(value, getInnerWidth()), textX, textY, editable ? textColor : textColorUneditable);
        else if (hint != null && !isFocused()) graphics.drawString(font, hint, textX, textY, textColor);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", value));
    }
}
