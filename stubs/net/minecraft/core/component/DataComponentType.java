// Stand-in for Minecraft 1.21.1 net.minecraft.core.component.DataComponentType: only the members this project calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;

public interface DataComponentType<T> {
    Codec<T> codec();

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> persistent = codec;
            return new DataComponentType<>() {
                @Override
                public Codec<T> codec() {
                    return persistent;
                }

                @Override
                public String toString() {
                    // An unregistered type prints null in this stub, unlike Minecraft, which
                    // prints [unregistered].
                    return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
                }
            };
        }
    }
}
