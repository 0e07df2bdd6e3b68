package com.q9.qcodeinputmethod;

/**
 * LatinKeyboardView 讀取的屬性（依 id 由小到大，obtainStyledAttributes 要求如此）：
 * 1 陰影色、2 陰影半徑、3 字高、4 標籤字高、5 字色
 */
public final class KeyboardStyleable {
    public static final int[] LATIN_KEYBOARD_VIEW = {
        android.R.attr.background,
        android.R.attr.shadowColor,
        android.R.attr.shadowRadius,
        android.R.attr.keyTextSize,
        android.R.attr.labelTextSize,
        android.R.attr.keyTextColor
    };
}
