// Stand-in for DataFixerUpper com.mojang.serialization.JsonOps: only the members this project calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> input) {
        JsonArray array = new JsonArray();
        input.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
        JsonObject object = new JsonObject();
        map.forEach(pair -> object.add(pair.getFirst().getAsString(), pair.getSecond()));
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isNumber()) {
                return DataResult.success(primitive.getAsNumber());
            }
            if (primitive.isBoolean()) {
                return DataResult.success(primitive.getAsBoolean() ? 1 : 0);
            }
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive && (primitive.isString() || primitive.isNumber())) {
            return DataResult.success(primitive.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) {
            return DataResult.success(StreamSupport.stream(array.spliterator(), false));
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject object) {
            List<Pair<JsonElement, JsonElement>> entries = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // A JSON null value is passed on unchanged here. DataFixerUpper's JsonOps gives
                // null in its place, so a field set to null counts as absent and optionalFieldOf
                // falls back to its default instead of failing to parse it.
                entries.add(Pair.of(new JsonPrimitive(entry.getKey()), entry.getValue()));
            }
            return DataResult.success(entries.stream());
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (input instanceof JsonObject) {
            return outOps.createMap(getMapValues(input).getOrThrow()
                .map(pair -> Pair.of(outOps.createString(pair.getFirst().getAsString()), convertTo(outOps, pair.getSecond()))));
        }
        if (input instanceof JsonArray) {
            return outOps.createList(getStream(input).getOrThrow().map(element -> convertTo(outOps, element)));
        }
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isString()) {
                return outOps.createString(primitive.getAsString());
            }
            if (primitive.isBoolean()) {
                return outOps.createBoolean(primitive.getAsBoolean());
            }
            Number number = primitive.getAsNumber();
            double value = number.doubleValue();
            // Here a whole number written with a decimal point, such as 2.0, stays a double, and
            // whole values become only int or long. DataFixerUpper treats 2.0 as the whole number
            // 2, picks the smallest of byte, short, int and long that holds it, and uses float for
            // a fraction when float keeps the value exactly.
            if (value == Math.rint(value) && !primitive.getAsString().contains(".")) {
                long whole = number.longValue();
                return whole == (int) whole ? outOps.createInt((int) whole) : outOps.createLong(whole);
            }
            return outOps.createNumeric(value);
        }
        return outOps.empty();
    }
}
