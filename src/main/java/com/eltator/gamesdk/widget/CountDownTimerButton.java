package com.eltator.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** "Get code" button: startTimer() disables it and counts 60 s down on its text, then restores it. */
public class CountDownTimerButton extends Button {
    private CharSequence mText;
    private int mLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mLeft > 0) {
                // Post-decrement shows 60 first, then 59 down to 1; the tick that finds 0 restores
                // the text, about 60 s after start.
                setText(mLeft-- + "s");
                postDelayed(this, 1000);
            } else {
                setText(mText);
                setEnabled(true);
            }
        }
    };

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false); // show "60s", not "60S"
    }

    public void startTimer() {
        mText = getText();
        mLeft = 60;
        setEnabled(false);
        // Runs the first tick at once, so "60s" shows without a one-second wait.
        mTick.run();
    }
}
