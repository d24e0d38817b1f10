/*
 * A plain EditText subclass with only the XML-inflation constructor.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The SDK's input field. */
public class CustomEditText extends EditText {
    /**
     * Only inflation from layout XML is supported, since no code-only constructor exists.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
