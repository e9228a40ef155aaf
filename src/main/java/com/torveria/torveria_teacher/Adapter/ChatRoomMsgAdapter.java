/*
 * Binds ChatRoomMsg items from the base adapter's list into two-field rows. A message whose user
 * name passes CheckNull is treated as a status line: the name view is hidden and the text takes
 * the live_chat_system colour. Any other message shows its name with a full-width colon, and its
 * text takes live_chat_text.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.ChatRoomMsg;
import com.torveria.torveria_teacher.R;

/**
 * The chat lines over the live video: a message shows its sender's name before the text; a status
 * line (no sender) shows the text alone in its own colour.
 */
public class ChatRoomMsgAdapter extends RecycleListAdapter<ChatRoomMsg> {

    public ChatRoomMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_room_msg, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ChatRoomMsg chatRoomMsg = list.get(position);
        // Visibility, name text and colour are all set on every bind because holders are reused;
        // setting them in only one branch would carry a previous row's state over.
        boolean system = StringManagerUtil.CheckNull(chatRoomMsg.getUserName());
        myViewHolder.name.setVisibility(system ? View.GONE : View.VISIBLE);
        // For example, user A with message hi is shown as A：hi.
        myViewHolder.name.setText(system ? "" : chatRoomMsg.getUserName() + "：");
        myViewHolder.msg.setText(chatRoomMsg.getMsg());
        myViewHolder.msg.setTextColor(context.getResources().getColor(system ? R.color.live_chat_system : R.color.live_chat_text));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView msg;

        MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.chat_name);
            msg = (TextView) itemView.findViewById(R.id.chat_msg);
        }
    }
}
