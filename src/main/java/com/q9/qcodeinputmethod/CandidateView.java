/*
 * Shows suggestions as a horizontal row of TextViews, rebuilt from scratch by each setSuggestions
 * call, and reports a tapped view's position plus one to the QCodeInputMethod given to
 * setInputService. The colour from setTheme and the current text size are only applied when views
 * are built, so a theme change shows on the next setSuggestions. setTextSize is the one setter
 * that also restyles views already in the row.
 */
package com.q9.qcodeinputmethod;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 候選字列：每個候選一個 TextView，點第 k 個（0 起算）選 pickSuggestion(k + 1)
 */
public class CandidateView extends LinearLayout implements View.OnClickListener {
    /**
     * Set through setInputService; onClick calls it directly, so it must be set before any
     * suggestion can be tapped.
     */
    private QCodeInputMethod service;

    private int textColor;

    private int textSize;

    public CandidateView(Context context) {
        super(context);
        // Pixel height used for both the text size and the side padding of each suggestion view.
        textSize = context.getResources().getDimensionPixelSize(R.dimen.text_font_height);
    }

    public final void setInputService(QCodeInputMethod service) {
        this.service = service;
    }

    /** 0、1：與 input、input_gingerbread 相配的顏色 */
    public final void setTheme(int theme) {
        setBackgroundColor(theme == 0 ? 0xFF202020 : 0xFFD0D0D0);
        textColor = theme == 0 ? Color.WHITE : Color.BLACK;
    }

    /** typedWordValid：第一個（打出來的字）是字典裡的字，粗體顯示 */
    public final void setSuggestions(List list, boolean typedWordValid) {
        // Clearing first makes each call replace the row; a null list leaves the row empty.
        clear();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            TextView text = new TextView(getContext());
            // Elements must be CharSequence, such as String, or this cast throws.
            text.setText((CharSequence) list.get(i));
            text.setTextColor(textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Half the text height on each side: a 40 px height gives 20 px left and right.
            text.setPadding(textSize / 2, 0, textSize / 2, 0);
            if (typedWordValid && i == 0) {
                text.setTypeface(Typeface.DEFAULT_BOLD);
            }
            text.setOnClickListener(this);
            addView(text);
        }
    }

    public final void clear() {
        removeAllViews();
    }

    /** 字高（像素） */
    public final void setTextSize(int size) {
        textSize = size;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public final void onClick(View view) {
        // indexOfChild is 0-based, so the third view reports 3.
        service.pickSuggestion(indexOfChild(view) + 1);
    }
}
