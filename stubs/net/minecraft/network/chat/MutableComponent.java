// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.MutableComponent: only the members this project calls.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;

    private MutableComponent(String text) {
        this.text = text;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    @Override
    public String getString() {
        return text;
    }
}
