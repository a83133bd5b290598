// Stand-in for Mekanism 10.7.19 mekanism.common.tile.interfaces.IRedstoneControl: only the members this project calls.
package mekanism.common.tile.interfaces;

import java.util.Locale;
import net.minecraft.network.chat.Component;

public interface IRedstoneControl {
    RedstoneControl getControlType();

    void setControlType(RedstoneControl type);

    boolean supportsMode(RedstoneControl mode);

    enum RedstoneControl {
        DISABLED,
        HIGH,
        LOW,
        PULSE;

        public Component getTextComponent() {
            return Component.translatable("mekanism.redstone_control." + name().toLowerCase(Locale.ROOT));
        }
    }
}
