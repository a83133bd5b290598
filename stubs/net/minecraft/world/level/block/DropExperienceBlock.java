// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.DropExperienceBlock: only the members this project calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class DropExperienceBlock extends Block {
    private final IntProvider xpRange;

    public DropExperienceBlock(IntProvider xpRange, BlockBehaviour.Properties properties) {
        super(properties);
        // xpRange is only stored, so no experience drops on break, unlike Minecraft.
        this.xpRange = xpRange;
    }

    @Override
    public MapCodec<? extends DropExperienceBlock> codec() {
        return simpleCodec(properties -> new DropExperienceBlock(xpRange, properties));
    }
}
