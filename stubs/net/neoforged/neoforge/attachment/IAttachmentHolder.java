// Stand-in for NeoForge 21.1 net.neoforged.neoforge.attachment.IAttachmentHolder: only the members this project calls.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

/** Implemented by levels, chunks and entities; the values live in each AttachmentType, keyed by holder. */
public interface IAttachmentHolder {
    default boolean hasData(AttachmentType<?> type) {
        return type.values.containsKey(this);
    }

    default <T> boolean hasData(Supplier<AttachmentType<T>> type) {
        return hasData(type.get());
    }

    default <T> T getData(AttachmentType<T> type) {
        T value = type.values.get(this);
        if (value == null) {
            value = type.defaultValueSupplier.apply(this);
            type.values.put(this, value);
        }
        return value;
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }
}
