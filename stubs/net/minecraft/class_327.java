// Stand-in for Minecraft's TextRenderer (intermediary class_327): text metrics with a fixed 6 px advance per character.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /** Every character advances 6 px (5 px glyph plus 1 px spacing), like most of the game's font. */
    static final int ADVANCE = 6;

    public final int field_2000 = 9;

    public class_327() {
    }

    public int method_1727(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** The longest prefix of the text no wider than maxWidth. */
    public String method_27523(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / ADVANCE);
        int count = text.codePointCount(0, text.length());
        return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Splits at line breaks, then wraps each line at spaces; a word wider than maxWidth is cut by characters. */
    public List<class_5348> method_1728(class_5348 text, int maxWidth) {
        List<class_5348> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (!rest.isEmpty() && method_1727(rest) > maxWidth) {
                String fits = method_27523(rest, maxWidth);
                int space = fits.lastIndexOf(' ');
                int cut = space > 0 ? space : Math.max(1, fits.length());
                lines.add(class_2561.method_43470(rest.substring(0, cut)));
                rest = rest.substring(cut);
                if (space > 0) rest = rest.substring(1);
            }
            lines.add(class_2561.method_43470(rest));
        }
        return lines;
    }
}
