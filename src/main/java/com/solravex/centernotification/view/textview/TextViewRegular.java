/*
 * Sets the regular font from assets on every instance, whichever constructor code or a layout
 * inflater uses.
 */
package com.solravex.centernotification.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's regular font, read from assets like EditTextMedium.
 */
@SuppressLint("AppCompatCustomView")
public class TextViewRegular extends TextView {

    public TextViewRegular(Context context) {
        super(context);
        // The file is read again for each view; a missing asset makes createFromAsset throw, so
        // the view is never built with the default font by accident.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFProText-Regular.ttf"));
    }

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFProText-Regular.ttf"));
    }

    public TextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFProText-Regular.ttf"));
    }
}
