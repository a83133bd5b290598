// Stand-in for DataFixerUpper com.mojang.serialization.DataResult: only the members this project calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // Errors here hold no partial result. DataFixerUpper's errors may carry one, which map
        // transforms and resultOrPartial hands back.
        return new DataResult<>(null, message);
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return isError() ? Optional.empty() : Optional.ofNullable(value);
    }

    public R getOrThrow() {
        if (isError()) {
            throw new IllegalStateException(message.get());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return isError() ? error(message) : success(function.apply(value));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        return isError() ? error(message) : function.apply(value);
    }

    @Override
    public String toString() {
        return isError() ? "DataResult.Error['" + message.get() + "']" : "DataResult.Success[" + value + "]";
    }
}
