// Stand-in for Minecraft 1.21.1 net.minecraft.locale.Language: only the members this project calls.
package net.minecraft.locale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/** The translations in use: none until a client injects the language it loaded; a missing key shows as the key. */
public class Language {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Language instance = new Language(Map.of());
    private final Map<String, String> translations;

    protected Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    /** The component as drawn: translations filled in with their arguments, each run in its style. */
    public FormattedCharSequence getVisualOrder(Component text) {
        List<FormattedCharSequence> runs = new ArrayList<>();
        collect(text, Style.EMPTY, runs);
        return FormattedCharSequence.composite(runs);
    }

    private void collect(Component text, Style parent, List<FormattedCharSequence> runs) {
        Style style = text.getStyle().applyTo(parent);
        if (text.getContents() instanceof PlainTextContents plain) {
            runs.add(FormattedCharSequence.forward(plain.text(), style));
        } else if (text.getContents() instanceof TranslatableContents translation) {
            String format = getOrDefault(translation.getKey(), translation.getFallback() != null ? translation.getFallback() : translation.getKey());
            Object[] args = translation.getArgs();
            Matcher matcher = FORMAT.matcher(format);
            int at = 0;
            int next = 0;
            while (matcher.find()) {
                runs.add(FormattedCharSequence.forward(format.substring(at, matcher.start()), style));
                at = matcher.end();
                // Any letter is treated as an argument slot here, while Minecraft accepts only %s
                // and %% and shows any other format as raw text.
                if (matcher.group(2).equals("%")) {
                    runs.add(FormattedCharSequence.forward("%", style));
                    continue;
                }
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // An index past the arguments gives an empty string in this stub, whereas
                // Minecraft rejects the format and shows it unformatted.
                Object arg = index < args.length ? args[index] : "";
                if (arg instanceof Component component) collect(component, style, runs);
                else runs.add(FormattedCharSequence.forward(String.valueOf(arg), style));
            }
            runs.add(FormattedCharSequence.forward(format.substring(at), style));
        }
        for (Component sibling : text.getSiblings()) collect(sibling, style, runs);
    }

    /** For the host: the plain text a sequence draws. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder builder = new StringBuilder();
        text.accept((index, style, codepoint) -> {
            builder.appendCodePoint(codepoint);
            return true;
        });
        return builder.toString();
    }
}
