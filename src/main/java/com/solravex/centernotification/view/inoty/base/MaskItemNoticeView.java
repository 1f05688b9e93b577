/*
 * Builds one clip path and applies it in dispatchDraw, so every child, the blurred background
 * included, draws only inside it. resetLayout rebuilds the path from moreNoty, distanceX,
 * widthLayout and the two cards. It runs on size changes and in the width and swipe setters.
 * setCard and setMoreNoty only store their values, so a later resetLayout is needed for them to
 * show.
 */
package com.solravex.centernotification.view.inoty.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AppIconLoader;

/**
 * The collapsed card of a notice group. It clips its blurred background and the card to rounded
 * shapes: the card, moved by the swipe, the stacked cards under it when the group holds more than
 * one notice, and the swipe menu on the right once it is pulled into view.
 */
public class MaskItemNoticeView extends FrameLayout {
    public Path clipPath = new Path();
    public View card1, card2;
    /**
     * The group's notice count: 2 adds card1's shape, and more than 2 adds card2's as well.
     */
    public int moreNoty;
    public int widthLayout;
    /**
     * The swipe offset, negative when the card is swiped left.
     */
    public int distanceX;
    public int radius;

    public MaskItemNoticeView(Context context) {
        this(context, null);
    }

    public MaskItemNoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskItemNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 14 dp corner radius, converted to pixels by AppIconLoader.dpToPx.
        radius = AppIconLoader.dpToPx(context, 14);
    }

    public void setCard(View card1, View card2) {
        this.card1 = card1;
        this.card2 = card2;
    }

    public void setMoreNoty(int count) {
        moreNoty = count;
    }

    public void setWidthLayout(int width) {
        widthLayout = width;
        resetLayout();
    }

    /**
     * Like MaskItemView's overload, this does not move the view: it moves the card's shape with
     * the swipe.
     */
    public void setTranslationX(int x) {
        distanceX = x;
        resetLayout();
    }

    public void resetLayout() {
        // Space kept at the bottom for the stacked cards: 8 dp for two notices, 16 dp for three or
        // more, none for one.
        int stack = moreNoty > 2 ? 16 : moreNoty == 2 ? 8 : 0;
        int cardBottom = getHeight() - AppIconLoader.dpToPx(getContext(), stack);
        // A fresh Path each time, so shapes from an earlier swipe do not linger.
        clipPath = new Path();
        // Example: width 1000 and distanceX -120 give a card shape from -120 to 880.
        clipPath.addRoundRect(new RectF(distanceX, 0, getWidth() + distanceX, cardBottom), radius, radius, Path.Direction.CW);
        if (moreNoty > 1) {
            // card1 must already be set through setCard whenever moreNoty is above 1.
            addCard(card1);
        }
        if (moreNoty > 2) {
            addCard(card2);
        }
        if (distanceX < 0) {
            // The menu shape grows from the right edge by the swipe distance, capped at
            // widthLayout. With widthLayout 300, a swipe of -120 covers 880 to 1000, and a swipe
            // of -500 stays at 700 to 1000.
            clipPath.addRoundRect(new RectF(getWidth() - Math.min(-distanceX, widthLayout), 0, getWidth(), cardBottom), radius, radius, Path.Direction.CW);
        }
        invalidate();
    }

    public final void addCard(View card) {
        Rect rect = new Rect();
        card.getDrawingRect(rect);
        // Moves the card's own drawing rect into this view's coordinates, which requires the card
        // to be a descendant of this view.
        offsetDescendantRectToMyCoords(card, rect);
        clipPath.addRoundRect(new RectF(rect), radius, radius, Path.Direction.CW);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetLayout();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The clip is set before the children draw, so none of them paints outside the shapes.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }
}
