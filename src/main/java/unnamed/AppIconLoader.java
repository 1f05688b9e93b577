/*
 * Stateless static helpers used across the app. Package lookups fall back to defaults for missing
 * apps, system dimensions resolve by name in the android package, the panel methods turn a
 * progress from 0 to 1 into scale, alpha and translation for a view's animator, and the bitmap
 * methods decode, shrink, box-blur and judge brightness by sampling. The ad helpers hand loading
 * to AppInstance's adManager and gate showing on an active network.
 */
package unnamed;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.solravex.centernotification.controller.app.AppInstance;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Static helpers of the app: app icons and labels, system bar sizes, bitmaps (assets, wallpaper,
 * blur, light/dark tests), panel animation values, time text, keyboard and the ad gate.
 */
public final class AppIconLoader {

    private AppIconLoader() {
    }

    /**
     * Starts loading the app-open ad, so that one can be ready when the splash countdown ends.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof AppInstance) {
            ((AppInstance) app).adManager.loadAd(context);
        }
    }

    /**
     * An ad can only load over a network, so the splash waits for one only when connected.
     */
    public static boolean shouldShowAd(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no default network, e.g. in airplane mode, which reads
        // as not connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // The package name keeps a non-empty label for an app that is not installed.
            return packageName;
        }
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context.getResources(), "navigation_bar_height");
    }

    private static int systemDimen(Resources resources, String name) {
        // getIdentifier returns 0 for an unknown name, e.g. no navigation_bar_height resource, and
        // the size then reads as 0 instead of throwing.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static float systemDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    // Panel values for a progress from 0 (hidden) to 1 (shown).
    public static float scaleXFor(float progress) {
        // Progress 0 gives 0.6, 0.5 gives 0.8, 1 gives 1; nothing clamps, so values outside 0..1
        // extrapolate.
        return 0.6f + 0.4f * progress;
    }

    public static float scaleYFor(float progress) {
        return 0.6f + 0.4f * progress;
    }

    public static float translationYFor(float progress) {
        // Progress 0 places the panel 24 dp above its place, -66 px at density 2.75; progress 1
        // gives 0.
        return (1f - progress) * systemDp(-24f);
    }

    // The control center groups' panel motion: placed for a progress, animated in from it to
    // shown, animated out from fully shown and opaque.
    public static void setPanelProgress(View view, float progress) {
        view.setScaleX(scaleXFor(progress));
        view.setScaleY(scaleYFor(progress));
        view.setAlpha(progress);
        view.setTranslationY(translationYFor(progress));
    }

    public static void animatePanelIn(View view, float progress) {
        // Cancelling first stops a running out-animation so this run starts from the given
        // progress rather than from wherever that one was.
        view.animate().cancel();
        setPanelProgress(view, progress);
        // setListener(null) drops any listener an earlier caller left on the view's shared
        // animator, so its end callback does not fire after this run.
        view.animate().setListener(null).translationY(translationYFor(1f)).scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
    }

    public static void animatePanelOut(View view) {
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
        // The end values match the progress-0 values: scale 0.6 as scaleXFor(0), translation as
        // translationYFor(0); translationY itself starts wherever it was.
        view.animate().setListener(null).translationY(translationYFor(0f)).scaleX(0.6f).scaleY(0.6f).alpha(0f)
                .setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
    }

    public static float scaleValue(float progress) {
        return 0.8f + 0.2f * progress;
    }

    // The status row comes down from one status bar height above its place.
    public static float calculateTranslationY(float progress) {
        // With a 63 px status bar, progress 0 gives -63 and 1 gives 0; without the resource it
        // stays 0.
        return (progress - 1f) * systemDimen(Resources.getSystem(), "status_bar_height");
    }

    /**
     * Media positions and durations are spans ("03:25", "1:02:03"); a post time is a date since
     * 1970 and shows as the time of day.
     */
    public static String formatTime(long millis) {
        // Anything of a year or longer counts as a timestamp: 200000 ms becomes "03:20", while a
        // post time near now is far above a year and shows as a short time of day in the default
        // locale.
        if (millis >= DateUtils.YEAR_IN_MILLIS) {
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(millis));
        }
        return DateUtils.formatElapsedTime(millis / 1000);
    }

    public static List<String> listAssets(Context context, String folder) {
        try {
            // An I/O error gives an empty list too; copying into an ArrayList lets callers add or
            // remove entries, which the fixed-size Arrays.asList view would not.
            return new ArrayList<>(Arrays.asList(context.getAssets().list(folder)));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public static Bitmap loadAssetBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The "current wallpaper" background; null when there is none or it may not be read, and
     * the callers then fall back to the default asset.
     */
    public static Bitmap loadCustomBitmap(Context context) {
        try {
            Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
            return wallpaper instanceof BitmapDrawable ? ((BitmapDrawable) wallpaper).getBitmap() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Returns a new mutable copy, 1/scale of the size, blurred over about radius of its pixels
     * (two box blur passes each way).
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius, int scale) {
        // Integer division shrinks first, e.g. 1080 x 2400 at scale 4 becomes 270 x 600; Math.max
        // keeps at least one pixel.
        int width = Math.max(1, bitmap.getWidth() / scale);
        int height = Math.max(1, bitmap.getHeight() / scale);
        int[] pixels = new int[width * height];
        Bitmap.createScaledBitmap(bitmap, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        // Two passes with a box of half the radius spread about the full radius: radius 20 gives
        // box 10, a 21-pixel window. A radius below 1 rounds to 0 and returns the shrunk copy
        // unblurred.
        int box = Math.round(radius / 2f);
        if (box > 0) {
            int[] turned = new int[pixels.length];
            for (int pass = 0; pass < 2; pass++) {
                // Each call writes transposed, so the first turns rows into columns of turned and
                // the second, with width and height swapped, blurs the original columns and
                // transposes back into the original layout.
                boxBlur(pixels, turned, width, height, box);
                boxBlur(turned, pixels, height, width, box);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // Blurs each row of src and writes it as a column of dst, so two calls blur both ways.
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius) {
        // Pixels past the border repeat the edge pixel, so the sides do not darken.
        int size = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = src[row + Math.min(Math.max(i, 0), width - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // A channel sum of size pixels is at most 255 times size, so the division keeps it
                // in 0..255 and the shifts never spill into the next channel.
                dst[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                // Slides the window one pixel right by adding the pixel at x+radius+1 and dropping
                // the one at x-radius, both clamped, so a row costs the same whatever the radius.
                int in = src[row + Math.min(x + radius + 1, width - 1)];
                int out = src[row + Math.max(x - radius, 0)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    // The light tests tell whether light (white) text and icons read over the bitmap, that is,
    // whether the part of it under them is dark.
    public static boolean isDarkBackground(Bitmap bitmap) {
        return isDark(bitmap, 0f, 1f);
    }

    public static boolean isLightBitmap(Bitmap bitmap) {
        return isDark(bitmap, 0f, 1f);
    }

    public static boolean isLightStatusBar(Bitmap bitmap) {
        // Top tenth, where the status bar sits: rows 0 to 239 of a 2400 px bitmap.
        return isDark(bitmap, 0f, 0.1f);
    }

    public static boolean isLightNavigation(Bitmap bitmap) {
        return isDark(bitmap, 0.9f, 1f);
    }

    public static boolean isBrightBitmap(Bitmap bitmap) {
        return isDark(bitmap, 0.9f, 1f);
    }

    // Mean luminance of a band of rows (fractions of the height), sampled on a 16 x 16 grid.
    private static boolean isDark(Bitmap bitmap, float top, float bottom) {
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        // Fractions of the height are truncated; to stays at least from+1, so even a
        // one-pixel-high bitmap samples one row.
        int from = (int) (bitmap.getHeight() * top);
        int to = Math.max(from + 1, (int) (bitmap.getHeight() * bottom));
        long sum = 0;
        int count = 0;
        // The steps give about 16 samples per axis; a band under 16 rows or columns steps by 1 and
        // samples every one.
        for (int y = from; y < to; y += Math.max(1, (to - from) / 16)) {
            for (int x = 0; x < width; x += Math.max(1, width / 16)) {
                int c = bitmap.getPixel(x, y);
                // The weights sum to 1000, so one pixel scores 0 to 255000.
                sum += Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114;
                count++;
            }
        }
        // Dark means a mean below 128 of 255; white averages 255000 and is not dark. count is at
        // least 1, since one row and one column are always sampled.
        return sum / count < 128000;
    }

    public static boolean isNotificationAccessEnabled(Context context) {
        return PermissionChecker.isNotificationAccessGranted(context.getContentResolver(), context.getPackageName());
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view not attached to a window has no token, and then no keyboard closes.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
