/*
 * Applies the SFProText-Regular font from the app's assets in every constructor, so the view uses
 * it whether it is built in code or inflated from XML.
 */
package com.solravex.centernotification.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class EditTextMedium extends EditText {

    private void setTypeface(Context context) {
        // A new Typeface is created from the asset for each instance; nothing is cached between
        // views.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProText-Regular.ttf");
        this.setTypeface(typeface);
    }

    public EditTextMedium(Context context) {
        super(context);
        setTypeface(context);
    }

    public EditTextMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
    }

    public EditTextMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(context);
    }

}
