// Stand-in for Minecraft 1.21.1 net.minecraft.nbt.TagParser: only the members this project calls.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE_PATTERN_NOSUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PATTERN = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT_PATTERN = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        return new TagParser(new StringReader(text)).readSingleStruct();
    }

    CompoundTag readSingleStruct() throws CommandSyntaxException {
        CompoundTag tag = readStruct();
        skipWhitespace();
        if (reader.canRead()) {
            throw error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String message) {
        // Errors carry plain literal messages here; Minecraft's parser uses fixed translatable
        // exception types.
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    private void skipWhitespace() {
        while (reader.canRead() && Character.isWhitespace(reader.peek())) {
            reader.skip();
        }
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) {
            throw error("Expected '" + c + "'");
        }
        reader.skip();
    }

    private static boolean unquoted(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readUnquoted() {
        int start = reader.getCursor();
        while (reader.canRead() && unquoted(reader.peek())) {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = reader.read();
        StringBuilder builder = new StringBuilder();
        boolean escaped = false;
        while (reader.canRead()) {
            char c = reader.read();
            if (escaped) {
                if (c != quote && c != '\\') {
                    reader.setCursor(reader.getCursor() - 1);
                    throw error("Invalid escape sequence '" + c + "' in quoted string");
                }
                builder.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return builder.toString();
            } else {
                builder.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected key");
        }
        char c = reader.peek();
        return c == '"' || c == '\'' ? readQuoted() : readUnquoted();
    }

    private Tag readTypedValue() throws CommandSyntaxException {
        skipWhitespace();
        int start = reader.getCursor();
        char c = reader.peek();
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        String text = readUnquoted();
        if (text.isEmpty()) {
            reader.setCursor(start);
            throw error("Expected value");
        }
        return type(text);
    }

    private Tag type(String text) {
        try {
            if (FLOAT_PATTERN.matcher(text).matches()) {
                return FloatTag.valueOf(Float.parseFloat(text.substring(0, text.length() - 1)));
            }
            if (BYTE_PATTERN.matcher(text).matches()) {
                return ByteTag.valueOf(Byte.parseByte(text.substring(0, text.length() - 1)));
            }
            if (LONG_PATTERN.matcher(text).matches()) {
                return LongTag.valueOf(Long.parseLong(text.substring(0, text.length() - 1)));
            }
            if (SHORT_PATTERN.matcher(text).matches()) {
                return ShortTag.valueOf(Short.parseShort(text.substring(0, text.length() - 1)));
            }
            if (INT_PATTERN.matcher(text).matches()) {
                return IntTag.valueOf(Integer.parseInt(text));
            }
            if (DOUBLE_PATTERN.matcher(text).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(text.substring(0, text.length() - 1)));
            }
            if (DOUBLE_PATTERN_NOSUFFIX.matcher(text).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(text));
            }
            if ("true".equalsIgnoreCase(text)) {
                return ByteTag.valueOf((byte) 1);
            }
            if ("false".equalsIgnoreCase(text)) {
                return ByteTag.valueOf((byte) 0);
            }
        } catch (NumberFormatException ignored) {
        }
        return StringTag.valueOf(text);
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected value");
        }
        char c = reader.peek();
        if (c == '{') {
            return readStruct();
        }
        return c == '[' ? readList() : readTypedValue();
    }

    private CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = readKey();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            if (!hasElementSeparator()) {
                break;
            }
            if (!reader.canRead()) {
                throw error("Expected key");
            }
        }
        expect('}');
        return tag;
    }

    private boolean hasElementSeparator() {
        skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            skipWhitespace();
            return true;
        }
        return false;
    }

    private Tag readList() throws CommandSyntaxException {
        if (reader.canRead(3) && reader.getString().charAt(reader.getCursor() + 2) == ';'
            && "BIL".indexOf(reader.getString().charAt(reader.getCursor() + 1)) >= 0) {
            return readArray();
        }
        expect('[');
        skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected value");
        }
        ListTag list = new ListTag();
        while (reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (!list.isEmpty() && list.getElementType() != value.getId()) {
                reader.setCursor(start);
                // The message shows raw tag ids; Minecraft's message names the tag types.
                throw error("Can't insert " + value.getId() + " into list of " + list.getElementType());
            }
            list.add(value);
            if (!hasElementSeparator()) {
                break;
            }
            if (!reader.canRead()) {
                throw error("Expected value");
            }
        }
        expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        reader.skip();
        char kind = reader.read();
        reader.skip();
        byte element = kind == 'B' ? Tag.TAG_BYTE : kind == 'I' ? Tag.TAG_INT : Tag.TAG_LONG;
        List<Number> values = new ArrayList<>();
        skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (value.getId() != element) {
                reader.setCursor(start);
                throw error("Can't insert " + value.getId() + " into array of " + element);
            }
            values.add(((NumericTag) value).getAsNumber());
            if (!hasElementSeparator()) {
                break;
            }
            if (!reader.canRead()) {
                throw error("Expected value");
            }
        }
        expect(']');
        if (element == Tag.TAG_BYTE) {
            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }
            return new ByteArrayTag(bytes);
        }
        if (element == Tag.TAG_INT) {
            return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
        }
        return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
    }
}
