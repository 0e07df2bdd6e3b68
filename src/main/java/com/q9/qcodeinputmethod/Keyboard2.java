/*
 * Soft keyboard laid out at the screen's full pixel width, with the key height the input method
 * passes in and keys built as KeyboardKey objects. The setters find a key by its first code and
 * then change that key's icon level or label, so the loaded layout must contain the key.
 */
package com.q9.qcodeinputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 * 軟鍵盤：按鍵高度由輸入法給出（鍵盤檔以 keyHeight="100%p" 取用這個高度）
 */
public class Keyboard2 extends Keyboard {
    // 切換鍵（-1）的字：符號頁 1/2、2/2；快碼的繁簡輸出（2、3；另一字表 4、5）
    private static final int[] switchKeyLabels = {
        R.string.key_page1, R.string.key_page2,
        R.string.key_trad, R.string.key_simp,
        R.string.key_simp, R.string.key_trad
    };

    private final Resources resources;

    private boolean phraseMode;

    public Keyboard2(Context context, int xmlLayoutResId, int modeId, int keyHeight) {
        super(context, xmlLayoutResId, modeId,
                context.getResources().getDisplayMetrics().widthPixels, keyHeight);
        resources = context.getResources();
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser) {
        return new KeyboardKey(res, parent, x, y, parser);
    }

    /**
     * Scans the keys in layout order and returns the first whose first code equals the given one,
     * or null when there is none.
     */
    private Key findKey(int code) {
        for (Key key : getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    /** Shift 鍵圖示：0 關、1 開、2 鎖定 */
    public final void setShiftIcon(Resources res, int state) {
        findKey(KEYCODE_SHIFT).icon.setLevel(state);
    }

    public final void setSwitchKeyLabel(Resources res, int index) {
        // The index must be 0 to 5 to pick an entry of switchKeyLabels. The label goes on the key
        // whose code is KEYCODE_SHIFT, which is -1.
        findKey(KEYCODE_SHIFT).label = res.getString(switchKeyLabels[index]);
    }

    /** 自動上字鍵（301）的字 */
    public final void setAutoCommit(boolean autoCommit) {
        findKey(301).label = resources.getString(autoCommit ? R.string.key_auto_on : R.string.key_auto_off);
    }

    public final void setPhraseMode(boolean phraseMode) {
        this.phraseMode = phraseMode;
    }
}
