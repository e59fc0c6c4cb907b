// Stand-in for Minecraft's TextRenderer (intermediary class_327): text metrics with a fixed 6 px advance per character, and the built-in 5x8 bitmap font the software DrawContext draws with.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_327 {
    /** Every character advances 6 px (5 px glyph plus 1 px spacing), like most of the game's font. */
    static final int ADVANCE = 6;
    /** Glyph rows: 0 to 6 hold capitals and digits, 7 the descenders; each row is 5 bits, the high bit on the left. */
    static final int GLYPH_ROWS = 8;

    // Two hex digits per row, eight rows per glyph: ASCII 32 to 126 in order, then code point and rows for a few symbols.
    private static final String ASCII_GLYPHS =
            "000000000000000004040404040004000a0a0000000000000a0a1f0a1f0a0a00040f140e051e0400191a0204080b1300" +
            "0c120c0815120d0004040000000000000204080808040200080402020204080000150e1f0e1500000004041f04040000" +
            "00000000000404080000001f00000000000000000000040001020204080810000e11131519110e00040c040404041f00" +
            "0e11010608101f000e11010601110e00030509111f0101001f101e0101110e000608101e11110e001f11010204040400" +
            "0e11110e11110e000e11110f01020c0000000400000004000000040000040408020408100804020000001f001f000000" +
            "08040201020408000e110102040004000e11171517100e000e11111f111111001e11111e11111e000e11101010110e00" +
            "1e11111111111e001f10101e10101f001f10101e101010000f10101311110e001111111f111111000e04040404040e00" +
            "0101010101110e0011121418141211001010101010101f00111b15111111110011191513111111000e11111111110e00" +
            "1e11111e101010000e11111111120d001e11111e141211000f10100e01011e001f040404040404001111111111110e00" +
            "111111110a0a040011111111151b110011110a040a11110011110a04040404001f01020408101f000e08080808080e00" +
            "10080804020201000e02020202020e00040a110000000000000000000000001f080400000000000000000e010f110f00" +
            "1010161911111e0000000e1010110e0001010d1311110f0000000e111f100e0006081e080808080000000f11110f011e" +
            "101016191111110004000c0404040e00010003010101110e10101214181412000c04040404040e0000001a1515151100" +
            "000016191111110000000e1111110e0000001619111e101000000d13110f0101000016191010100000000f100e011e00" +
            "08081e08080906000000111111130d0000001111110a04000000111115150a000000110a040a110000001111110f011e" +
            "00001f0204081f000304041804040300040404040404040018040403040418000000081502000000";
    private static final String EXTRA_GLYPHS =
            "20140000001f000000002026000000000000150000d700110a040a1100002248000d12000d12000025b20004040e0e1f0000" +
            "25bc001f0e0e0404000025c00103070f0703010025b610181c1e1c18100021ba16191d01110e000000b00c120c0000000000" +
            "00b700000004000000002713000102120c080000202200000e0e0e00000021900004081f0804000021920004021f02040000";
    private static final long[] ASCII = new long[95];
    private static final Map<Integer, Long> EXTRA = new HashMap<>();
    /** Drawn for characters the font lacks: a hollow box. */
    private static final long MISSING = parse("1f11111111111f00", 0);

    static {
        for (int i = 0; i < ASCII.length; i++) ASCII[i] = parse(ASCII_GLYPHS, i * 16);
        for (int i = 0; i < EXTRA_GLYPHS.length(); i += 20) {
            EXTRA.put(Integer.parseInt(EXTRA_GLYPHS.substring(i, i + 4), 16), parse(EXTRA_GLYPHS, i + 4));
        }
    }

    public final int field_2000 = 9;

    public class_327() {
    }

    private static long parse(String table, int offset) {
        return Long.parseUnsignedLong(table.substring(offset, offset + 16), 16);
    }

    /** The glyph's rows packed 8 bits each, row 0 in the highest byte. */
    static long glyph(int codePoint) {
        if (codePoint >= 32 && codePoint < 127) return ASCII[codePoint - 32];
        return EXTRA.getOrDefault(codePoint, MISSING);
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
