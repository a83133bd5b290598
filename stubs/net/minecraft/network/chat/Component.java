// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.Component: only the members this project calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    ComponentContents getContents();

    List<Component> getSiblings();

    default Style getStyle() {
        return Style.EMPTY;
    }

    /** The text as the client draws it, in the language loaded (see Language). */
    default FormattedCharSequence getVisualOrderText() {
        return Language.getInstance().getVisualOrder(this);
    }

    // Plain text: literal text as is, a translation in the language loaded (see Language) or else as its fallback or key
    // followed by its arguments, then the siblings.
    @Override
    default String getString() {
        StringBuilder text = new StringBuilder();
        if (getContents() instanceof PlainTextContents plain) {
            text.append(plain.text());
        } else if (getContents() instanceof TranslatableContents translation && Language.getInstance().has(translation.getKey())) {
            text.append(Language.plain(MutableComponent.create(translation).getVisualOrderText()));
        } else if (getContents() instanceof TranslatableContents translation) {
            // Missing translations show the fallback or key followed by the arguments in brackets;
            // Minecraft instead uses that text as the format, so arguments show only where it has
            // placeholders such as %s.
            text.append(translation.getFallback() != null ? translation.getFallback() : translation.getKey());
            Object[] args = translation.getArgs();
            if (args.length > 0) {
                text.append('[');
                for (int i = 0; i < args.length; i++) {
                    text.append(i > 0 ? ", " : "").append(args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]));
                }
                text.append(']');
            }
        }
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    default MutableComponent copy() {
        return new MutableComponent(getContents(), new ArrayList<>(getSiblings())).setStyle(getStyle());
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, new Object[0]));
    }

    class Serializer {
        private Serializer() {
        }

        public static String toJson(Component component, HolderLookup.Provider registries) {
            return serialize(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null || json.isEmpty() ? null : deserialize(JsonParser.parseString(json));
        }

        /**
         * Writes only text or translate content with fallback, arguments and siblings, always as
         * an object; Minecraft also writes style fields and other content kinds, and writes a
         * plain literal with no style or siblings as a bare JSON string.
         */
        private static JsonElement serialize(Component component) {
            JsonObject json = new JsonObject();
            if (component.getContents() instanceof PlainTextContents plain) {
                json.addProperty("text", plain.text());
            } else if (component.getContents() instanceof TranslatableContents translation) {
                json.addProperty("translate", translation.getKey());
                if (translation.getFallback() != null) {
                    json.addProperty("fallback", translation.getFallback());
                }
                if (translation.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : translation.getArgs()) {
                        if (arg instanceof Component argument) {
                            with.add(serialize(argument));
                        } else if (arg instanceof Number number) {
                            with.add(number);
                        } else if (arg instanceof Boolean bool) {
                            with.add(bool);
                        } else {
                            with.add(String.valueOf(arg));
                        }
                    }
                    json.add("with", with);
                }
            }
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                component.getSiblings().forEach(sibling -> extra.add(serialize(sibling)));
                json.add("extra", extra);
            }
            return json;
        }

        private static MutableComponent deserialize(JsonElement json) {
            if (json.isJsonPrimitive()) {
                return literal(json.getAsString());
            }
            if (json.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement element : json.getAsJsonArray()) {
                    MutableComponent next = deserialize(element);
                    first = first == null ? next : first.append(next);
                }
                return first == null ? empty() : first;
            }
            JsonObject object = json.getAsJsonObject();
            MutableComponent component;
            if (object.has("translate")) {
                String fallback = object.has("fallback") ? object.get("fallback").getAsString() : null;
                List<Object> args = new ArrayList<>();
                if (object.has("with")) {
                    for (JsonElement arg : object.getAsJsonArray("with")) {
                        args.add(arg.isJsonPrimitive() ? primitive(arg.getAsJsonPrimitive()) : deserialize(arg));
                    }
                }
                component = MutableComponent.create(new TranslatableContents(object.get("translate").getAsString(), fallback, args.toArray()));
            } else {
                component = literal(object.has("text") ? object.get("text").getAsString() : "");
            }
            if (object.has("extra")) {
                for (JsonElement sibling : object.getAsJsonArray("extra")) {
                    component.append(deserialize(sibling));
                }
            }
            return component;
        }

        private static Object primitive(JsonPrimitive value) {
            if (value.isBoolean()) {
                return value.getAsBoolean();
            }
            if (!value.isNumber()) {
                return value.getAsString();
            }
            double number = value.getAsDouble();
            if (number != Math.rint(number)) {
                return number;
            }
            long whole = value.getAsLong();
            return whole == (int) whole ? (Object) (int) whole : (Object) whole;
        }
    }
}
