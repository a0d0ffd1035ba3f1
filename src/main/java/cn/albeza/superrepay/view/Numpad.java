/*
 * Builds a grid of Buttons in code and keeps the typed amount as text in one StringBuilder. Each
 * click goes to onKey, which compares the key text with the three string resources to pick pay,
 * delete or clear, and otherwise hands the first character to append. After every edit, showAmount
 * copies the buffer into the bound TextView. The buffer lives only in this view, so the TextView
 * is only a display and is never read back. setTextView may be called before or after typing,
 * since it redraws at once.
 */
package cn.albeza.superrepay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.albeza.superrepay.oem.daydayrepay.R;

/**
 * The amount keypad: digits, a decimal point, delete and clear write the amount into the TextView
 * given with setTextView (at most 8 integer digits and 2 decimals; "0.00" while nothing is typed).
 * The pay key calls the listener given with setPayCardListener.
 */
public class Numpad extends LinearLayout {

    private static final String EMPTY_AMOUNT = "0.00";
    private static final int MAX_INTEGER_DIGITS = 8;
    private static final int MAX_DECIMALS = 2;

    /**
     * Holds the amount exactly as typed, such as "12." or "0.5"; it stays empty until a key adds
     * something.
     */
    private final StringBuilder input = new StringBuilder();
    private TextView textView;
    private OnClickListener payCardListener;

    public Numpad(Context context) {
        this(context, null);
    }

    public Numpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String delete = context.getString(R.string.numpad_delete);
        String clear = context.getString(R.string.numpad_clear);
        String pay = context.getString(R.string.numpad_pay);
        addRow(new String[]{"1", "2", "3", delete});
        addRow(new String[]{"4", "5", "6", clear});
        addRow(new String[]{"7", "8", "9", pay});
        addRow(new String[]{".", "0"});
    }

    private void addRow(String[] keys) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (final String key : keys) {
            Button button = new Button(getContext());
            button.setText(key);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(key, v);
                }
            });
            // Width 0 with weight 1 splits the row evenly among its keys, so each of the last
            // row's two keys is twice as wide as a key in a four-key row.
            row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
        showAmount();
    }

    public void setPayCardListener(OnClickListener listener) {
        this.payCardListener = listener;
    }

    private void onKey(String key, View v) {
        Context context = getContext();
        // Pay is checked first and returns early, so it leaves the amount unchanged and does not
        // redraw it.
        if (key.equals(context.getString(R.string.numpad_pay))) {
            if (payCardListener != null) {
                payCardListener.onClick(v);
            }
            return;
        }
        if (key.equals(context.getString(R.string.numpad_delete))) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else if (key.equals(context.getString(R.string.numpad_clear))) {
            input.setLength(0);
        } else {
            // Digits and "." are single characters, so the first character is the whole key.
            append(key.charAt(0));
        }
        showAmount();
    }

    private void append(char c) {
        // Position of the decimal point, or -1 while there is none; it decides whether c counts as
        // an integer digit or a decimal.
        int point = input.indexOf(".");
        if (c == '.') {
            if (point < 0) {
                // A point typed first becomes "0.", and a second point is ignored.
                if (input.length() == 0) {
                    input.append('0');
                }
                input.append('.');
            }
            return;
        }
        if (point >= 0) {
            // Digits after the point are counted, so "1.23" ignores a further digit while "1.2"
            // takes it.
            if (input.length() - point - 1 < MAX_DECIMALS) {
                input.append(c);
            }
        } else if (input.toString().equals("0")) {
            // A leading zero is replaced rather than followed by another digit.
            input.setCharAt(0, c);
        } else if (input.length() < MAX_INTEGER_DIGITS) {
            // The limit counts the whole integer part, so "12345678" refuses a ninth digit but
            // still accepts the point.
            input.append(c);
        }
    }

    private void showAmount() {
        if (textView != null) {
            textView.setText(input.length() == 0 ? EMPTY_AMOUNT : input.toString());
        }
    }
}
