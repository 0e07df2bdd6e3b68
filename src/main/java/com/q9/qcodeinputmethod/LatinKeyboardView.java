/*
 * Draws the soft keyboard and adds overlays that depend on the keyboard mode. In layout mode 0
 * every key is painted by hand into its own bitmap: the background, then either the label or the
 * icon scaled down to fit, then an optional dim layer. Keyboard mode 1 adds four rows of symbols
 * aligned to a ten-column grid. Keyboard mode 2 adds the characters of the input method's filter
 * table as a grid and shades the area right of the fifth key. The setters only store fields that
 * onDraw reads on the next draw, and setInputMethod must be called before the view draws in mode 1
 * or 2, because those paths read key height or the filter table from it.
 */
package com.q9.qcodeinputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.android.inputmethod.latin2.LatinKeyboardBaseView;

import java.util.List;

/**
 * 小卡軟鍵盤
 */
public class LatinKeyboardView extends LatinKeyboardBaseView {
    // 键盘模式
    private int keyboardMode = 0;

    private int layoutMode;

    private Resources resources;

    private boolean popupShowing;

    private QCodeInputMethod inputMethod;

    private int symbolTextSize;

    private int textFontHeight;

    private int labelFontHeight;

    private int shadowColor;

    private float shadowRadius;

    private int textColor;
    private Paint paint;

    private Rect paddingRect;

    private int keyTextSize;

    private int rowStartX = 14;

    private int rowStartY = 6;

    private int altRowStartX = 1;

    private int rowHeightOffset = 3;

    /** 上部 */
    private int topOffset;

    /** 下部 */
    private int bottomOffset;

    /** 左部 */
    private int leftOffset;

    /** 右部 */
    private int rightOffset;


    /**
     * Reads colors, shadow and font heights from the styled attributes, then sets up the shared
     * Paint and the padding rectangle that onDraw reuses for every key.
     */
    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = context.getResources();

        final TypedArray a = context.obtainStyledAttributes(attrs, KeyboardStyleable.LATIN_KEYBOARD_VIEW);
        for (int i = 0, count = a.getIndexCount(); i < count; i++) {
            int index = a.getIndex(i);
            // Each attribute index is matched by its position in
            // KeyboardStyleable.LATIN_KEYBOARD_VIEW, and each case fills one field; indexes with
            // no case are ignored.
            switch (index) {
            case 5:
                textColor = a.getColor(index, Color.BLACK);
                break;
            case 4:
                labelFontHeight = a.getDimensionPixelSize(index, 18);

                // A dimension that resolves to 0 falls back to 18 px, because a zero text size
                // would make labels invisible.
                if (labelFontHeight == 0) {
                    labelFontHeight = 18;
                }
                break;
            case 3:
                textFontHeight = a.getDimensionPixelSize(index, 18);

                if (textFontHeight == 0) {
                    textFontHeight = 18;
                }
                break;
            case 2:
                shadowRadius = a.getFloat(index, 0f);
                break;
            case 1:
                shadowColor = a.getColor(index, 0);
                break;
            }
        }
        a.recycle();

        // Both font heights are then replaced by the dimension resources, so the styled values for
        // these two fields do not survive the constructor.
        textFontHeight = resources.getDimensionPixelSize(R.dimen.text_font_height);
        labelFontHeight = resources.getDimensionPixelSize(R.dimen.label_font_height);

        context.obtainStyledAttributes(KeyboardStyleable.LATIN_KEYBOARD_VIEW).recycle();

        paint = new Paint();
        paint.setTextSize(22);
        paint.setAntiAlias(true);

        paddingRect = new Rect(0,0,0,0);
    }


    /**
     * Reads no styled attributes, so textColor, the shadow values and textFontHeight keep their
     * zero defaults.
     */
    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
        paint = new Paint();
        paint.setTextSize(22);
        paint.setAntiAlias(true);
        paddingRect = new Rect(0,0,0,0);
    }

    /**
     * Upper-cases only labels shorter than 3 characters that start with a lower-case letter while
     * the keyboard is shifted; for example "a" becomes "A", but "abc" and "Shift" are returned
     * unchanged.
     */
    @Override
    protected final CharSequence adjustLabelCase(CharSequence label) {
        return getKeyboard().isShifted() && label != null && label.length() < 3
                && Character.isLowerCase(label.charAt(0)) ? label.toString()
                .toUpperCase() : label;
    }
    public final void setInputMethod(QCodeInputMethod inputMethod) {
        this.inputMethod = inputMethod;
    }

    /**
     * Returns true when the key is consumed here; only the final branch delegates to the base
     * view.
     */
    @Override
    protected final boolean handleKey(Key key) {
        boolean ret = true;
        // The cancel key is forwarded to the listener as code 300, and the base view never sees
        // it.
        if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
            getKeyboardActionListener().handleKey(300, null, 0, 0);
            // 小卡鍵盤的數字鍵交給輸入法處理
        } else if (keyboardMode == 2
                && (key.codes[0] >= '0' && key.codes[0]<='9')) {
            // In mode 2, digit keys are consumed with a no-op and still return true, so the base
            // view takes no action for them.
            QCodeInputMethod.noOp();
        } else {
            ret = super.handleKey(key);
            // Any key that has a popup layout marks the popup as showing; clearPopupShowing resets
            // the flag.
            if (key.popupResId != 0) {
                popupShowing = true;
            }
        }

        return ret;
    }

    public final void setKeyboardMode(int mode) {
        keyboardMode = mode;
    }

    public final void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    public final void setSymbolTextSize(int size) {
        symbolTextSize = size;
    }

    public final void setKeyTextSize(int size) {
        keyTextSize = size;
    }

    public final void setLabelTextSize(int size) {
        labelFontHeight = size;
    }

    /**
     * The four offsets only shift the symbol overlay: bottomOffset feeds rowStartY, topOffset
     * feeds rowHeightOffset, leftOffset feeds rowStartX and rightOffset feeds altRowStartX, all
     * recomputed in onDraw.
     */
    public final void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public final void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public final void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public final void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The key array is also used after the loop in mode 2, where keys[0] and keys[4] are read
        // directly, so that mode needs at least five keys.
        List<Key> temp = getKeyboard().getKeys();
        Key[] keys = temp.toArray(new Key[temp.size()]);
        KeyboardKey key;
        Drawable drawable;

        int kbv_pad_left = getPaddingLeft();
        int kbv_pad_top = getPaddingTop();

        paint.setAlpha(255);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0,count = keys.length; i < count; i++) {
            // Every key must be a KeyboardKey, or this cast throws.
            key = (KeyboardKey) keys[i];
            drawable = key.getKeyBackground();

            if (drawable != null) {
                // Only layout mode 0 repaints keys here; in other layout modes only the overlays
                // below are drawn over the base view's output.
                if(layoutMode == 0) {
                    drawable.getPadding(paddingRect);

                    drawable.setState(key.getCurrentDrawableState());

                    String label = key.label == null? null :
                        adjustLabelCase(key.label).toString();

                    Rect bounds = drawable.getBounds();
                    // Bounds are reset only when they differ from the key size, so a drawable
                    // shared between keys of different sizes is resized before drawing.
                    if (key.width != bounds.right ||
                            key.height != bounds.bottom) {
                        drawable.setBounds(0, 0, key.width, key.height);
                    }
                    // The canvas origin moves to the key's top-left corner, padding included, and
                    // the matching translate after drawBitmap moves it back; without it, the next
                    // key would be placed relative to this one.
                    canvas.translate(key.x + kbv_pad_left, key.y + kbv_pad_top);

                    // Each key gets a fresh ARGB bitmap the size of the key, so the label, icon
                    // and dim layer can be composed at key-local coordinates before one blit.
                    Bitmap kbmap = Bitmap.createBitmap(key.width, key.height, Bitmap.Config.ARGB_8888);
                    Canvas kbCanvas = new Canvas(kbmap);
                    drawable.draw(kbCanvas);
                    Log.e("screen", "key:"+label);
                    if (label != null) {
                        // 特殊鍵手動調字體大小
                        if (label.length() > 1 && key.codes.length < 2) {
                            paint.setTextSize(labelFontHeight);
                            paint.setTypeface(Typeface.DEFAULT);

                            if (key.sticky == false) {
                                paint.setColor(Color.WHITE);
                            } else {
                                paint.setColor(Color.BLACK);
                            }

                            paint.setTextSize((int)(keyTextSize * 0.6));
                        } else {
                            // Modes 2, 4, 5 and 6 use textFontHeight for single-character labels,
                            // and all other modes use keyTextSize.
                            if (keyboardMode == 2 || ( keyboardMode >= 4 && keyboardMode <= 6 ) ) {
                                paint.setTextSize(textFontHeight);
                            } else {
                                paint.setTextSize(keyTextSize);
                            }
                            paint.setTypeface(Typeface.DEFAULT);
                        }

                        paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);

                        // The x position is the centre of the padded area, using integer division.
                        // The y position adds half of (text size minus descent) so the baseline
                        // sits below the vertical centre; for example, with no padding, a 100 px
                        // key, size 40 and descent 10 give y = 50 + 15 = 65.
                        float textX = paddingRect.left + (key.width - paddingRect.left - paddingRect.right) / 2;
                        float textY = paddingRect.top + (key.height - paddingRect.top - paddingRect.bottom) / 2 + (paint.getTextSize() - paint.descent()) / 2;

                        kbCanvas.drawText(label, textX, textY, paint);
                        // The shadow is cleared right after the label so it does not affect the
                        // dim layer, the bitmap blit or the symbol overlay.
                        paint.setShadowLayer(0, 0, 0, 0);
                    } else if (key.icon != null) {
                        int icon_width = key.icon.getIntrinsicWidth();
                        int icon_height = key.icon.getIntrinsicHeight();

                        // Shrinks the icon by 10% per step, truncating to int, until it fits in
                        // 75% of the key height and then in 75% of its width; for example, a 100
                        // px icon on a 100 px key goes 100, 90, 81, 72 and stops.
                        while(icon_height > key.height*0.75) {
                            icon_height *= 0.9;
                            icon_width *= 0.9;
                        }

                        while(icon_width > key.width*0.75) {
                            icon_height *= 0.9;
                            icon_width *= 0.9;
                        }
                        // The scaled icon is centred in the padded area, and the translate is
                        // undone after drawing so the bitmap canvas stays at the origin.
                        final int x = paddingRect.left + (key.width - paddingRect.left - paddingRect.right - icon_width) / 2;
                        final int y = paddingRect.top + (key.height - paddingRect.top - paddingRect.bottom - icon_height) / 2;
                        kbCanvas.translate(x, y);
                        key.icon.setBounds(0, 0, icon_width, icon_height);
                        key.icon.draw(kbCanvas);
                        kbCanvas.translate(-x, -y);
                    }
                    if(isKeyboardDimmed()) {
                        // Covers the key with semi-transparent black when the keyboard is dimmed,
                        // then restores textColor for the next key.
                        paint.setColor(0x7F000000);
                        kbCanvas.drawRect(0, 0,
                                key.width, key.height, paint);
                        paint.setColor(textColor);
                    }
                    canvas.drawBitmap(kbmap, 0, 0, paint);
                    canvas.translate(-key.x - kbv_pad_left, -key.y - kbv_pad_top);
                }
            }
        }
        // paint symbol row
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        int screenWidth = d.getWidth();
        int screenHeight = d.getHeight(); 

        int canvasWidth = canvas.getWidth(); 
        // 半個按鍵寬度
        int unitWidth = canvasWidth / 20;
        // bottom is a quarter of the view's bottom edge and scales the vertical start of the
        // symbol rows.
        int bottom = getBottom()/4;
        paint.setTypeface(Typeface.DEFAULT);

        paint.setAntiAlias(true);            
        paint.setStrokeWidth(0);                                            

        paint.setTextSize(symbolTextSize > 0 ? symbolTextSize : 18);
        paint.setColor(0xFFA0A0A0);
        switch (layoutMode) {
        case 0:
            // In layout mode 0, rows start bottom/8 + bottomOffset down; layout modes 1 and 2
            // start lower, at bottom/6, use black text, and fall back to size 12 instead of 18 in
            // landscape.
            rowHeightOffset = topOffset + 1;
            rowStartY = bottom / 8 + bottomOffset;
            break;
        case 1:
        case 2:
            rowHeightOffset = bottom / 12 + 1 + topOffset;
            rowStartY = bottom / 6 + bottomOffset;
            paint.setColor(Color.BLACK);
            if(screenWidth > screenHeight) {
                paint.setTextSize(symbolTextSize > 0 ? symbolTextSize : 12);
            }
            break;
        }

        // At 720 px wide, rowStartX is 20 + leftOffset and altRowStartX is 36 - 18 + rightOffset =
        // 18 + rightOffset.
        rowStartX = canvasWidth / 35 + leftOffset;
        altRowStartX = unitWidth - canvasWidth / 40 + rightOffset;

        if (keyboardMode == 1) {                
            paint.setTextAlign(Paint.Align.LEFT);

            int i;
            int orientation = d.getOrientation();

            // 依螢幕方向與長寬選擇符號列的起始位置
            int startX;
            // Chooses the row start by display rotation and shape: with rotation 0 or 180, a
            // taller-than-wide display uses altRowStartX; with rotation 90 or 270, a
            // wider-than-tall display uses rowStartX.
            if (orientation != Surface.ROTATION_90 && orientation != Surface.ROTATION_270) {
                startX = screenHeight > screenWidth ? altRowStartX : rowStartX;
            } else {
                startX = screenWidth > screenHeight ? rowStartX : altRowStartX;
            }

            for (i = 0; i < 10; i++) {                
                // Each symbol is centred on its column by subtracting half its measured width; the
                // baseline sits a quarter of a key height into its row, plus rowStartY.
                float fontWidth = paint.measureText("|@#$%^&*()".substring(i, i + 1))/2;
                canvas.drawText("|@#$%^&*()".substring(i, i + 1), unitWidth - fontWidth + i * canvasWidth / 10 + startX, (int) (inputMethod.getKeyHeight() * 0.25) + rowStartY, paint);
            }

            for (i = 0; i < 10; i++) {                
                float fontWidth = paint.measureText("`~_-=+/÷[]".substring(i, i + 1))/2;
                canvas.drawText("`~_-=+/÷[]".substring(i, i + 1), unitWidth - fontWidth + i * canvasWidth / 10 + startX, inputMethod.getKeyHeight() + (int) (inputMethod.getKeyHeight() * 0.25) + rowStartY, paint);
            }

            for (i = 0; i < 9; i++) {                
                float fontWidth = paint.measureText("¢£¥€©<>{}".substring(i, i + 1))/2;
                // The third row is moved right by 5% of the canvas, half a column, and the fourth
                // row starts one column further, matching staggered key rows.
                canvas.drawText("¢£¥€©<>{}".substring(i, i + 1), (int) (canvasWidth * 0.05 + unitWidth - fontWidth + i * canvasWidth / 10) + startX, inputMethod.getKeyHeight() * 2 + (int) (inputMethod.getKeyHeight() * 0.25) + rowStartY, paint);
            }

            for (i = 0; i < 7; i++) {                
                float fontWidth = paint.measureText("\\;:'\"!?".substring(i, i + 1))/2;
                canvas.drawText("\\;:'\"!?".substring(i, i + 1), (int) (canvasWidth * 0.05 + unitWidth - fontWidth + (i + 1) * canvasWidth / 10) + startX, inputMethod.getKeyHeight() * 3 + (int) (inputMethod.getKeyHeight() * 0.25) + rowStartY, paint);
            }
        }
        else if (keyboardMode == 2) { // qcode鍵盤
            
            // In mode 2, keyHeight comes from the first key, so all rows are assumed to be the
            // same height as that key.
            char[] filterTable = inputMethod.getFilterTable();
            // key范围
            final int keyHeight = getKeyboard().getKeys().get(0).height;
            final int keyWidth = keys[0].width;
            final int keyX = keys[0].x;
            float textYOffset = (keyHeight * 2) / 3;
            // textPadding is about 1.33 × 60 once textYOffset is truncated to two thirds of the
            // key height; for example, keyHeight 90 gives textYOffset 60 and textPadding 80.
            final int textPadding = (int) (textYOffset / keyHeight * 120.0f);

            // 篩選表不為空時繪製候選字
            if (filterTable != null && filterTable[0] != 0) {
                String text;
                int x, y;
                int yTextPadding = 0;

                switch (layoutMode) {
                case 0:
                    paint.setColor(0xFFA0A0A0);
                    break;
                case 1:
                case 2:
                    yTextPadding = keyHeight / 8;
                    // A landscape display with a side under 320 px doubles the top padding; for
                    // example, keyHeight 80 gives 10, which becomes 20.
                    if ((screenHeight < 320 || screenWidth < 320) && screenWidth > screenHeight) {
                        yTextPadding *= 2;
                    }
                    paint.setColor(0xFFC0C0C0);
                    break;
                }

                paint.setTextSize(textFontHeight);
                for (int i = 0; i < filterTable.length; i++) {
                    // Swaps the first and third groups of three: grid slots 0–2 show entries 6–8,
                    // slots 3–5 keep entries 3–5, and slots 6–8 show entries 0–2; a swapped index
                    // past the table length is skipped.
                    int offset = i;

                    if (i >= 6) {
                        offset -= 6;
                    } else if (i < 3) {
                        offset += 6;
                    }

                    if ( offset < filterTable.length ) {
                        // 取得目前需要顯示的字元
                        text = filterTable[offset] + "";

                        float textOffset = paint.measureText(text) * 2.0f / 3.0f;
                        Rect bounds = new Rect();
                        paint.getTextBounds("國", 0, 1, bounds);
                        final int textHeight = bounds.height();
                        // When the text plus padding fits in a key, the grid starts one key right
                        // of the first key, plus a third of the leftover width; for example,
                        // keyWidth 120, text 30 and padding 80 give keyX + 123. Otherwise the grid
                        // starts at the first key's right edge.
                        if(paint.measureText(text) + textPadding < keyWidth) {
                            x = (int) (keyWidth - paint.measureText(text) - textPadding) / 3 + keyWidth + keyX;
                        }
                        else {
                            x = keyX + keyWidth;
                        }
                        
                        if(screenHeight > screenWidth) {
                            // Slot i is placed at column i % 3 and row i / 3, and the drawn x adds
                            // two thirds of the text width.
                            x = x + keyWidth * (i % 3);
                            y = (keyHeight * (i / 3)) + (keyHeight / 6) + textHeight
                                    + yTextPadding;
                            canvas.drawText(text, x + textOffset, y, paint);
                        }
                        else {
                            if((textHeight-keyHeight) < 0) {
                                x = x + keyWidth * (i % 3);
                                y = (keyHeight * (i / 3)) + (keyHeight / 6) + textHeight
                                        + yTextPadding;
                                canvas.drawText(text, x + textOffset, y, paint);
                            }
                            else {
                                x = x + keyWidth * (i % 3);
                                // When the reference glyph is at least as tall as a key, the top
                                // padding is dropped and the y position adds half the excess
                                // height instead.
                                y = (keyHeight * (i / 3)) + ((textHeight-keyHeight)/2) + textHeight;
                                canvas.drawText(text, x + textOffset, y, paint);
                            }
                        }
                    }

                }

            }
            // 右方阴影区域
            if (keys[4].x + keys[4].width < canvasWidth) {
                switch (layoutMode) {
                case 0:
                    paint.setColor(0xFF8C8A94);
                    break;
                case 1:
                case 2:
                    paint.setColor(Color.BLACK);
                    break;
                }
                canvas.drawRect(keys[4].x + keys[4].width, 0,
                        canvasWidth, screenHeight, paint);
            }
        }

        // Resets the shared Paint's text size so the next draw starts from a known size.
        paint.setTextSize(18);
    }

    public final int getKeyboardMode() {
        return keyboardMode;
    }

    public final void clearPopupShowing() {
        popupShowing = false;
    }
}
