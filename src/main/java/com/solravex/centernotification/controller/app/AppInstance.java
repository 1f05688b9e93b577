package com.solravex.centernotification.controller.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Application subclass that tracks the activity in front and shows an app open ad each time the
 * process comes to the foreground.
 */
public class AppInstance extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {


    public static Context appContext;
    public Activity currentActivity;

    public static Context getAppContext() {
        return AppInstance.appContext;
    }


    public void showAdIfAvailable(final Activity activity,
                                  final OnShowAdCompleteListener onShowAdCompleteListener) {
        adManager.showAdWithCallback(activity, onShowAdCompleteListener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // We only keep track of the current activity when an ad is not showing.
        if (!adManager.isShowingAd) {
            // While an ad is showing, currentActivity stays on the app activity underneath, so the
            // next foreground event presents over that activity.
            currentActivity = activity;
        }
    }
    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so getAppContext() is non-null for everything that runs
        // from here on.
        appContext = this;
        super.onCreate();

        this.registerActivityLifecycleCallbacks(this);
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Must exist before any activity starts, because onActivityStarted and onMoveToForeground
        // use adManager without a null check.
        adManager = new AppOpenAdManager();
    }

    public AppOpenAdManager adManager;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        adManager.showAdWithoutCallback(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStopped(Activity activity) {}


    public interface OnShowAdCompleteListener {
        void onComplete();
    }

    /**
     * Holds at most one loaded ad. A new load starts only after the held ad is shown, fails to
     * show or expires.
     */
    public class AppOpenAdManager {
        public AppOpenAd appOpenAd = null;
        public boolean isLoadingAd = false;
        public boolean isShowingAd = false;

        public long loadTime = 0;

        public AppOpenAdManager() {}


        /**
         * Example: an ad loaded 3.5 h ago gives 12,600,000 ms, which is less than 4 × 3,600,000 =
         * 14,400,000, so the result is true. With loadTime still 0, the difference is the whole
         * epoch time, which is false for any realistic numHours.
         */
        public final boolean wasLoadedWithin(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }


        public final void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }

            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            // The result arrives later through the callback. isLoadingAd stays true until one of
            // its methods runs, which blocks duplicate requests.
            AppOpenAd.load(
                    context, "ca-app-pub-0000000000000000/0000000000", request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // Called when an app open ad has loaded.
                            appOpenAd = ad;
                            isLoadingAd = false;
                            loadTime = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Called when an app open ad has failed to load.
                            isLoadingAd = false;
                        }
                    });
        }

        public final boolean isAdAvailable() {
            // An ad older than four hours counts as unavailable even though it is still held.
            return appOpenAd != null && wasLoadedWithin(4);
        }


        /**
         * Used for foreground events, where nothing waits on completion.
         */
        public final void showAdWithoutCallback(final Activity activity) {
            showAdWithCallback(activity, new OnShowAdCompleteListener() {
                @Override
                public void onComplete() {
                }
            });
        }

        public final void showAdWithCallback(final Activity activity,
                                final OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {

                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                // When no ad is ready, the caller is released at once and a load is started so an
                // ad is ready next time.
                onShowAdCompleteListener.onComplete();
                loadAd(activity);
                return;
            }
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            onShowAdCompleteListener.onComplete();
                            // Preloads the next ad, using the same activity as its context.
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            onShowAdCompleteListener.onComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                        }
                    });
            // Set before show(), so an activity start or foreground event during the show sees an
            // ad already showing.
            isShowingAd = true;
            appOpenAd.show(activity);
        }


    }



}
