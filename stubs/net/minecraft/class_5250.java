// Stand-in for Minecraft's MutableText (intermediary class_5250): the members the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A literal or translatable content followed by appended siblings. */
public class class_5250 implements class_2561 {
    private final Content content;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(Content content) {
        this.content = content;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    @Override
    public class_5250 method_27661() {
        // The copy keeps only the content and the siblings, because this stub holds no style,
        // while Minecraft's copy also carries over the style of the text it copies.
        class_5250 copy = new class_5250(content);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(content.render());
        for (class_2561 sibling : siblings) builder.append(sibling.getString());
        return builder.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    interface Content {
        String render();
    }

    record Literal(String text) implements Content {
        @Override
        public String render() {
            return text;
        }
    }

    /** Renders the translation (else the fallback, else the key) with %s and %n$s filled from the args. */
    record Translatable(String key, String fallback, Object[] args) implements Content {
        private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

        @Override
        public String render() {
            String format = TextLanguage.TRANSLATIONS.get(key);
            if (format == null) format = fallback != null ? fallback : key;
            StringBuilder out = new StringBuilder();
            Matcher matcher = ARG.matcher(format);
            int next = 0;
            int end = 0;
            while (matcher.find()) {
                out.append(format, end, matcher.start());
                end = matcher.end();
                String kind = matcher.group(2);
                if ("%".equals(kind) && matcher.group(1) == null) {
                    out.append('%');
                } else if ("s".equals(kind)) {
                    int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                    if (index < 0 || index >= args.length) return format;
                    Object arg = args[index];
                    out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
                } else {
                    // Not a format the game supports: show the raw text.
                    return format;
                }
            }
            out.append(format.substring(end));
            return out.toString();
        }
    }
}
