// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.EntityType: only the members this project calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Registers seven types with fixed sizes; the player type has no factory and is not serialized, so
 * create gives null and the tag-based create gives empty for it. Unlike the game,
 * loadEntityRecursive reads no passengers.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", new EntityType<>(ItemEntity::new, 0.25F, 0.25F, true));
    public static final EntityType<Marker> MARKER = register("marker", new EntityType<>(Marker::new, 0.0F, 0.0F, true));
    public static final EntityType<Chicken> CHICKEN = register("chicken", new EntityType<>(Chicken::new, 0.4F, 0.7F, true));
    public static final EntityType<Pig> PIG = register("pig", new EntityType<>(Pig::new, 0.9F, 0.9F, true));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", new EntityType<>(EnderDragon::new, 16.0F, 8.0F, true));
    public static final EntityType<WitherBoss> WITHER = register("wither", new EntityType<>(WitherBoss::new, 0.9F, 3.5F, true));
    public static final EntityType<Player> PLAYER = register("player", new EntityType<>(null, 0.6F, 1.8F, false));
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final boolean serialize;

    public EntityType(EntityFactory<T> factory, float width, float height, boolean serialize) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.serialize = serialize;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityType<T> type) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), type);
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public boolean canSerialize() {
        return serialize;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag);
    }

    public Component getDescription() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return Component.translatable("entity." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(tag.getString("id")))
            .map(type -> type.create(level))
            .map(entity -> {
                entity.load(tag);
                return entity;
            });
    }

    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        return create(tag, level).map(onLoaded).orElse(null);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
