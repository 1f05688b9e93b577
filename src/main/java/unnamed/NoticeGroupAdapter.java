/*
 * Binds each NoticeGroup as a swipeable card over a slice of a blurred backdrop, with stacked-card
 * hints when a group holds several notices and an inner NoticeInnerAdapter list that expands and
 * collapses. Expansion is tracked in two places: each group's State (NONE, EXPAND, EXPANDED),
 * which binding reads, and expandedPosition/expandedHolder, which the tap handlers use to collapse
 * the group they last expanded. showList and hideList play layout animations on the inner list and
 * call scheduleExpandCollapse, which closes swipe menus 350 ms later through recyclerView.
 * setNoticeCenterView must run before binding and setRecyclerView before any click that schedules
 * work. User actions go to OnNoticeActionListener.
 */
package unnamed;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.SwipeMenuLayout;
import com.solravex.centernotification.view.inoty.NoticeCenterView;
import com.solravex.centernotification.view.inoty.base.ImageBackgroundItemView;
import com.solravex.centernotification.view.inoty.base.MaskItemNoticeView;

import java.util.ArrayList;
import java.util.List;

public class NoticeGroupAdapter extends RecyclerView.Adapter<NoticeGroupAdapter.NoticeGroupViewHolder> {

    public Context context;
    public ArrayList<NoticeGroup> notices;
    public OnNoticeActionListener listener;
    public LayoutAnimationController hideAnimation, showAnimation;
    public NoticeCenterView noticeCenterView;
    /**
     * Adapter index of the group expanded by a tap, or -1 when none is.
     */
    public int expandedPosition = -1;
    /**
     * Holder of the group last expanded by a tap; it is kept after collapse until a delayed task
     * closes its swipe menu and sets it to null.
     */
    public NoticeGroupViewHolder expandedHolder;
    public RecyclerView recyclerView;
    /**
     * Bottom padding in pixels, applied only to the last row.
     */
    public int bottomPadding = 0;

    public NoticeGroupAdapter(Context context, ArrayList<NoticeGroup> notices, OnNoticeActionListener listener) {
        this.context = context;
        this.notices = notices;
        this.listener = listener;
        expandedPosition = -1;
        // Both layout animations are loaded once here and reused by showList and hideList on every
        // inner list.
        showAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_show_noti);
        hideAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_hide_noti);
    }

    @NonNull
    @Override
    public NoticeGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_notice_group, parent, false);
        return new NoticeGroupViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull NoticeGroupViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            NoticeGroup noticeGroup = notices.get(position);
            // The first notice is the face of the card; a group with no notices throws here and
            // the catch below skips the rest of the content binding.
            NoticeItem notice = noticeGroup.getNotices().get(0);

            Bitmap bitmapBlur =  noticeCenterView.getBitmapBlur();

            // in landscape only the right half of the blurred bitmap is used
            Bitmap bitmap = bitmapBlur;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // For example, a bitmap 1000 px wide is cropped from x = 500 with width 500 at
                // full height.
                bitmap = Bitmap.createBitmap(bitmapBlur, bitmapBlur.getWidth()/2, 0, bitmapBlur.getWidth()/2, bitmapBlur.getHeight());
            }

            holder.background.setBitmap(bitmap);
            holder.background.setItemView(holder.itemView);
            holder.maskView.setCard(holder.card1, holder.card2);
            holder.maskView.setMoreNoty(noticeGroup.getNotices().size());

            // Posted so the swipe layout has been laid out before its right menu width is copied
            // to the mask.
            holder.maskView.post(new Runnable() {
                @Override
                public void run() {
                    holder.maskView.setWidthLayout(holder.swipeLayout.getRightMenuWidths());
                }
            });

            holder.background.post(new Runnable() {
                @Override
                public void run() {
                    holder.maskView.resetLayout();
                }
            });


            // Keeps the blurred background aligned with the window while the item moves. With x =
            // 40, the background shifts by -40 and the swipe layout by +40. Zero or negative x
            // leaves earlier translations as they are. Added on the holder's first bind only.
            if (!holder.scrollListened) {
                holder.scrollListened = true;
                holder.itemView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        int[] location = new int[2];
                        holder.itemView.getLocationInWindow(location);
                        holder.background.updateSourceRect(false);
                        if ((location[0]) > 0){
                            holder.background.setTranslationX(-location[0]);
                            holder.swipeLayout.setTranslationX(location[0]);

                        }
                    }
                });
            }

            // Set on every bind so the mask follows the current swipe distance horizontally.
            holder.swipeLayout.setOnSwipeListener(new SwipeMenuLayout.OnSwipeListener() {
                @Override
                public void onSwipe(int distanceX) {
                    holder.maskView.setTranslationX(distanceX);
                }
            });

            holder.icon.setImageDrawable(AppIconLoader.getAppIcon(context, notice.getPackageName()));

            String appName = AppIconLoader.getAppName(context, notice.getPackageName());
            // The collapsed header shows the name in upper case, and the expanded header shows it
            // as returned.
            holder.appNameText.setText(appName.toUpperCase());
            holder.appNameExpandText.setText(appName);
            // A null or empty title hides the view so no blank line is left; content below follows
            // the same rule.
            if (notice.getTitle() == null || notice.getTitle().isEmpty()) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(notice.getTitle());
            }

            if (notice.getContent()== null || notice.getContent().isEmpty()) {
                holder.contentText.setVisibility(View.GONE);
            }  else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(notice.getContent());
            }


            holder.postTimeText.setText(AppIconLoader.formatTime(notice.getPostTime()));
            int totalSize = notices.get(position).getNotices().size();

            // Stacked-card hint: 2 notices show one card behind with an 8 dp margin, 3 or more
            // show both cards with 16 dp, and a single notice shows none with margin 0 and the
            // single-delete label.
            if (totalSize > 1) {
                holder.deleteAllText.setText(R.string.clear_all_noty);
                holder.moreNoticeCountText.setVisibility(View.VISIBLE);
                // The count shown is the whole group size, so 5 notices give "5 " followed by the
                // more_noty string.
                holder.moreNoticeCountText.setText(totalSize + " " + context.getString(R.string.more_noty));
                holder.moreNoticeLayout.setVisibility(View.VISIBLE);
                if (totalSize == 2) {
                    holder.card1.setVisibility(View.VISIBLE);
                    holder.card2.setVisibility(View.GONE);
                    holder.cardSwipeParams.bottomMargin = AppIconLoader.dpToPx(context, 8);
                } else {
                    holder.card1.setVisibility(View.VISIBLE);
                    holder.card2.setVisibility(View.VISIBLE);
                    holder.cardSwipeParams.bottomMargin = AppIconLoader.dpToPx(context, 16);
                }
            } else {
                holder.moreNoticeCountText.setVisibility(View.GONE);
                holder.moreNoticeLayout.setVisibility(View.GONE);
                holder.card1.setVisibility(View.GONE);
                holder.card2.setVisibility(View.GONE);
                holder.cardSwipeParams.bottomMargin = 0;
                holder.deleteAllText.setText(R.string.delete_noty);
            }

            // The margin was changed on the cached params object, which does not trigger a new
            // layout by itself.
            holder.cardSwipeLayout.requestLayout();

            // NONE shows the collapsed mask. EXPANDED shows the expanded list without animation.
            // EXPAND plays the show animation, moves on to EXPANDED and posts a rebind.
            if (notices.get(position).getState() == NoticeGroup.State.NONE) {
                holder.maskView.setVisibility(View.VISIBLE);
                holder.expandConstraint.setVisibility(View.GONE);
            } else if (notices.get(position).getState() == NoticeGroup.State.EXPANDED) {
                holder.maskView.setVisibility(View.GONE);
                holder.expandConstraint.setVisibility(View.VISIBLE);
            } else if (notices.get(position).getState() == NoticeGroup.State.EXPAND) {
                holder.maskView.clearAnimation();
                holder.maskView.setVisibility(View.GONE);
                holder.expandConstraint.setVisibility(View.VISIBLE);
                showList(holder.noticeList);
                // The state is set to EXPANDED before the posted rebind, so that rebind takes the
                // EXPANDED branch and does not replay the show animation.
                notices.get(position).setState(NoticeGroup.State.EXPANDED);
                holder.noticeList.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            }

            // The listener captures position at bind time and is replaced on every bind. For a
            // group with several notices, a tap collapses the group expanded earlier if there is
            // one, and otherwise expands this group. For a single notice, it collapses an expanded
            // group if there is one, and otherwise forwards the click to the listener.
            holder.expandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (notices.get(position).getNotices().size() > 1) {
                        if (expandedHolder != null && expandedPosition >= 0) {
                            expandedHolder.maskView.setVisibility(View.VISIBLE);
                            expandedHolder.expandConstraint.setVisibility(View.GONE);
                            // notifyItemChanged only schedules the rebind for a later layout pass,
                            // so that pass already sees the NONE state set on the next line.
                            notifyItemChanged(expandedPosition);
                            notices.get(expandedPosition).setState(NoticeGroup.State.NONE);
                            expandedPosition = -1;
                            // expandedHolder is read again when the task runs 350 ms later; its
                            // swipe menu is closed and the reference is then released.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    expandedHolder.swipeLayout.close();
                                    expandedHolder = null;
                                }
                            }, 350);
                        } else {
                            expandedPosition = position;
                            holder.maskView.clearAnimation();
                            holder.maskView.setVisibility(View.GONE);
                            holder.topLayout.clearAnimation();
                            // The top bar starts 100 px above its place and slides down to 0 over
                            // 300 ms.
                            holder.topLayout.setTranslationY(-100);
                            holder.topLayout.animate().translationY(0f).setDuration(300).setListener(null).start();
                            holder.expandConstraint.setVisibility(View.VISIBLE);
                            expandedHolder = holder;
                            notifyItemChanged(position);
                            showList(holder.noticeList);
                            notices.get(position).setState(NoticeGroup.State.EXPANDED);
                        }

                    } else {

                        if (expandedHolder != null && expandedPosition >= 0) {
                            expandedHolder.maskView.clearAnimation();
                            // The mask starts 30 dp lower and slides up to 0 while fading to full
                            // opacity; the expanded layout stays visible until the animation ends.
                            expandedHolder.maskView.setTranslationY(AppIconLoader.dpToPx(context, 30));
                            expandedHolder.maskView.setVisibility(View.VISIBLE);
                            expandedHolder.expandConstraint.setVisibility(View.VISIBLE);
                            expandedHolder.topLayout.clearAnimation();
                            expandedHolder.topLayout.setTranslationY(0f);
                            expandedHolder.topLayout.animate().translationY(-100f).setDuration(300).start();
                            expandedHolder.maskView.animate().alpha(1).translationY(0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    expandedHolder.maskView.setVisibility(View.VISIBLE);
                                    expandedHolder.expandConstraint.setVisibility(View.GONE);
                                    // expandedPosition is read when the animation ends and is
                                    // reset to -1 only there, so the branch above still sees it
                                    // during the 300 ms.
                                    notices.get(expandedPosition).setState(NoticeGroup.State.NONE);
                                    expandedHolder.topLayout.setTranslationY(0f);
                                    expandedPosition = -1;
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();

                            // hideList also schedules scheduleExpandCollapse(false), which closes
                            // expandedHolder's swipe menu and clears it 350 ms later.
                            hideList(expandedHolder.noticeList);
                            notifyItemChanged(expandedPosition);

                        } else {
                            if (listener != null) {
                                listener.onNoticeClicked(notice);
                            }
                        }
                    }

                }
            });

            // Collapses this holder whatever expandedPosition says. expandedPosition is cleared at
            // once, but expandedHolder is left for the delayed task from hideList to close and
            // clear.
            holder.hideGroupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expandedPosition = -1;
                    holder.maskView.clearAnimation();
                    holder.maskView.setTranslationY(AppIconLoader.dpToPx(context, 30));
                    // The mask begins fully transparent so it fades in as it slides up 30 dp.
                    holder.maskView.setAlpha(0f);
                    holder.maskView.setVisibility(View.VISIBLE);
                    holder.expandConstraint.setVisibility(View.VISIBLE);
                    holder.topLayout.clearAnimation();
                    holder.topLayout.setTranslationY(0f);
                    // The top bar slides up 100 px and snaps back to 0 when the animation ends, so
                    // a later expand starts from a known offset.
                    holder.topLayout.animate().translationY(-100f).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            holder.topLayout.setTranslationY(0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                    holder.maskView.animate().alpha(1).translationY(0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            holder.expandConstraint.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                    hideList(holder.noticeList);
                    notifyItemChanged(position);
                    // The state is set after notifyItemChanged because the rebind runs on a later
                    // layout pass, which then shows the collapsed mask.
                    notices.get(position).setState(NoticeGroup.State.NONE);
                }
            });

            // Only the last row gets the padding; with 5 groups that is position 4. Every other
            // row is reset to 0 because holders are recycled between positions.
            if (position == notices.size() - 1) {
                holder.itemView.setPadding(0, 0, 0, bottomPadding);
            } else {
                holder.itemView.setPadding(0, 0, 0, 0);
            }

            holder.viewNoticeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onNoticeClicked(notice);
                    }
                }
            });

            holder.deleteAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // This button and the clear-all icon below both hand the group's whole
                        // notice list to the listener.
                        listener.onClearAll(notices.get(position).getNotices());
                    }
                }
            });

            holder.clearAllIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClearAll(notices.get(position).getNotices());
                    }
                }
            });

            // Turns off nested scrolling on the inner list so the outer list handles scroll
            // gestures.
            holder.noticeList.setNestedScrollingEnabled(false);
            // Clicks and removals from the inner list are forwarded unchanged to the outer
            // listener when one is set.
            holder.innerAdapter.setNotices(notices.get(position).getNotices(), noticeCenterView, new NoticeInnerAdapter.Listener() {
                @Override
                public void onNoticeClicked(NoticeItem notice) {

                    if (listener != null) {
                        listener.onNoticeClicked(notice);
                    }
                }

                @Override
                public void onNoticeRemoved(NoticeItem notice) {

                    if (listener != null) {
                        listener.onNoticeRemoved(notice);
                    }
                }
            });

        }
        catch (Exception e){
            // Any exception in content binding is printed and the rest of that binding is skipped,
            // but the theme colours below are still applied.
            e.printStackTrace();
        }

        // A stored value of 0, which is also the default when none is stored, selects the light
        // palette; any other value selects the dark one.
        if (AppPreferences.getInstance(context).getInt("APP_THEME_NOTY",0) == 0) {
            holder.expandLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1));
            holder.cardSwipeLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1));
            holder.card1.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite2));
            holder.card2.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite3));
            holder.moreNoticeCountText.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.appNameText.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.postTimeText.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.titleText.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.contentText.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.viewNoticeText.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.deleteAllText.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.appNameExpandText.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.hideGroupLayout.setBackground(context.getResources().getDrawable(R.drawable.background_hide_group_white));
            holder.hideListIcon.setImageResource(R.drawable.ic_hide_list_noty);
            holder.hideListText.setTextColor(context.getResources().getColor(R.color.color_black));
            holder.clearAllIcon.setBackground(context.getResources().getDrawable(R.drawable.background_gray_circle_noty_white));
            holder.clearAllIcon.setImageResource(R.drawable.ic_clear_all_noti_dark);

        } else {
            holder.expandLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark));
            holder.cardSwipeLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark));
            holder.card1.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark1));
            holder.card2.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark2));
            holder.moreNoticeCountText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.appNameText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.postTimeText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.titleText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.contentText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.viewNoticeText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.deleteAllText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.appNameExpandText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.hideGroupLayout.setBackground(context.getResources().getDrawable(R.drawable.background_hide_group));
            holder.hideListIcon.setImageResource(R.drawable.ic_up);
            holder.hideListText.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.clearAllIcon.setBackground(context.getResources().getDrawable(R.drawable.background_gray_circle_noty));
            holder.clearAllIcon.setImageResource(R.drawable.ic_clear_all_noti);
        }
    }

    /**
     * Notifying the inner adapter makes its children lay out again so the scheduled layout
     * animation plays on them. An exception, such as a missing adapter, is printed and the delayed
     * collapse is then not scheduled.
     */
    public final void hideList(RecyclerView notiList) {
        try {
            notiList.setLayoutAnimation(hideAnimation);
            notiList.getAdapter().notifyDataSetChanged();
            notiList.scheduleLayoutAnimation();
            scheduleExpandCollapse(false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void showList(RecyclerView notiList) {
        try {
            notiList.setLayoutAnimation(showAnimation);
            notiList.getAdapter().notifyDataSetChanged();
            notiList.scheduleLayoutAnimation();
            scheduleExpandCollapse(true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs 350 ms later on recyclerView. A collapse closes expandedHolder's swipe menu and sets it
     * to null. An expand closes the swipe menu of the group below expandedPosition if that row is
     * currently bound; with 6 groups and expandedPosition 2, that is the holder at position 3.
     */
    public final void scheduleExpandCollapse(boolean isExpand) {

        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isExpand) {
                    NoticeGroupViewHolder holder = findExpandedHolder();
                    if (holder != null) {
                        holder.swipeLayout.close();
                        expandedHolder = null;
                    }
                } else {
                    // Keeps expandedPosition + 1 inside the list: with 4 groups and the last one
                    // expanded (3), nothing is looked up.
                    if (expandedPosition < notices.size()-1){
                        // holder of the group below the expanded one
                        NoticeGroupViewHolder holder = (NoticeGroupViewHolder) recyclerView.findViewHolderForAdapterPosition(expandedPosition + 1);
                        if (holder != null){
                            holder.swipeLayout.close();
                        }
                    }
                }
            }
        }, 350);
    }

    public NoticeGroupViewHolder findExpandedHolder() {
        return expandedHolder;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
        // Rebinds every row so the current last row picks up the new padding.
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNotices(ArrayList<NoticeGroup> notices) {
        // Keeps the list that was passed in rather than a copy, so later changes to it show on the
        // next rebind.
        this.notices = notices;
        notifyDataSetChanged();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNoticeCenterView(ViewGroup view) {
        // The view must be a NoticeCenterView, or the cast throws. Binding reads the blurred
        // bitmap from it, so it has to be set before rows bind.
        this.noticeCenterView = (NoticeCenterView) view;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id follows the slot and not the group.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeGroupViewHolder holder,
                                 int position, @NonNull List<Object> payloads) {
        // Every payload bind does a full bind first; the payloads are then passed on to the
        // superclass.
        onBindViewHolder(holder, position);
        super.onBindViewHolder(holder, position, payloads);

    }

    public void clearExpandedIfAt(int pos) {
        // Forgets the expanded position only when it equals pos; -1 never matches, and
        // expandedHolder is left unchanged. All rows are rebound in every case.
        if (expandedPosition == pos && expandedPosition != -1) {
            expandedPosition = -1;
        }
        notifyDataSetChanged();
    }

    public interface OnNoticeActionListener {
        void onNoticeClicked(NoticeItem noti);
        void onNoticeRemoved(NoticeItem noti);
        void onClearAll(ArrayList<NoticeItem> notices);
    }

    /**
     * Looks up the item's views once. Each holder gets its own inner LinearLayoutManager and
     * NoticeInnerAdapter, built with the outer adapter's context.
     */
    public class NoticeGroupViewHolder extends RecyclerView.ViewHolder {

        public ImageBackgroundItemView background;
        public MaskItemNoticeView maskView;
        public LinearLayout topLayout;
        public SwipeMenuLayout swipeLayout;
        public LinearLayout expandLayout, moreNoticeLayout;
        public ImageView icon;
        public LinearLayout cardSwipeLayout;
        public TextView appNameText, postTimeText, titleText, contentText, moreNoticeCountText, viewNoticeText, deleteAllText, appNameExpandText, hideListText;
        public View card1, card2;
        public NoticeInnerAdapter innerAdapter;
        public RecyclerView noticeList;
        public ConstraintLayout expandConstraint;
        public ImageView clearAllIcon, hideListIcon;
        public LinearLayout hideGroupLayout;
        public LinearLayout.LayoutParams cardSwipeParams;
        /**
         * Set on the first bind so each holder adds only one scroll listener to its view tree,
         * however often it is rebound.
         */
        public boolean scrollListened;

        public NoticeGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            maskView = itemView.findViewById(R.id.mask_item_notice_view);
            topLayout = itemView.findViewById(R.id.llTop);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            expandLayout = itemView.findViewById(R.id.expand);
            card1 = itemView.findViewById(R.id.card1);
            card2 = itemView.findViewById(R.id.card2);
            cardSwipeLayout = itemView.findViewById(R.id.card_swipe);
            icon = itemView.findViewById(R.id.icon);
            appNameText = itemView.findViewById(R.id.tv_app_name);
            postTimeText = itemView.findViewById(R.id.tv_post_time);
            titleText = itemView.findViewById(R.id.tv_title);
            contentText = itemView.findViewById(R.id.tv_content);
            moreNoticeCountText = itemView.findViewById(R.id.tv_number_notice);
            moreNoticeLayout = itemView.findViewById(R.id.layout_more_notice);
            deleteAllText = itemView.findViewById(R.id.tv_delete_all);
            viewNoticeText = itemView.findViewById(R.id.tv_view_notice);
            noticeList = itemView.findViewById(R.id.list_notice);
            expandConstraint = itemView.findViewById(R.id.layout_expand);
            appNameExpandText = itemView.findViewById(R.id.tv_app_name_expand);
            clearAllIcon = itemView.findViewById(R.id.im_clear_all_notice);
            hideListIcon = itemView.findViewById(R.id.im_hide_list_notice);
            hideListText = itemView.findViewById(R.id.tv_hide_list_notice);
            hideGroupLayout = itemView.findViewById(R.id.hide_group);
            // Cached so binding can change bottomMargin on this same params object and then
            // request a layout.
            cardSwipeParams = (LinearLayout.LayoutParams) cardSwipeLayout.getLayoutParams();
            noticeList.setLayoutManager(new LinearLayoutManager(context));
            innerAdapter = new NoticeInnerAdapter(context);
            noticeList.setAdapter(innerAdapter);

        }
    }
}
