/*
 * Backs a RecyclerView chat list from a list of ChatModel entries, showing each one as a sent or a
 * received bubble. getItemViewType picks the kind from the model's message type.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder writes the
 * message text into that holder's TextView. addValues appends a message and tells the RecyclerView
 * which row appeared.
 */
package com.velverio.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velverio.controller.R;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter {
    public int nextPageNumber = 1;
    /**
     * The caller's list itself is kept, not copied, so rows are read straight from it. A change
     * made to it outside addValues needs its own notify call before the view shows it.
     */
    public ArrayList<ChatModel> mValues;
    /**
     * These view-type codes are returned by getItemViewType and read back in onCreateViewHolder,
     * so their values only need to differ.
     */
    private static final int TYPE_SENT = 1001;
    private static final int TYPE_RECEIVED = 1002;
    private final Context appContext;
    private static final String TAG = "Adapter";
    private boolean isIndianCurrency = false;
    private boolean isLoading = false;

    public ChatAdapter(Context appContext, ArrayList<ChatModel> chatModels, boolean isIndianCurrency) {
        this.mValues = chatModels;
        this.appContext = appContext;
        this.isIndianCurrency = isIndianCurrency;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // Any view type other than TYPE_SENT, which in practice is TYPE_RECEIVED, falls to the
        // received layout.
        if (viewType == TYPE_SENT) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_item_sent, viewGroup, false);
            return new SentViewModel(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_item_received, viewGroup, false);
            return new ReceivedViewModel(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatching on the holder class gives the same split as the view type, because
        // onCreateViewHolder builds one holder class per type.
        if (holder instanceof SentViewModel) {
            functionSent(holder, position);
        } else {
            functionReceived(holder, position);
        }

    }

    /**
     * Stores the bound model in the holder's mItem as well as showing its text; the received path
     * keeps only the text.
     */
    private void functionSent(RecyclerView.ViewHolder holder, int position) {
        ((SentViewModel) holder).mItem = mValues.get(position);
        ((SentViewModel) holder).chatMessage.setText(mValues.get(position).getMessage());

    }

    private void functionReceived(RecyclerView.ViewHolder holder, int position) {
        ((ReceivedViewModel) holder).chatMessage.setText(mValues.get(position).getMessage());
    }

    @Override
    public int getItemViewType(int position) {
        String messageType = mValues.get(position).getMessageType();
        // Only the word RECEIVED, in any letter case, selects the received layout. Every other
        // value, such as SENT, is drawn as sent.
        return (messageType.equalsIgnoreCase("RECEIVED")) ? TYPE_RECEIVED : TYPE_SENT;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void addValues(ChatModel chatModel) {
        // The size is read before adding, so it is the new row's index. With three messages the
        // new one lands at 3, and notifyItemInserted(3) animates just that row instead of
        // redrawing the list.
        int i = mValues.size();
        mValues.add(chatModel);
        notifyItemInserted(i);
    }

    public class ReceivedViewModel extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView chatMessage;

        public ReceivedViewModel(View view) {
            super(view);
            this.mView = view;
            chatMessage = view.findViewById(R.id.item_chat_received);
        }
    }

    public class SentViewModel extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView chatMessage;
        public ChatModel mItem;

        public SentViewModel(View view) {
            super(view);
            this.mView = view;
            chatMessage = view.findViewById(R.id.item_chat_sent);
        }
    }
}
