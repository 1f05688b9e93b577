/*
 * Shows a list of NoticeItem objects as swipeable rows inside the notice center. setNotices
 * installs the caller's list, the NoticeCenterView whose blurred bitmap backs each row, and the
 * listener, then redraws every row. onBindViewHolder fills a recycled row from its notice and the
 * current theme, and routes taps on the card and on the swipe menu's button to the listener. The
 * adapter never changes the list itself, and the rows change only when setNotices runs again or
 * the adapter is otherwise notified.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.SwipeMenuLayout;
import com.solravex.centernotification.view.inoty.NoticeCenterView;
import com.solravex.centernotification.view.inoty.base.ImageBackgroundItemView;

import java.util.ArrayList;

/**
 * The notices of an expanded group, one row each: a tap opens the notice, the swipe menu's button
 * removes it.
 */
public class NoticeInnerAdapter extends RecyclerView.Adapter<NoticeInnerAdapter.NoticeViewHolder> {
    public Context context;
    /**
     * Empty until setNotices is called, so no row is bound before noticeCenterView and listener
     * are set.
     */
    public ArrayList<NoticeItem> notices = new ArrayList<>();
    public NoticeCenterView noticeCenterView;
    public Listener listener;

    public NoticeInnerAdapter(Context context) {
        this.context = context;
    }

    public void setNotices(ArrayList<NoticeItem> notices, NoticeCenterView noticeCenterView, Listener listener) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show after the
        // next notify.
        this.notices = notices;
        this.noticeCenterView = noticeCenterView;
        this.listener = listener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NoticeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final NoticeViewHolder holder, int position) {
        final NoticeItem notice = notices.get(position);
        holder.background.setBitmap(noticeCenterView.getBitmapBlur());
        holder.background.setItemView(holder.itemView);
        // Holders are recycled, so a row left swiped open would otherwise show its menu on another
        // notice; scrolling to 0 closes it.
        holder.swipeLayout.scrollTo(0, 0);
        holder.icon.setImageDrawable(AppIconLoader.getAppIcon(context, notice.getPackageName()));
        holder.appNameText.setText(AppIconLoader.getAppName(context, notice.getPackageName()).toUpperCase());
        holder.postTimeText.setText(AppIconLoader.formatTime(notice.getPostTime()));
        holder.titleText.setText(notice.getTitle());
        // A null title or content hides its view, so a notice with only content has no empty title
        // line.
        holder.titleText.setVisibility(notice.getTitle() == null ? View.GONE : View.VISIBLE);
        holder.contentText.setText(notice.getContent());
        holder.contentText.setVisibility(notice.getContent() == null ? View.GONE : View.VISIBLE);
        // The group cards' palettes: theme 0 is light, any other value dark.
        boolean light = AppPreferences.getInstance(context).getInt("APP_THEME_NOTY", 0) == 0;
        int backgroundColor = context.getResources().getColor(light ? R.color.colorBackgroundRadiusWhite1 : R.color.colorBackgroundRadiusDark);
        // Read from preferences on every bind, so a theme change reaches rows as they are rebound.
        int textColor = context.getResources().getColor(light ? R.color.color_black : R.color.color_white);
        holder.content.setBackgroundColor(backgroundColor);
        holder.deleteText.setBackgroundColor(backgroundColor);
        for (TextView view : new TextView[] {holder.appNameText, holder.postTimeText, holder.titleText, holder.contentText, holder.deleteText}) {
            view.setTextColor(textColor);
        }
        // notice is captured per bind, while listener is read from the field at click time, so a
        // tap reaches the listener set by the latest setNotices.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNoticeClicked(notice);
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNoticeRemoved(notice);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public interface Listener {
        void onNoticeClicked(NoticeItem notice);

        void onNoticeRemoved(NoticeItem notice);
    }

    /**
     * Looks up each view once, when the row is inflated; the swipe menu's button is the view with
     * id tv_delete_all.
     */
    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        public ImageBackgroundItemView background;
        public SwipeMenuLayout swipeLayout;
        public View content;
        public ImageView icon;
        public TextView appNameText, postTimeText, titleText, contentText, deleteText;

        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            content = itemView.findViewById(R.id.content);
            icon = itemView.findViewById(R.id.icon);
            appNameText = itemView.findViewById(R.id.tv_app_name);
            postTimeText = itemView.findViewById(R.id.tv_post_time);
            titleText = itemView.findViewById(R.id.tv_title);
            contentText = itemView.findViewById(R.id.tv_content);
            deleteText = itemView.findViewById(R.id.tv_delete_all);
        }
    }
}
