/*
 * Shows a six-digit numeric entry as a row of boxes, while a transparent EditText laid over the
 * row takes the real input. Every text change is redrawn into the boxes by showCode, which also
 * tells the listener when the entry becomes full or empty. Focus requests are passed on to the
 * EditText so the keyboard types into it.
 */
package com.fentera.travelclient.widget.code_input_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.travelclient.lemon.R;

/**
 * 编号输入框：一格一个字符，由覆盖在格子上的透明输入框接收输入
 */
public class VerifyCodeView extends FrameLayout {

    /**
     * Sets both the number of boxes and the input length limit.
     */
    private static final int CODE_LENGTH = 6;

    private final EditText editText;
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    /**
     * Optional: the boxes still update when no listener is set.
     */
    private InputCompleteCallback inputCompleteListener;

    /**
     * This is the only constructor, so the view is created from a layout or with an explicit
     * attribute set.
     */
    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The 4dp margin is converted to pixels; at density 3 that is 12 px on each side of every
        // box.
        int margin = (int) (4 * density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(getResources().getColor(R.color.colorAppText));
            box.setBackgroundResource(R.drawable.shape_widget_code_box);
            // Zero width with weight 1 splits the row equally among the six boxes, after margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (48 * density), 1f);
            lp.setMargins(margin, 0, margin, 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        // A transparent background and text, with no cursor, keep the field invisible while it
        // still receives taps and keys over the boxes.
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter cuts input, pasted text included, at six characters, so showCode never sees
        // more.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCode(s.toString());
            }
        });
        // The field has the same 48dp height as the boxes, so it covers the row. Because it is
        // added after the row, it sits on top and gets the taps.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));
    }

    private void showCode(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            // For example, "123" fills boxes 0 to 2 and clears boxes 3 to 5.
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
        if (inputCompleteListener == null) {
            return;
        }
        // The listener fires only at length 6 and at length 0. Partial lengths such as 3 report
        // nothing, and deleting from 6 to 5 sends no cleared event.
        if (code.length() == CODE_LENGTH) {
            inputCompleteListener.onInputCompleted();
        } else if (code.isEmpty()) {
            inputCompleteListener.onInputCleared();
        }
    }

    /**
     * Focus goes to the input field, so the keyboard types into the boxes.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public void setInputCompleteListener(InputCompleteCallback listener) {
        inputCompleteListener = listener;
    }

    public interface InputCompleteCallback {
        void onInputCompleted();

        void onInputCleared();
    }
}
