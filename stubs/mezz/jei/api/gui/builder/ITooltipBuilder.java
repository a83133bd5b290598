// Stand-in for JEI 19.21 (NeoForge 1.21.1) mezz.jei.api.gui.builder.ITooltipBuilder: only the members this project calls.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.Component;

public interface ITooltipBuilder {
    void add(Component line);
}
