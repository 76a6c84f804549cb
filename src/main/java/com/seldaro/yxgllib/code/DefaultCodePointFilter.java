/*
 * Decides for each code point, from Character.getType, whether it is kept. The shared instance
 * holds no state.
 */
package com.seldaro.yxgllib.code;

/**
 * 默认过滤: 去掉控制字符(换行和制表符除外)、未定义字符和私用区字符, 这些字符在文本中显示为方框
 */
public class DefaultCodePointFilter {
    private static DefaultCodePointFilter sInstance;

    public static synchronized DefaultCodePointFilter getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultCodePointFilter();
        }
        return sInstance;
    }

    public boolean accept(int codePoint) {
        // Newline and tab are control characters, so they are let through before the type check.
        if (codePoint == '\n' || codePoint == '\t') {
            return true;
        }
        int type = Character.getType(codePoint);
        // SURROGATE only matches an unpaired surrogate, because CodePointUtils passes each valid
        // pair as one code point.
        return type != Character.CONTROL && type != Character.UNASSIGNED
                && type != Character.PRIVATE_USE && type != Character.SURROGATE;
    }
}
