/*
 * Builds a panel that shows grouped notices in a RecyclerView inside a scroll view, together with
 * a music view and flash, camera and clear-all buttons. initView inflates the layout, configures
 * each child, registers two broadcast receivers on the given context and attaches the listeners.
 * setViewGroup then hands the NoticeCenterView to the adapter and the blur children, and
 * setupFirstUse loads the current state and sets setupDone, which lets NoticeChangeReceiver start
 * refreshing. Notices flow from NoticeStore into the shared notices list and the adapter through
 * refreshNotices, while user actions go out to NoticeListener or as "action_open_app_lockscreen"
 * broadcasts.
 */
package com.solravex.centernotification.view.inoty.notify;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.NoticeListener;
import com.solravex.centernotification.view.inoty.NoticeCenterView;

import java.util.ArrayList;

import unnamed.AppIconLoader;
import unnamed.AppLauncher;
import unnamed.FlashController;
import unnamed.HapticFeedback;
import unnamed.MediaPlaybackHelper;
import unnamed.NoticeGroup;
import unnamed.NoticeGroupAdapter;
import unnamed.NoticeItem;
import unnamed.NoticeStore;
import androidx.core.content.ContextCompat;
import unnamed.ScrollViewUtils;

/**
 * NoticeView - A unified widget containing both notification content and music player.
 */
public class NoticeView extends ConstraintLayout{

    /**
     * Kept from initView and used later for broadcasts, receiver registration, resources and the
     * helper singletons.
     */
    public Context context;

    /**
     * The adapter is built with the initial empty list, and refreshNotices replaces this field
     * with whatever list the store returns.
     */
    public ArrayList<NoticeGroup> notices;

    public ScrollView scrollView;
    public LinearLayout topLayout;
    public RecyclerView recyclerView;
    public NoticeGroupAdapter adapter;

    public NotyMusicView musicView;

    public ButtonBlurAnimationView flashButton, cameraButton;
    public ButtonBlurView clearAllButton;
    public IndicatorBlurView indicatorBlur;
    public TextView titleView;

    public ImageView lockIcon;
    /**
     * Both receivers are kept in fields so that release can unregister the same instances that
     * initView registered.
     */
    public NoticeChangeReceiver noticeChangeReceiver;
    public GroupRemoveReceiver groupRemoveReceiver;
    /**
     * Assigned only in setViewGroup, and refreshBlur dereferences it, so setViewGroup has to run
     * before any blur refresh.
     */
    public NoticeCenterView centerView;
    /**
     * Set by onNoticeClicked and read later by openCurrentNotice, so it holds the last notice the
     * user tapped.
     */
    public NoticeItem currentNotice;

    // State flags
    public boolean setupDone;
    /**
     * Decides whether the music view may be shown; refreshNotices and setupFirstUse both base the
     * music view's visibility on this result.
     */
    public final boolean isMusicAllowed() {

        if(MediaPlaybackHelper.getInstance(context).isPlaybackEnabled())
            return true;

        return false;
    }


    /**
     * Each constructor calls initView after the superclass constructor. Field initializers such as
     * flashListener and adapterListener have already run by then, so they are non-null inside
     * initView.
     */
    public NoticeView(Context context) {
        super(context);
        initView(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Fires the content intent of the remembered notice. When no notice is stored or it has no
     * intent, nothing happens, and a cancelled intent is only logged.
     */
    public void openCurrentNotice() {
        if (currentNotice != null && currentNotice.getContentIntent() != null) {
            try {
                currentNotice.getContentIntent().send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Open camera from lock screen
     */
    public final void openCameraLockScreen() {
        // The "package_name_app_open" extra tells the receiver of this shared action which request
        // is meant; here it is the camera.
        Intent intent = new Intent("action_open_app_lockscreen");
        intent.putExtra("package_name_app_open", "open_camera_lock_screen");
        context.sendBroadcast(intent);
    }

    /**
     * Has three outcomes: a toast when there is no flash, a permission request when the camera
     * permission is denied on API 23 and above, or a delayed toggle.
     */
    public final void toggleFlash() {
        // Check if device has flash feature
        if (!FlashController.hasFlash(context)) {
            Toast.makeText(context, "no flash!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Check camera permission on Android M+
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_DENIED) {
            // Request permission via lock screen
            Intent intent = new Intent("action_open_app_lockscreen");
            // A different extra value on the same action asks for the camera permission, and the
            // early return leaves the flash untouched.
            intent.putExtra("package_name_app_open", "request_permission_camera");
            context.sendBroadcast(intent);
            return;
        }

        // Toggle flash state with visual feedback
        if (FlashController.isFlashOn) {
            // The icon flips to the target state right away, before the torch itself is switched,
            // so the button responds at once.
            flashButton.setIcon(R.drawable.ic_flashlight_off);
            flashButton.setllBackgroundColor(R.color.colorTransparent);
        } else {
            flashButton.setIcon(R.drawable.ic_flashlight_on);
            flashButton.setllBackgroundColor(R.color.colorBackgroundRadiusWhite);
        }

        // The switch runs 300 ms later on the UI thread and reads isFlashOn again at that moment.
        // If setFlash throws, the listener is called with the current state so the optimistically
        // flipped icon is put back.
        flashButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FlashController.isFlashOn) {
                        FlashController.getInstance().setFlash(false, flashListener, context);
                    } else {
                        FlashController.getInstance().setFlash(true, flashListener, context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // the torch did not switch: the icon shows its real state again
                    if (FlashController.isFlashOn) {
                        flashListener.onFlashOn();
                    } else {
                        flashListener.onFlashOff();
                    }
                }
            }
        }, 300);
    }

    /*-------------------- MAIN SETUP --------------------*/

    public final void initView(Context context) {

        this.context = context;

        // Inflate the combined layout (view_noty_viewpager.xml contains both music and notification)
        LayoutInflater.from(context).inflate(R.layout.view_noty_viewpager, this, true);

        // Created before the adapter at construction so the adapter and this field start out
        // sharing one list object.
        notices = new ArrayList<>();

        // Init action flash button
        flashButton = findViewById(R.id.actionFlash_blur);
        // The flash, camera and clear-all buttons all get a margin of 0 and a radius of 60, and
        // their translation is reset.
        flashButton.setMargin(0);
        flashButton.setRadius(60);
        flashButton.setIcon(R.drawable.ic_flashlight_off);
        flashButton.setTranslationX(0);

        // Init action camera button
        cameraButton = findViewById(R.id.actionCamera_blur);
        cameraButton.setMargin(0);
        cameraButton.setRadius(60);
        cameraButton.setIcon(R.drawable.ic_camera);
        cameraButton.setTranslationX(0);

        // Init clear all button
        clearAllButton = findViewById(R.id.clearAllNoty_blur);
        clearAllButton.setMargin(0);
        clearAllButton.setRadius(60);
        clearAllButton.setTranslationX(0);
        clearAllButton.setIconPadding(5);

        // Init indicator
        indicatorBlur = findViewById(R.id.indicator_blur);
        indicatorBlur.setRadius(6);
        indicatorBlur.setMargin(0);
        indicatorBlur.setTranslationX(0);

        // Init music view
        musicView = findViewById(R.id.noty_music_view);
        musicView.setRadius(20);
        musicView.setMargin(10);
        musicView.setTranslationX(0);

        // When this view's window x is positive, for example 120 px while it slides in, the music
        // view is moved by -120 px so it stays at the window's left edge. Zero or negative
        // positions leave its translation as it was.
        musicView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int[] location = new int[2];
                NoticeView.this.getLocationInWindow(location);
                if (location[0] > 0) {
                    musicView.setTranslationX(-location[0]);
                }

            }
        });

        // Init title and lock icon
        titleView = findViewById(R.id.tvNotificaionCenter);
        lockIcon = findViewById(R.id.lock_screen);

        // The lock icon reflects the lock state at inflation; setupFirstUse checks it again
        // because the state can change between shows.
        if(AppLauncher.isScreenLocked(context))
                lockIcon.setImageResource(R.drawable.ic_lock_close);
        else
            lockIcon.setImageResource(R.drawable.ic_lock_open);

        // Init layout containers
        topLayout = findViewById(R.id.llTop);

        scrollView = findViewById(R.id.scrollView_noty);
        ScrollViewUtils.setupScrollView(scrollView);

        recyclerView = findViewById(R.id.rcvNoty);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // adapterListener is passed here, so taps and removals in the list reach the
        // NoticeListener calls defined further down.
        adapter = new NoticeGroupAdapter(context, notices, adapterListener);
        adapter.setRecyclerView(recyclerView);

        // Bottom padding of the list
        adapter.setBottomPadding((int) getResources().getDimension(R.dimen._70sdp));


        recyclerView.setAdapter(adapter);
        // Declares that adapter content changes do not change the RecyclerView's own size, which
        // lets it skip a full relayout on item updates.
        recyclerView.setHasFixedSize(true);


        // Any state other than idle, whether dragging or settling, hides both the flash and camera
        // buttons until scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The flash and camera buttons are hidden while the list is dragged or settling.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    NoticeView.this.flashButton.setVisibility(View.VISIBLE);
                    NoticeView.this.cameraButton.setVisibility(View.VISIBLE);
                }else {
                    NoticeView.this.flashButton.setVisibility(View.GONE);
                    NoticeView.this.cameraButton.setVisibility(View.GONE);
                }
            }
        });


        // Register Broadcasts
        noticeChangeReceiver = new NoticeChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("action_notice_change");
        // Registered on the context given to initView; until setupFirstUse sets setupDone, every
        // broadcast this receiver gets is ignored.
        context.registerReceiver(noticeChangeReceiver, intentFilter);

        groupRemoveReceiver = new GroupRemoveReceiver();
        IntentFilter groupIntentFilter = new IntentFilter("remove_group");
        context.registerReceiver(groupRemoveReceiver, groupIntentFilter);

        // Clear notices handler
        clearAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the listener service instance is null, the tap does nothing.
                if (NoticeListener.getInstance() != null)
                    NoticeListener.getInstance().clearNotices();
            }
        });

        // Long press, not tap, triggers the flash and camera actions, each preceded by a
        // long-press haptic.
        flashButton.setLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                HapticFeedback.getInstance(context).perform(HapticFeedback.LONG_PRESS);

                toggleFlash();
                return true;
            }
        });

        cameraButton.setLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                HapticFeedback.getInstance(context).perform(HapticFeedback.LONG_PRESS);

                openCameraLockScreen();
                return true;
            }
        });
    }

    /*-------------------- FLASH LOGIC --------------------*/

    public FlashController.FlashStateListener flashListener = new FlashController.FlashStateListener() {

        // FlashController calls these after setFlash, and toggleFlash's catch calls them directly;
        // the icon and background pairs match those used in toggleFlash and setupFirstUse.
        @Override
        public void onFlashOn() {
            flashButton.setIcon(R.drawable.ic_flashlight_on);
            flashButton.setllBackgroundColor(R.color.colorBackgroundRadiusWhite);
        }

        @Override
        public void onFlashOff() {
            flashButton.setIcon(R.drawable.ic_flashlight_off);
            flashButton.setllBackgroundColor(R.color.colorTransparent);
        }
    };

    /**
     * Reload the notice list from the store and update the views
     */
    public void refreshNotices() {

        // Load notices
        notices = NoticeStore.getInstance().loadNotices();

        // Update views on the UI thread
        post(new Runnable() {
            @Override
            public void run() {
                // The notices field was reassigned on the calling thread, and the runnable reads
                // it only when it runs, so a newer refresh that lands first is the one shown.
                adapter.setNotices(notices);

                // An empty list hides the top bar as INVISIBLE, keeping its space, and shows music
                // only if allowed. A non-empty list shows the bar and animates music away when it
                // is not allowed; when it is allowed, music visibility is left unchanged.
                if(notices.size() == 0){

                    topLayout.setVisibility(View.INVISIBLE);
                    if(!isMusicAllowed())
                        musicView.setVisibility(View.GONE);
                    else
                        musicView.setVisibility(View.VISIBLE);

                }else{
                    topLayout.setVisibility(View.VISIBLE);
                    if(!isMusicAllowed()){
                        musicView.stopProgressUpdates();
                        musicView.hideWithAnimation();
                    }
                }

            }
        });
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this should run once for each initView.
     */
    public void release() {

        if (noticeChangeReceiver != null)
            context.unregisterReceiver(noticeChangeReceiver);

        if (groupRemoveReceiver != null)
            context.unregisterReceiver(groupRemoveReceiver);

        musicView.unregisterMediaReceiver();
    }
    /**
     * BroadcastReceiver to handle notice changes
     */
    public class NoticeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Refreshes only after setupFirstUse has run and while the center is open; the refresh
            // is queued on this view's message queue.
            if (setupDone) {

               if(NoticeCenterView.isOpen) {

                   post(new Runnable() {
                       @Override
                       public void run() {
                           refreshNotices();
                       }
                   });
               }
            }
        }
    }

    /*-------------- LIFECYCLE ---------------*/

    public void refreshBlur() {
        // Each blur view and the center view fetch their blur bitmap again, then every row is
        // rebound and a layout pass is requested.
        centerView.getBitmapBlur();
        musicView.getBitmapBlur();
        flashButton.getBitmapBlur();
        cameraButton.getBitmapBlur();
        clearAllButton.getBitmapBlur();
        indicatorBlur.getBitmapBlur();
        adapter.notifyDataSetChanged();
        recyclerView.requestLayout();
    }

    /*-------------------- ADAPTER INTERACTION --------------------*/

    public NoticeGroupAdapter.OnNoticeActionListener adapterListener = new NoticeGroupAdapter.OnNoticeActionListener() {

        // The click does not open the notice directly; it stores the notice and broadcasts a lock
        // screen request with its own extra value.
        @Override
        public void onNoticeClicked(NoticeItem notice) {
            // Remember the notice and ask the lock screen to open it
            currentNotice = notice;

            Intent intent = new Intent("action_open_app_lockscreen");
            intent.putExtra("package_name_app_open", "open_app_notice_lock_screen");
            context.sendBroadcast(intent);

        }

        @Override
        public void onNoticeRemoved(NoticeItem notice) {
            if (NoticeListener.getInstance() != null) {
                // The notice is cancelled by package, id and key; a null listener makes this a
                // no-op.
                NoticeListener.getInstance().cancelNotice(notice.getPackageName(), notice.getId(), notice.getKey());
            }
        }

        @Override
        public void onClearAll(ArrayList<NoticeItem> notices) {
            // Before Lollipop each entry is the numeric id as text, so id 42 becomes "42"; from
            // Lollipop onward the notice key is used. An empty list produces an empty array.
            String[] all = new String[notices.size()];
            for (int i = 0; i < notices.size(); i++) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    all[i] = notices.get(i).getId() + "";
                else
                    all[i] = notices.get(i).getKey();
            }
            if (NoticeListener.getInstance()!= null) {
                NoticeListener.getInstance().cancelNotices(all);
            }
        }

    };

    /**
     * Both members are null-checked because this can be called independently of initView's
     * success.
     */
    public void onHidden() {
        if (musicView != null)
            musicView.applyTheme();

        if (clearAllButton != null)
            clearAllButton.updateTheme();
    }

    /**
     * Only whiteText is used: it chooses white or black for the title text and the lock icon tint,
     * and the other two flags are ignored.
     */
    public void applyTheme(boolean lightStatusBar, boolean whiteText, boolean lightNavigation) {
        if (whiteText) {
            titleView.setTextColor(context.getResources().getColor(R.color.colorWhite));
            lockIcon.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        } else {
            titleView.setTextColor(context.getResources().getColor(R.color.colorBlack));
            lockIcon.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        }
        invalidate();
    }

    /**
     * Forwards to the adapter, which initView also gave a bottom padding of _70sdp.
     */
    public void setPaddingBot(int padding) {
        adapter.setBottomPadding(padding);
    }

    /**
     * The cast throws ClassCastException unless the parent is a NoticeCenterView. The same
     * instance becomes the blur source for the adapter and all five blur children.
     */
    public void setViewGroup(ViewGroup parent) {
        centerView = (NoticeCenterView)parent;
        adapter.setNoticeCenterView(parent);
        flashButton.setViewGroup(centerView);
        cameraButton.setViewGroup(centerView);
        musicView.setViewGroup(centerView);
        clearAllButton.setViewGroup(centerView);
        indicatorBlur.setViewGroup(centerView);
    }

    /**
     * Runs each time the panel is prepared: it resets translations, loads active notices once,
     * then syncs the list, lock icon, flash button and music view with the current state.
     */
    public void setupFirstUse() {
        flashButton.setTranslationX(0);
        cameraButton.setTranslationX(0);
        clearAllButton.setTranslationX(0);
        indicatorBlur.setTranslationX(0);

        // The active notices are loaded only when the listener exists and has not loaded them yet.
        if(NoticeListener.getInstance() != null && NoticeListener.getInstance().initialLoadPending)
            NoticeListener.getInstance().loadActiveNotices();

        // Without notification access, the list is hidden and the store is cleared, so no old
        // notices remain to be shown later.
        if(AppIconLoader.isNotificationAccessEnabled(context) == false) {

            recyclerView.setVisibility(View.GONE);
            topLayout.setVisibility(View.INVISIBLE);

            NoticeStore.getInstance().clear();

        }else{

            recyclerView.setVisibility(View.VISIBLE);
            // Scrolls the outer scroll view toward its top before the list is reloaded.
            scrollView.arrowScroll(View.FOCUS_UP);
            refreshNotices();
        }

        if(AppLauncher.isScreenLocked(context))
            lockIcon.setImageResource(R.drawable.ic_lock_close);
        else
            lockIcon.setImageResource(R.drawable.ic_lock_open);

        // Sync flash button with the flash state
        if (FlashController.isFlashOn) {
            // Matches the flash icon to the flag, since the torch may have changed while the panel
            // was hidden.
            flashButton.setIcon(R.drawable.ic_flashlight_on);
            flashButton.setllBackgroundColor(R.color.colorBackgroundRadiusWhite);
        } else {
            flashButton.setIcon(R.drawable.ic_flashlight_off);
            flashButton.setllBackgroundColor(R.color.colorTransparent);
        }


        // Playback allowed shows music and starts its progress updates; otherwise the music view
        // is removed from the layout with GONE.
        if(isMusicAllowed()) {
            // Start progress updates if music playing
            musicView.showWithAnimation();
            musicView.startProgressUpdates();
        }
        else
            musicView.setVisibility(GONE);

        musicView.setTranslationX(0);

        // Set last, so NoticeChangeReceiver only reacts once the views are ready.
        setupDone = true;
    }

    public void onHeightChanged(int height) {
    }

    public class GroupRemoveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which is passed to clearExpandedIfAt like any other
            // position.
            int position = intent.getIntExtra("remove_group_position", -1);
            adapter.clearExpandedIfAt(position);
        }
    }
}
