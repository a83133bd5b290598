// Stand-in for NeoForge 21.1 net.neoforged.neoforge.fluids.FluidStack: only the members this project calls.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A fluid, an amount in millibuckets and the data components of that fluid. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null);
    /**
     * This stub writes the fluid as a resource location and the components as NBT; NeoForge's
     * codec sends a registry holder id and uses the component patch stream codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public FluidStack decode(RegistryFriendlyByteBuf buffer) {
            int amount = buffer.readVarInt();
            if (amount <= 0) return EMPTY;
            Fluid fluid = BuiltInRegistries.FLUID.get(buffer.readResourceLocation());
            DataComponentPatch patch = DataComponentPatch.CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, buffer.registryAccess()),
                    buffer.readNbt()).getOrThrow();
            return new FluidStack(fluid.builtInRegistryHolder(), amount, patch);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, FluidStack stack) {
            if (stack.isEmpty()) {
                buffer.writeVarInt(0);
                return;
            }
            buffer.writeVarInt(stack.getAmount());
            buffer.writeResourceLocation(BuiltInRegistries.FLUID.getKey(stack.getFluid()));
            buffer.writeNbt(DataComponentPatch.CODEC.encodeStart(RegistryOps.create(NbtOps.INSTANCE, buffer.registryAccess()),
                    stack.getComponentsPatch()).getOrThrow());
        }
    };

    /** {"id": "minecraft:water", "amount": 1000}. */
    public static final Codec<FluidStack> CODEC = new MapCodec<FluidStack>() {
        @Override
        public <T> DataResult<FluidStack> decode(DynamicOps<T> ops, Map<String, T> input) {
            return Codec.STRING.fieldOf("id").decode(ops, input).flatMap(id -> {
                Fluid fluid = BuiltInRegistries.FLUID.getOptional(ResourceLocation.parse(id)).orElse(Fluids.EMPTY);
                if (fluid == Fluids.EMPTY) return DataResult.error(() -> "Unknown or empty fluid " + id);
                return Codec.intRange(1, Integer.MAX_VALUE).fieldOf("amount").decode(ops, input).map(amount -> new FluidStack(fluid, amount));
            });
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(FluidStack input, DynamicOps<T> ops, Map<String, T> prefix) {
            // Components are neither written nor read by this stub's codec; NeoForge's codec also
            // carries an optional components field.
            return Codec.STRING.fieldOf("id").encode(BuiltInRegistries.FLUID.getKey(input.getFluid()).toString(), ops, prefix)
                    .flatMap(fields -> Codec.INT.fieldOf("amount").encode(input.getAmount(), ops, fields));
        }
    }.codec();

    private final Fluid fluid;
    private final int amount;
    private final DataComponentPatch patch;

    private FluidStack(Void unused) {
        this.fluid = null;
        this.amount = 0;
        this.patch = DataComponentPatch.EMPTY;
    }

    public FluidStack(Fluid fluid, int amount) {
        this(fluid.builtInRegistryHolder(), amount, DataComponentPatch.EMPTY);
    }

    public FluidStack(Holder<Fluid> fluid, int amount, DataComponentPatch patch) {
        this.fluid = fluid.value();
        this.amount = amount;
        this.patch = patch;
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    /** The fluid's type: lava gives light 15, as NeoForge's vanilla fluid types do. */
    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        // Each call builds a new FluidType carrying only a light level; NeoForge returns the
        // fluid's registered type.
        return new net.neoforged.neoforge.fluids.FluidType(getFluid() == net.minecraft.world.level.material.Fluids.LAVA ? 15 : 0);
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : patch;
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() || amount <= 0 ? EMPTY : new FluidStack(fluid.builtInRegistryHolder(), amount, patch);
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid.builtInRegistryHolder(), amount, patch);
    }

    /** Vanilla fluid types are named after their block, mod fluid types "fluid_type.<namespace>.<path>". */
    public Component getHoverName() {
        // The translation key comes from the fluid's own id, so a flowing fluid gets its own key;
        // NeoForge takes the name from the fluid type's description.
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(getFluid());
        String prefix = id.getNamespace().equals("minecraft") ? "block." : "fluid_type.";
        return Component.translatable(prefix + id.getNamespace() + "." + id.getPath());
    }

    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        if (first.getFluid() != second.getFluid()) return false;
        return first.isEmpty() && second.isEmpty() || first.getComponentsPatch().equals(second.getComponentsPatch());
    }

    public static boolean matches(FluidStack first, FluidStack second) {
        return first == second || first.getAmount() == second.getAmount() && isSameFluidSameComponents(first, second);
    }

    @Override
    public String toString() {
        return getAmount() + " " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}
