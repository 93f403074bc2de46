/*
 * Lists the conversations of one messaging app, or of all apps when packageName is "all", as rows
 * with an icon or initial, a title, the last message, the time and an unread count. A tap opens
 * CustomActivity for the conversation and marks it read in MessageDatabase. Long presses, and taps
 * made while rows are selected, go to the SelectionListener. Selected positions live in
 * selectedPositions and set each row's activated state; toggleSelection, clearSelection and
 * deleteSelected change them from outside, and deleteSelected removes rows from both the list and
 * the database. Counting the rows also shows or hides the empty-state layout.
 */
package com.telrebex.unseenmessanger.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.activity.CustomActivity;
import com.telrebex.unseenmessanger.callback.ActionCallback;
import com.telrebex.unseenmessanger.listener.SelectionListener;
import com.telrebex.unseenmessanger.model.Message;
import com.telrebex.unseenmessanger.utility.AppController;
import com.telrebex.unseenmessanger.utility.AppUtils;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "NotificationAdapter";
    private Context context;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private String packageName;
    private ArrayList<Message> notifications;
    private MessageDatabase database;
    /**
     * Counts chat opens since the last interstitial; runs from 0 to 3 and goes back to 0 in
     * onDone.
     */
    private int clickCount = 0;
    private SelectionListener listener;
    /**
     * Keys are adapter positions. Only true values are stored, because toggleSelection deletes a
     * key rather than setting it false, so size() equals the number of selected rows.
     */
    private SparseBooleanArray selectedPositions;

    public NotificationAdapter(Context context, LinearLayout emptyLayout, TextView emptyText,
                               String packageName, ArrayList<Message> messages,
                               SelectionListener listener) {
        this.context = context;
        this.emptyLayout = emptyLayout;
        this.emptyText = emptyText;
        this.packageName = packageName;
        this.notifications = messages;
        database = new MessageDatabase(context);
        this.listener = listener;
        selectedPositions = new SparseBooleanArray();
    }

    /**
     * Deletes the conversation's stored rows through deleteConversation, then removes it from the
     * list. It does not notify RecyclerView; the caller does that.
     */
    private void removeNotification(int position) {
        Message notification = notifications.get(position);
        database.deleteConversation(notification.getTitle(), notification.getGroupName());
        notifications.remove(position);
    }

    /**
     * Toggles the empty-state layout whenever RecyclerView asks for the count. The caption uses
     * the app label of packageName, except for the exact value "all".
     */
    @Override
    public int getItemCount() {
        int size = notifications.size();
        if (size == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            String caption = packageName.equals("all") ? "All" : AppUtils.getAppName(context, packageName);
            emptyText.setText(String.format("%s %s", caption, context.getString(R.string.no_result)));
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        return size;
    }

    public NotifyHolder createNotifyHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.notification_row, parent, false);
        return new NotifyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindNotifyHolder((NotifyHolder) viewHolder, position);
    }

    public void bindNotifyHolder(NotifyHolder holder, int position) {
        Message notification = notifications.get(position);
        holder.itemView.setActivated(selectedPositions.get(position, false));
        // The icon is the app's launcher icon when packageName is an installed package. Otherwise,
        // as with "all", NameNotFoundException leads to an initial letter for a one-to-one chat, a
        // person icon when the chat name contains '+', or a group icon for type-1 messages.
        try {
            Drawable icon = context
                    .getPackageManager()
                    .getApplicationIcon(packageName);
            holder.iv_notify_row.setVisibility(View.VISIBLE);
            holder.tv_notify_row.setVisibility(View.GONE);
            holder.iv_notify_row.setImageDrawable(icon);
            holder.iv_notify_row.setBackgroundColor(Color.TRANSPARENT);
        } catch (PackageManager.NameNotFoundException e) {
            if (notification.getType() == 0) {
                // For a group name "  team " the trimmed first letter is "t".
                String firstLetter = notification.getGroupName().trim().substring(0, 1);
                if (!notification.getGroupName().contains("+")) {
                    holder.iv_notify_row.setVisibility(View.GONE);
                    holder.tv_notify_row.setVisibility(View.VISIBLE);
                    holder.tv_notify_row.setText(firstLetter);
                } else {
                    holder.iv_notify_row.setVisibility(View.VISIBLE);
                    holder.tv_notify_row.setVisibility(View.GONE);
                    holder.iv_notify_row.setImageResource(R.drawable.ic_person_black_24dp);
                }
            } else {
                holder.iv_notify_row.setVisibility(View.VISIBLE);
                holder.tv_notify_row.setVisibility(View.GONE);
                holder.iv_notify_row.setImageResource(R.drawable.ic_group_black_24dp);
            }
        }
        // Status 1 rows are shown in green as unread; read rows get a black title and dark gray
        // time. Both branches set colors because a recycled holder keeps the last row's colors.
        if (notification.getStatus() == 1) {
            holder.tv_title_row.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
            holder.tv_time_row.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        } else {
            holder.tv_title_row.setTextColor(Color.BLACK);
            holder.tv_time_row.setTextColor(Color.DKGRAY);
        }
        // For group messages the group is the heading and the sender title prefixes the text:
        // sender "A" and text "hi" give "A : hi".
        if (notification.getType() == 1) {
            holder.tv_title_row.setText(notification.getGroupName());
            holder.tv_message_row.setText(notification.getTitle() + " : " + notification.getMessage());
        } else {
            holder.tv_title_row.setText(notification.getTitle());
            holder.tv_message_row.setText(notification.getMessage());
        }
        // total comes from getMessagesByApp's sum of unread flags; messages built without that sum
        // have total 0 and show no badge.
        if (notification.getTotal() > 0) {
            holder.tv_visiblity_row.setVisibility(View.VISIBLE);
            holder.tv_visiblity_row.setText(String.valueOf(notification.getTotal()));
        } else {
            holder.tv_visiblity_row.setVisibility(View.GONE);
        }
        holder.tv_time_row.setText(AppUtils.formatDate(notification.getDate()));
        // With "all", each row's icon background is tinted with the color of the app it came from,
        // found by using appId as an index into AppController.AppType.values().
        if (packageName.equals("all")) {
            holder.iv_notify_row.getBackground().setColorFilter(Color.parseColor(AppController.AppType.values()[notification.getAppId()].getColor()),
                    PorterDuff.Mode.SRC);
            holder.tv_notify_row.getBackground().setColorFilter(Color.parseColor(AppController.AppType.values()[notification.getAppId()].getColor()),
                    PorterDuff.Mode.SRC);
        } else {
            holder.iv_notify_row.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.rl_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While any row is selected, a tap only reports its position to the listener;
                // otherwise it opens the chat.
                if (getSelectedCount() > 0) {
                    listener.onItemClick(position);
                } else {
                    final Message message = notifications.get(position);
                    // every fourth open goes through AppController before the chat is shown
                    if (clickCount != 3) {
                        // Taps one to three raise clickCount from 0 to 3 and open directly; the
                        // fourth sees 3 and takes the ad path.
                        clickCount++;
                        Intent intent = new Intent(context, CustomActivity.class);
                        // These extra keys must match the ones the receiving activity looks up.
                        intent.putExtra("sendModel", message);
                        intent.putExtra("packagenane", packageName);
                        database.markGroupRead(message.getAppId(), message.getGroupName());
                        notifyDataSetChanged();
                        context.startActivity(intent);
                    } else {
                        // The chat opens only when onDone runs. Until then clickCount stays at
                        // 3, so every tap takes this branch.
                        AppController.showInterstitialAd(false, new ActionCallback() {
                            @Override
                            public void onDone() {
                                clickCount = 0;
                                Intent intent = new Intent(context, CustomActivity.class);
                                intent.putExtra("sendModel", message);
                                intent.putExtra("packagenane", packageName);
                                database.markGroupRead(message.getAppId(), message.getGroupName());
                                notifyDataSetChanged();
                                context.startActivity(intent);
                            }
                        });
                    }
                }
            }
        });
        // Returns true, so the long press is consumed and not also handled as a click.
        holder.rl_row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(position);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    /**
     * Replaces the list reference, not its contents; selectedPositions is kept as it is.
     */
    public void setNotifications(ArrayList<Message> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotifyHolder(parent, viewType);
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * notifyItemChanged rebinds only that row, which reapplies its activated state from
     * selectedPositions.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Walks keys from the highest position down, since SparseBooleanArray keeps keys in ascending
     * order; removing the larger index first keeps the smaller selected indexes on the same items.
     * With positions 1 and 4 selected, row 4 goes first, then row 1. The selection itself is not
     * cleared here.
     */
    public void deleteSelected() {
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            removeNotification(selectedPositions.keyAt(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Also listens for long clicks on itemView and reports getAdapterPosition(), the row's current
     * position, to the same listener.
     */
    class NotifyHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        @BindView(R.id.rl_row)
        RelativeLayout rl_row;
        @BindView(R.id.selectedItems)
        LinearLayout selectedItems;
        @BindView(R.id.iv_notify_row)
        ImageView iv_notify_row;
        @BindView(R.id.tv_notify_row)
        TextView tv_notify_row;
        @BindView(R.id.tv_time_row)
        TextView tv_time_row;
        @BindView(R.id.tv_message_row)
        TextView tv_message_row;
        @BindView(R.id.tv_title_row)
        TextView tv_title_row;
        @BindView(R.id.tv_visiblity_row)
        TextView tv_visiblity_row;

        NotifyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }
}
