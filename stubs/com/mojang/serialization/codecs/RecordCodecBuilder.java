// Stand-in for DataFixerUpper com.mojang.serialization.codecs.RecordCodecBuilder: only the members this project calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    @SuppressWarnings("unchecked")
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return ((RecordCodecBuilder<O, O>) builder.apply(new Instance<>())).codec;
    }

    public static final class Mu<O> implements K1 {
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> {
        }

        public <T1, T2, T3, T4, T5, T6, T7> Products.P7<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6, T7> group(
            App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3,
            App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6,
            App<RecordCodecBuilder.Mu<O>, T7> t7) {
            return new Products.P7<>(t1, t2, t3, t4, t5, t6, t7);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T1, T2, T3, T4, T5, T6, T7, R> App<RecordCodecBuilder.Mu<O>, R> apply7(Function7<T1, T2, T3, T4, T5, T6, T7, R> function,
            App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3,
            App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6,
            App<RecordCodecBuilder.Mu<O>, T7> t7) {
            List<RecordCodecBuilder<O, Object>> fields = List.of((RecordCodecBuilder<O, Object>) t1, (RecordCodecBuilder<O, Object>) t2,
                (RecordCodecBuilder<O, Object>) t3, (RecordCodecBuilder<O, Object>) t4, (RecordCodecBuilder<O, Object>) t5,
                (RecordCodecBuilder<O, Object>) t6, (RecordCodecBuilder<O, Object>) t7);
            MapCodec<R> codec = new MapCodec<>() {
                @Override
                public <T> DataResult<R> decode(DynamicOps<T> ops, Map<String, T> input) {
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        DataResult<Object> value = fields.get(i).codec.decode(ops, input);
                        // Decoding stops at the first field that fails, so only that field's
                        // message is reported. DataFixerUpper decodes every field and joins the
                        // messages of all the fields that fail.
                        if (value.isError()) {
                            return value.map(ignored -> null);
                        }
                        values[i] = value.getOrThrow();
                    }
                    return DataResult.success(function.apply((T1) values[0], (T2) values[1], (T3) values[2], (T4) values[3],
                        (T5) values[4], (T6) values[5], (T7) values[6]));
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(R input, DynamicOps<T> ops, Map<String, T> prefix) {
                    DataResult<Map<String, T>> result = DataResult.success(prefix);
                    for (RecordCodecBuilder<O, Object> field : fields) {
                        result = result.flatMap(map -> field.codec.encode(field.getter.apply((O) input), ops, map));
                    }
                    return result;
                }
            };
            return (App<RecordCodecBuilder.Mu<O>, R>) (Object) new RecordCodecBuilder<O, R>(o -> (R) o, codec);
        }
    }
}
