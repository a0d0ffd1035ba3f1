/*
 * Stand-in for com.allen.library.SuperTextView (the SuperTextView library, not served by any
 * registry). The app calls the library's shortened names: a/b/c(CharSequence) for the left,
 * centre and right texts, a(Drawable) for the left icon, a(int) for the right icon and
 * a(SuperTextView.k) for the click listener. Only these members are written. The layout may
 * give the left text as android:text; the code's a(CharSequence) replaces it.
 */
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SuperTextView extends RelativeLayout {

    private ImageView leftIcon;
    private TextView leftText;
    private TextView centerText;
    private TextView rightText;
    private ImageView rightIcon;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
        leftIcon = new ImageView(context);
        leftIcon.setId(View.generateViewId());
        leftIcon.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(leftIcon, lp);

        leftText = new TextView(context);
        leftText.setId(View.generateViewId());
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            leftText.setText(ta.getText(0));
            ta.recycle();
        }
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RIGHT_OF, leftIcon.getId());
        lp.addRule(CENTER_VERTICAL);
        addView(leftText, lp);

        rightIcon = new ImageView(context);
        rightIcon.setId(View.generateViewId());
        rightIcon.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(rightIcon, lp);

        rightText = new TextView(context);
        rightText.setId(View.generateViewId());
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(LEFT_OF, rightIcon.getId());
        // at the right edge while the right icon is gone
        lp.alignWithParent = true;
        lp.addRule(CENTER_VERTICAL);
        addView(rightText, lp);

        // centred in the room between the left and the right text
        centerText = new TextView(context);
        centerText.setGravity(Gravity.CENTER);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RIGHT_OF, leftText.getId());
        lp.addRule(LEFT_OF, rightText.getId());
        lp.addRule(CENTER_VERTICAL);
        addView(centerText, lp);
    }

    /** Sets the left text. */
    public SuperTextView a(CharSequence text) {
        leftText.setText(text);
        return this;
    }

    /** Sets the centre text. */
    public SuperTextView b(CharSequence text) {
        centerText.setText(text);
        return this;
    }

    /** Sets the right text. */
    public SuperTextView c(CharSequence text) {
        rightText.setText(text);
        return this;
    }

    /** Sets the left icon; null hides it. */
    public SuperTextView a(Drawable drawable) {
        leftIcon.setImageDrawable(drawable);
        leftIcon.setVisibility(drawable == null ? GONE : VISIBLE);
        return this;
    }

    /** Sets the right icon from a resource; 0 removes it. */
    public SuperTextView a(int resId) {
        if (resId == 0) {
            rightIcon.setImageDrawable(null);
            rightIcon.setVisibility(GONE);
        } else {
            rightIcon.setImageResource(resId);
            rightIcon.setVisibility(VISIBLE);
        }
        return this;
    }

    /** A click on the whole row calls the listener while the row is enabled. */
    public SuperTextView a(final k listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    listener.a(SuperTextView.this);
                }
            }
        });
        return this;
    }

    public interface k {
        void a(SuperTextView superTextView);
    }
}
