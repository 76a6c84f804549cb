/*
 * Walks a string by code point rather than by char, so a surrogate pair is tested and kept or
 * dropped as one character. A null input returns null.
 */
package com.seldaro.yxgllib.code;

public class CodePointUtils {

    /**
     * 按码点过滤字符串, 只保留filter接受的字符
     */
    public static String filter(String text, DefaultCodePointFilter filter) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (filter.accept(cp)) {
                sb.appendCodePoint(cp);
            }
            // charCount is 2 for a supplementary code point, which skips its low surrogate.
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
