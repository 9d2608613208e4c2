/*
 * Builds a row of six framed TextViews in code and lays an EditText over them that accepts numbers
 * only, at most six digits. The EditText's own text is invisible: after every edit, the
 * TextWatcher copies digit i into box i and blanks the remaining boxes. It then compares the new
 * length with the length before the edit and tells the listener about growth or shrinkage. Callers
 * read the digits with getTextContent and compare their count against getTextCount.
 */
package com.galriro.maitexi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Boxes for an SMS code, one digit each. The digits are typed into a transparent EditText that
 * lies over the boxes; each box shows its digit. The listener hears every digit added or deleted.
 */
public class IdentifyingCodeView extends FrameLayout {
    /**
     * This value sets both how many boxes are built and the LengthFilter limit, so the two always
     * match.
     */
    private static final int COUNT = 6;

    private final TextView[] mBoxes = new TextView[COUNT];
    private final EditText mEditText;
    private InputCompleteListener mListener;

    public IdentifyingCodeView(Context context) {
        this(context, null);
    }

    public IdentifyingCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and scaled by density, so at density 2 the 44 dp box height
        // becomes 88 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout boxes = new LinearLayout(context);
        for (int i = 0; i < COUNT; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke((int) density, Color.GRAY);
            box.setBackground(frame);
            // A width of 0 with weight 1 splits the row equally among the six boxes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (44 * density), 1);
            params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            boxes.addView(box, params);
            mBoxes[i] = box;
        }
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The EditText is added after the boxes, so it lies on top of them and receives the
        // touches and the keyboard input.
        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        // The transparent text, missing background and hidden cursor leave the boxes as the only
        // visible display of the digits.
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setBackground(null);
        mEditText.setCursorVisible(false);
        mEditText.addTextChangedListener(new TextWatcher() {
            // This holds the text length from just before an edit, so afterTextChanged can tell
            // whether characters were added or removed.
            private int mBefore;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mBefore = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < COUNT; i++) {
                    // For example, "123" fills the first three boxes and blanks the last three.
                    mBoxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (mListener == null) {
                    return;
                }
                // This fires on any growth, such as going from 2 to 3 digits, and not only once
                // six digits are present. A replacement that keeps the same length calls neither
                // method.
                if (s.length() > mBefore) {
                    mListener.inputComplete();
                } else if (s.length() < mBefore) {
                    mListener.deleteContent();
                }
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mListener = listener;
    }

    /**
     * The number of digits the code has.
     */
    public int getTextCount() {
        return COUNT;
    }

    /**
     * The digits typed so far.
     */
    public String getTextContent() {
        return mEditText.getText().toString();
    }

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }
}
