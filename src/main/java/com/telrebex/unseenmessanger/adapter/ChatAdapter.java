/*
 * Shows a list of Message objects in a RecyclerView, one chat_row per message, with its text and
 * formatted time. Rows for type-1 messages also show the sender title, tinted with the color that
 * MessageDatabase.getGroupColor stored for that group and member; other rows hide the title. The
 * list is the caller's ArrayList, kept by reference, so addMessage's insert at index 0 changes the
 * caller's list too.
 */
package com.telrebex.unseenmessanger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.model.Message;
import com.telrebex.unseenmessanger.utility.AppUtils;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Message> chats;
    /**
     * Queried once for each bound type-1 row.
     */
    MessageDatabase database;

    public ChatAdapter(Context context, ArrayList<Message> chats) {
        this.context = context;
        this.chats = chats;
        database = new MessageDatabase(context);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public ChatHolder createChatHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_row, null);
        return new ChatHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindChatHolder((ChatHolder) viewHolder, position);
    }

    /**
     * getGroupColor returns 0 when no groupHistory row matches, which as an ARGB color is fully
     * transparent text.
     */
    public void bindChatHolder(ChatHolder holder, int position) {
        Message message = chats.get(position);
        if (message.getType() == 1) {
            holder.tv_chat_title.setVisibility(View.VISIBLE);
            holder.tv_chat_title.setText(message.getTitle());
            holder.tv_chat_title.setTextColor(database.getGroupColor(message.getGroupName(), message.getTitle()));
        } else {
            holder.tv_chat_title.setVisibility(View.GONE);
        }
        holder.tv_chat_message.setText(message.getMessage());
        holder.tv_chat_time.setText(AppUtils.formatDate(message.getDate()));
    }

    /**
     * The newest message goes to position 0, so the list reads newest first.
     */
    public void addMessage(Message message) {
        chats.add(0, message);
        notifyItemInserted(0);
        notifyItemRangeChanged(0, chats.size());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatHolder(parent, viewType);
    }

    /**
     * Fields are package-private so the generated ChatAdapter$ChatHolder_ViewBinding can assign
     * them.
     */
    class ChatHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_chat_title)
        TextView tv_chat_title;
        @BindView(R.id.tv_chat_message)
        TextView tv_chat_message;
        @BindView(R.id.tv_chat_time)
        TextView tv_chat_time;

        public ChatHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
