/*
 * A single method with no arguments, so it can be given as a lambda.
 */
package unnamed;

/**
 * A long press on the brightness or volume slider, which opens its expanded panel.
 */
public interface LongClickSeekBarListener {
    void onLongClick();
}
