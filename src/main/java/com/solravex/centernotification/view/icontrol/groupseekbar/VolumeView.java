/*
 * Shows a vertical volume slider with an icon and keeps it in step with the volume held by
 * MediaPlaybackHelper. On construction it reads the helper's min and max volume and shows the
 * current volume, mapped onto a 0..255 seek bar. When the user drags, the progress is turned back
 * into a volume and written to the helper, and then the bar and icon are redrawn from what the
 * helper reports. Touch start and end scale the view up and back down, and showAnimated and
 * hideAnimated fade and scale the whole view in and out. All of these share scaleAnimator.
 */
package com.solravex.centernotification.view.icontrol.groupseekbar;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.verticalseekbar.VerticalSeekBar;

import unnamed.AppIconLoader;
import unnamed.LongClickSeekBarListener;
import unnamed.MediaPlaybackHelper;

public class VolumeView extends ConstraintLayout {
    public VerticalSeekBar seekBar;
    public ImageView volumeIcon;
    public Context context;
    /**
     * True from enlarge until restoreSize or a cancelled enlarge animation. The settle step in
     * enlarge reads it to decide whether the finger is still down.
     */
    public boolean touching;
    /**
     * After updateVolumeUi, volume holds seek bar progress (0..255), not a real volume. It holds a
     * real volume only briefly, inside onProgressChanged.
     */
    public int maxVolume, minVolume, volume;
    /**
     * Holds whichever scale or show/hide animation was started last, so the next one can cancel it
     * first.
     */
    public ViewPropertyAnimator scaleAnimator = null;

    public LongClickSeekBarListener seekBarListener;

    public void setOnLongClickSeekBarListener(LongClickSeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    public VerticalSeekBar.OnSeekBarChangeListener seekBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onLongClick(VerticalSeekBar verticalSeekBar) {
            if (seekBarListener != null) {
                seekBarListener.onLongClick();
            }
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
            enlarge();
            // Keeps the parent from intercepting the touch stream, such as for scrolling, while
            // the bar is being dragged.
            verticalSeekBar.getParent().requestDisallowInterceptTouchEvent(true);

        }

        @Override
        public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
            // Only user-originated changes are written to the helper. Progress set by
            // updateVolumeUi is not sent back as a volume.
            if (fromUser) {
                volume = fromProgress(progress, maxVolume, minVolume);
                MediaPlaybackHelper.getInstance(context).setVolume(volume);
                // Re-reads the volume from the helper rather than trusting the computed value, so
                // the bar snaps to whatever step the helper actually applied.
                updateVolumeUi();
            }
        }

        @Override
        public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
            restoreSize();
            verticalSeekBar.getParent().requestDisallowInterceptTouchEvent(true);
        }
    };

    // Maps a volume between min and max onto the seek bar range 0..255
    public final int toProgress(int volume, int max, int min) {
        // Integer maths, multiplied before dividing. With min 0 and max 15, volume 6 gives
        // 255*6/15 = 102, and volume 15 gives 255.
        return 255 * (volume - min) / (max - min);
    }

    // Maps seek bar progress 0..255 back onto a volume between min and max
    public final int fromProgress(int progress, int max, int min) {
        // Integer division truncates. With min 0 and max 15, progress 102 gives 102*15/255 = 6,
        // while progress 100 gives 1500/255 = 5.
        return progress * (max - min) / 255 + min;
    }

    public VolumeView(Context context) {
        super(context);
        initView(context);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_setting_volume, this, true);

        seekBar = findViewById(R.id.seekbar_volume);
        volumeIcon = findViewById(R.id.icon_volume);

        // The min and max are read once here. The progress mappings later use these cached values.
        maxVolume = MediaPlaybackHelper.getInstance(context).getMaxVolume();
        minVolume = MediaPlaybackHelper.getInstance(context).getMinVolume();

        updateVolumeUi();
        // The listener is attached after the first updateVolumeUi, so that the initial setProgress
        // is not handled by it.
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    public final void enlarge() {
        // Cancelling runs onAnimationCancel of the listener already attached, which clears
        // touching and starts a scale back to 1. That is why touching is set to true only after
        // this step.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }

        touching = true;
        // View.animate() always returns the view's single ViewPropertyAnimator. The listener set
        // below therefore stays attached to later animations, including restoreSize and show/hide,
        // until it is replaced or set to null.
        scaleAnimator = animate().scaleX(1.1f).scaleY(1.1f);
        scaleAnimator.setDuration(300).setInterpolator(new DecelerateInterpolator());
        scaleAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only settle to 1.05 if the finger is still down; restoreSize clears this flag.
                // The listener is dropped first, or the settle's own end would start it again.
                if (touching) {
                    animate().setListener(null).scaleX(1.05f).scaleY(1.05f).start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                touching = false;
                animate().scaleX(1f).scaleY(1f).start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleAnimator.start();
    }

    public final void restoreSize() {
        touching = false;
        // This does not replace the listener from enlarge. When this animation ends, that listener
        // sees touching as false and starts no settle.
        scaleAnimator = animate().scaleX(1f).scaleY(1f);
        scaleAnimator.setDuration(300).setInterpolator(new AccelerateInterpolator());
        scaleAnimator.start();
    }

    /**
     * The icon is picked from the fraction progress/255. A fraction of exactly 0.3 matches
     * no branch, so the icon stays as it was. Progress 0 shows the mute icon.
     */
    public void updateVolumeUi() {

        volume = toProgress(MediaPlaybackHelper.getInstance(context).getCurrentVolume(), maxVolume, minVolume);
        seekBar.setProgress(volume);
        // Progress 102 gives 0.4, which shows ic_volume_black2. Progress 200 gives about 0.78,
        // which shows the full icon.
        float volWeight = volume / 255f;
        if (volWeight < 0.3f && 0 < volWeight) {
            volumeIcon.setImageResource(R.drawable.ic_volume_black1);
        } else if (0.3f < volWeight && volWeight < 0.6f) {
            volumeIcon.setImageResource(R.drawable.ic_volume_black2);
        } else if (0.6f <= volWeight) {
            volumeIcon.setImageResource(R.drawable.ic_volume_black);
        } else if (volWeight <= 0) {
            volumeIcon.setImageResource(R.drawable.ic_volume_black_mute);
        }
    }

    /**
     * Sets the view straight to the state for a partial progress, without animating, so it can
     * follow an ongoing gesture. Alpha equals progress, so 0 is fully transparent and 1 is opaque.
     */
    public void applyPartialScale(float progress) {
        setScaleX(AppIconLoader.scaleXFor(progress));
        setScaleY(AppIconLoader.scaleYFor(progress));
        setAlpha(progress);
        setTranslationY(AppIconLoader.translationYFor(progress));
    }

    public void showAnimated(float progress) {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        // Jumps first to the state for the given progress, then animates from there to the fully
        // shown state for progress 1.
        setScaleX(AppIconLoader.scaleXFor(progress));
        setScaleY(AppIconLoader.scaleYFor(progress));
        setAlpha(progress);
        setTranslationY(AppIconLoader.translationYFor(progress));

        scaleAnimator = animate().translationY(AppIconLoader.translationYFor(1f)).scaleX(1f).scaleY(1f).alpha(1f);
        scaleAnimator.setDuration(300).setInterpolator(new DecelerateInterpolator());
        scaleAnimator.start();
    }

    public void hideAnimated() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        // Resets to full size and opacity before animating, so the hide always starts from the
        // shown state. It then animates to 0.6 scale, alpha 0 and the translation for progress 0.
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
        scaleAnimator = animate().translationY(AppIconLoader.translationYFor(0f)).scaleX(0.6f).scaleY(0.6f).alpha(0f);
        scaleAnimator.setDuration(300).setInterpolator(new AccelerateInterpolator());
        scaleAnimator.start();
    }
}
