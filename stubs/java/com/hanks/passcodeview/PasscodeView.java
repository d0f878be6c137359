/*
 * Stand-in for com.hanks.passcodeview.PasscodeView, which no registry here serves: dots over a digit
 * keypad. Checking compares the digits with the local passcode; setting asks twice and reports the
 * number when both entries agree.
 */
package com.hanks.passcodeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasscodeView extends LinearLayout {

    public enum PasscodeViewType { TYPE_CHECK_PASSCODE, TYPE_SET_PASSCODE }

    public interface PasscodeViewListener {
        void onFail();

        void onSuccess(String number);
    }

    private final TextView dots;
    private final TextView prompt;
    private final StringBuilder digits = new StringBuilder();
    private PasscodeViewType type = PasscodeViewType.TYPE_CHECK_PASSCODE;
    private PasscodeViewListener listener;
    private String localPasscode = "";
    private String firstEntry;
    private int length = 4;

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        prompt = new TextView(context);
        prompt.setTextSize(18);
        dots = new TextView(context);
        dots.setTextSize(32);
        addView(prompt);
        addView(dots);
        GridLayout keypad = new GridLayout(context);
        keypad.setColumnCount(3);
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "Del"}) {
            Button button = new Button(context);
            button.setText(key);
            button.setEnabled(!key.isEmpty());
            button.setOnClickListener(v -> press(key));
            keypad.addView(button);
        }
        addView(keypad);
        refresh();
    }

    public PasscodeView setPasscodeLength(int length) {
        this.length = length;
        refresh();
        return this;
    }

    public PasscodeView setLocalPasscode(String localPasscode) {
        this.localPasscode = localPasscode;
        return this;
    }

    public void setListener(PasscodeViewListener listener) {
        this.listener = listener;
    }

    public void setPasscodeType(PasscodeViewType type) {
        this.type = type;
        refresh();
    }

    private void press(String key) {
        if (key.equals("Del")) {
            if (digits.length() > 0) {
                digits.deleteCharAt(digits.length() - 1);
            }
        } else if (digits.length() < length) {
            digits.append(key);
        }
        if (digits.length() == length) {
            String number = digits.toString();
            digits.setLength(0);
            if (type == PasscodeViewType.TYPE_SET_PASSCODE && firstEntry == null) {
                firstEntry = number;
            } else {
                String expected = type == PasscodeViewType.TYPE_SET_PASSCODE ? firstEntry : localPasscode;
                firstEntry = null;
                if (listener != null) {
                    if (number.equals(expected)) {
                        listener.onSuccess(number);
                    } else {
                        listener.onFail();
                    }
                }
            }
        }
        refresh();
    }

    private void refresh() {
        if (type == PasscodeViewType.TYPE_SET_PASSCODE) {
            prompt.setText(firstEntry == null ? "Enter a new passcode" : "Enter it again");
        } else {
            prompt.setText("Enter passcode");
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(i < digits.length() ? "\u25CF " : "\u25CB ");
        }
        dots.setText(text.toString().trim());
    }
}
