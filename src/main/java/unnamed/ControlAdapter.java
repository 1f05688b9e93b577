/*
 * Builds the control center's tile grid from an array of keys. Each position has its own view
 * type, so onCreateViewHolder makes one frame per key, fills it with the tile createTile picks,
 * and records the frame. Binding does nothing, because a tile is complete once built.
 * animateItemsIn, animateItemsOut and setItemsProgress set the alpha and scale of every recorded
 * frame together, so the whole grid follows an opening or closing gesture.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.groupapp.CalculatorView;
import com.solravex.centernotification.view.icontrol.groupapp.ClockView;
import com.solravex.centernotification.view.icontrol.groupapp.CustomControlImageView;
import com.solravex.centernotification.view.icontrol.groupapp.DarkModeView;
import com.solravex.centernotification.view.icontrol.groupapp.FlashLightView;
import com.solravex.centernotification.view.icontrol.groupapp.MemoView;
import com.solravex.centernotification.view.icontrol.groupapp.PowerSavingView;
import com.solravex.centernotification.view.icontrol.groupapp.ScreenMirroringView;
import com.solravex.centernotification.view.icontrol.groupapp.ScreenRecordView;

import java.util.ArrayList;
import java.util.List;

/**
 * The control center's grid of tiles, one per key that ControlConfig holds: a built-in tile for
 * each of ControlConfig.DEFAULT_CONTROLS, otherwise a tile with the app's icon that opens the app.
 * Every tile hands the click listener on, so that a tile's action closes the control center.
 */
public class ControlAdapter extends RecyclerView.Adapter<ControlAdapter.TileHolder> {
    private final Context context;
    private final SettingClickListener clickListener;
    private final String[] keys;
    /**
     * Holds every frame onCreateViewHolder has made, in creation order. Nothing here removes one,
     * so the animation methods reach exactly the frames created so far.
     */
    private final List<View> itemViews = new ArrayList<>();

    public ControlAdapter(Context context, SettingClickListener clickListener, String[] keys) {
        this.context = context;
        this.clickListener = clickListener;
        // The array is used as given: its length is the item count, and keys[position] picks each
        // tile.
        this.keys = keys;
    }

    /**
     * onBindViewHolder does nothing, so this changes a tile only where RecyclerView creates a new
     * holder for it.
     */
    public void loadItems() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return keys.length;
    }

    // Each position gets its own tile, built once.
    @Override
    public int getItemViewType(int position) {
        // Example: with 8 keys the view types are 0 to 7, so RecyclerView never hands the
        // Flashlight frame to the Clock position.
        return position;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int position) {
        FrameLayout frame = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_control_app, parent, false);
        // The tile fills the frame inflated from item_control_app. Passing false for attachToRoot
        // leaves adding the frame to RecyclerView.
        frame.addView(createTile(keys[position]));
        itemViews.add(frame);
        return new TileHolder(frame);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
    }

    private View createTile(final String key) {
        // Keys are compared exactly, case and spaces included. A key that matches one of the eight
        // built-in names gets that control's view with the listener. Any other key is taken as a
        // package name and shown as that app's icon.
        switch (key) {
            case "Flashlight":
                FlashLightView flashLight = new FlashLightView(context);
                flashLight.setOnClickSettingListener(clickListener);
                return flashLight;
            case "Clock":
                ClockView clock = new ClockView(context);
                clock.setOnClickSettingListener(clickListener);
                return clock;
            case "Calculator":
                CalculatorView calculator = new CalculatorView(context);
                calculator.setOnClickSettingListener(clickListener);
                return calculator;
            case "Screen Record":
                ScreenRecordView record = new ScreenRecordView(context);
                record.setOnClickSettingListener(clickListener);
                return record;
            case "Dark Mode":
                DarkModeView darkMode = new DarkModeView(context);
                darkMode.setOnClickSettingListener(clickListener);
                return darkMode;
            case "Power Saving":
                PowerSavingView powerSaving = new PowerSavingView(context);
                powerSaving.setOnClickSettingListener(clickListener);
                return powerSaving;
            case "Screen Mirroring":
                ScreenMirroringView mirroring = new ScreenMirroringView(context);
                mirroring.setOnClickSettingListener(clickListener);
                return mirroring;
            case "Memo":
                MemoView memo = new MemoView(context);
                memo.setOnClickSettingListener(clickListener);
                return memo;
            default:
                CustomControlImageView app = new CustomControlImageView(context);
                app.setImageDrawable(AppIconLoader.getAppIcon(context, key));
                app.setOnCustomControlImageViewListener(new CustomControlImageView.OnImageClickListener() {
                    @Override
                    public void onClick() {
                        // The listener runs before the launch, so the control center is told to
                        // close first.
                        clickListener.onSettingClick();
                        AppLauncher.launchApp(context, key);
                    }
                });
                return app;
        }
    }

    public void animateItemsOut() {
        for (View view : itemViews) {
            // Animates each frame from its present alpha and scale to alpha 0 and scale 0.6 over
            // 300 ms. A frame stopped mid-gesture starts from wherever setItemsProgress left it.
            view.animate().alpha(0f).scaleX(0.6f).scaleY(0.6f).setDuration(300).start();
        }
    }

    public void animateItemsIn(float progress) {
        for (View view : itemViews) {
            // Each frame first jumps to the given progress and then animates to full alpha and
            // scale 1 over 300 ms. The animation therefore starts from the gesture's position, not
            // from wherever an earlier animation stopped.
            setProgress(view, progress);
            view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).start();
        }
    }

    public void setItemsProgress(float progress) {
        for (View view : itemViews) {
            setProgress(view, progress);
        }
    }

    private void setProgress(View view, float progress) {
        view.setAlpha(progress);
        // Alpha follows progress directly, while scale goes through AppIconLoader.scaleValue.
        // Progress 0 makes a frame transparent; progress 1 makes it fully opaque.
        view.setScaleX(AppIconLoader.scaleValue(progress));
        view.setScaleY(AppIconLoader.scaleValue(progress));
    }

    public static class TileHolder extends RecyclerView.ViewHolder {
        public TileHolder(View itemView) {
            super(itemView);
        }
    }
}
