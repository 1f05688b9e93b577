/*
 * Loads the regular font file from assets in each constructor and requests the bold style on it,
 * so the platform renders that face in bold rather than a separate bold file being read.
 */
package com.solravex.centernotification.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the bold style of the app's font.
 */
@SuppressLint("AppCompatCustomView")
public class TextViewBold extends TextView {

    public TextViewBold(Context context) {
        super(context);
        // Each construction reads the asset again and creates a new Typeface for this view.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFProText-Regular.ttf"), Typeface.BOLD);
    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFProText-Regular.ttf"), Typeface.BOLD);
    }

    public TextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFProText-Regular.ttf"), Typeface.BOLD);
    }
}
