// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.crafting.ShapedRecipePattern: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    private static final MapCodec<List<String>> PATTERN = Codec.STRING.listOf(1, 3).fieldOf("pattern");
    // "key" maps single characters of the pattern to ingredients, "pattern" lists the rows.
    static final MapCodec<ShapedRecipePattern> MAP_CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ShapedRecipePattern> decode(DynamicOps<T> ops, Map<String, T> input) {
            if (!input.containsKey("key")) {
                return DataResult.error(() -> "No key key in " + input.keySet());
            }
            // Unlike the game, decoding keeps blank edge rows and columns instead of trimming
            // them, and checks neither equal row widths nor key symbols that are unused or
            // undefined.
            return PATTERN.decode(ops, input).flatMap(pattern -> ops.getMapValues(input.get("key")).flatMap(entries -> {
                Map<Character, Ingredient> key = new LinkedHashMap<>();
                for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                    String symbol = ops.getStringValue(entry.getFirst()).result().orElse("");
                    DataResult<Ingredient> ingredient = Ingredient.CODEC_NONEMPTY.parse(ops, entry.getSecond());
                    if (symbol.length() != 1 || symbol.equals(" ") || ingredient.isError()) {
                        return DataResult.error(() -> "Invalid key entry '" + symbol + "'");
                    }
                    key.put(symbol.charAt(0), ingredient.getOrThrow());
                }
                return DataResult.success(of(key, pattern));
            }));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ShapedRecipePattern value, DynamicOps<T> ops, Map<String, T> prefix) {
            // The game writes back the key and pattern it read; this rebuilds them with letters A,
            // B, C in first-seen order, so the symbols change on a round trip.
            List<Ingredient> symbols = new ArrayList<>();
            List<String> rows = new ArrayList<>();
            for (int y = 0; y < value.height; y++) {
                StringBuilder row = new StringBuilder();
                for (int x = 0; x < value.width; x++) {
                    Ingredient ingredient = value.ingredients.get(x + y * value.width);
                    if (ingredient.isEmpty()) {
                        row.append(' ');
                    } else {
                        if (!symbols.contains(ingredient)) {
                            symbols.add(ingredient);
                        }
                        row.append((char) ('A' + symbols.indexOf(ingredient)));
                    }
                }
                rows.add(row.toString());
            }
            List<Pair<T, T>> key = new ArrayList<>();
            for (int i = 0; i < symbols.size(); i++) {
                key.add(Pair.of(ops.createString(String.valueOf((char) ('A' + i))), Ingredient.CODEC.encodeStart(ops, symbols.get(i)).getOrThrow()));
            }
            prefix.put("key", ops.createMap(key.stream()));
            return PATTERN.encode(rows, ops, prefix);
        }
    };
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;

    private ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        return of(key, List.of(pattern));
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        int width = pattern.get(0).length();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * pattern.size(), Ingredient.EMPTY);
        for (int y = 0; y < pattern.size(); y++) {
            for (int x = 0; x < width; x++) {
                char symbol = pattern.get(y).charAt(x);
                ingredients.set(x + y * width, symbol == ' ' ? Ingredient.EMPTY : key.get(symbol));
            }
        }
        return new ShapedRecipePattern(width, pattern.size(), ingredients);
    }

    public boolean matches(CraftingInput input) {
        if (input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get((mirrored ? width - x - 1 : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (!ingredient.test(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }
}
