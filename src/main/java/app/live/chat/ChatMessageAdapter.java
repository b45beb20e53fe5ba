/*
 * Renders live-stream chat messages in a RecyclerView and picks a row style from each message's
 * type. getItemViewType maps type "G" to 1, "F" to 2, any other type to 0, and a null message or
 * out-of-range position to 101. onCreateViewHolder inflates the same row layout for 0, 1 and 2,
 * and an empty placeholder view for anything else. onBindViewHolder fills in the initial, sender
 * and text, colours the initial's card by position and picks the bubble background. The list and
 * textSize are plain fields set from outside, so changes to them appear after a notify call.
 */
package app.live.chat;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;
import com.zalratec.astrologer.twiliochat.chat.messages.ChatMessageModel;

import d.c.a.b.h.f.FontUtils;

import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Initial-card colours, cycled by position: position 5 uses index 5 % 4 = 1, "#FF9800".
     */
    public String[] colors = {"#3F51B5", "#FF9800", "#009688", "#673AB7"};
    public Activity activity;
    public List<ChatMessageModel> messages;

    /**
     * Base size for the message text of type 0 rows; their sender line uses two less. Rows of the
     * other types keep the sizes set in the layout.
     */
    public int textSize;

    public ChatMessageAdapter(Activity context, List<ChatMessageModel> messages, int textSize) {
        super();
        this.activity = context;
        this.messages = messages;
        this.textSize=textSize;
    }



    @Override
    public int getItemCount() {
        if (messages == null)
            return 0;
        else
            return messages.size();
    }

    /**
     * 101 is the fallback for a null entry or a position past the end. Binding such a row matches
     * no case, so the row stays empty.
     */
    @Override
    public int getItemViewType(int position2) {
        if (messages != null && messages.size() > position2) {
            ChatMessageModel messageModel = messages.get(position2);
            if (messageModel == null)
                return 101;
            String msgType = messageModel.getType();

            // Type letters compare case-insensitively, so "g" and "f" match too. A null or empty
            // type falls to 0.
            if (!TextUtils.isEmpty(msgType) && msgType.equalsIgnoreCase("G")) {
                return 1;

            }else if(!TextUtils.isEmpty(msgType) && msgType.equalsIgnoreCase("F")) {
                return 2;
            } else {
                return 0;
            }
        }
        return 101;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView;
        // Types 0, 1 and 2 share one layout and differ only in holder class and in how they are
        // bound. Any other type, including 101, gets a bare View wrapped in an anonymous holder.
        if (viewType == 0) {
            rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_live_stream_msg_details, parent, false);
            return new TransMessageHolder(rootView);
        } else if (viewType == 1) {
            rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_live_stream_msg_details, parent, false);
            return new GiftMessageHolder(rootView);
        } else if (viewType == 2) {
            rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_live_stream_msg_details, parent, false);
            return new SystemMessageHolder(rootView);
        } else
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position2) {
        // Dispatch uses the holder's view type, which matches the class created for it, so each
        // cast below holds. The bare holder for 101 matches no case.
        switch (holder.getItemViewType()) {
            case 0:
                TransMessageHolder transMessageHolder = (TransMessageHolder) holder;
                final ChatMessageModel transMessage;
                if (messages != null && messages.size() > position2) {
                    transMessage = messages.get(position2);
                    if (transMessage == null)
                        return;
                    try {
                        String tempLetter;
                        // For senders named "System" or "Payment" (in any case), the sender line
                        // is hidden and the initial comes from the message text instead of the
                        // name. A null sender throws here, and the catch skips the rest of the
                        // text setup.
                        if (transMessage.getFrom().equalsIgnoreCase("System") || transMessage.getFrom().equalsIgnoreCase("Payment")) {
                            transMessageHolder.fromText.setVisibility(View.GONE);
                            tempLetter = transMessage.getText();
                        } else {
                            transMessageHolder.fromText.setVisibility(View.VISIBLE);
                            tempLetter = transMessage.getFrom();
                        }
                        // An empty name or text gives an empty initial.
                        String name = TextUtils.isEmpty(tempLetter) ? "" : tempLetter.substring(0, 1);
                        // With textSize 14, the sender line is set to 12 and the message to 14.
                        // The one-argument setTextSize uses scaled pixel units.
                        transMessageHolder.fromText.setTextSize(textSize - 2);
                        transMessageHolder.messageText.setTextSize(textSize);
                        transMessageHolder.nameText.setText(name);
                        transMessageHolder.fromText.setText(transMessage.getFrom());
                        transMessageHolder.messageText.setText(transMessage.getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Colour and bubble are set outside the try, so they still apply when text
                    // setup fails.
                    transMessageHolder.nameCard.setCardBackgroundColor(Color.parseColor(colors[position2 % colors.length]));
                    transMessageHolder.bubbleLayout.setBackgroundResource(R.drawable.bg_live_steaming_chat_trans);
                    // Long-pressing the row asks LiveActivity to show its block-user dialog for
                    // the message's user id and name. These are read from the activity's own
                    // chatMessages list at this position, not from this adapter's list. Returning
                    // false leaves the long click unconsumed, and any exception, including a host
                    // that is not a LiveActivity, is swallowed.
                    transMessageHolder.msgParent.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                ((LiveActivity)activity).showBlockUserDialog(((LiveActivity)activity).chatMessages.get(position2).getUserId(),"10", "", false,((LiveActivity)activity).chatMessages.get(position2).getFrom());
                            } catch (Exception exception) {
                            }
                            return false;
                        }
                    });
                }
                break;
            case 1:
                GiftMessageHolder giftMessageHolder = (GiftMessageHolder) holder;
                final ChatMessageModel giftMessage;
                if (messages != null && messages.size() > position2) {
                    giftMessage = messages.get(position2);
                    if (giftMessage == null)
                        return;
                    try {
                        String tempGiftLetter;
                        if (giftMessage.getFrom().equalsIgnoreCase("System") || giftMessage.getFrom().equalsIgnoreCase("Payment")) {
                            giftMessageHolder.fromText.setVisibility(View.GONE);
                            tempGiftLetter = giftMessage.getText();
                        } else {
                            giftMessageHolder.fromText.setVisibility(View.VISIBLE);
                            tempGiftLetter = giftMessage.getFrom();
                        }
                        String name = TextUtils.isEmpty(tempGiftLetter) ? "" : tempGiftLetter.substring(0, 1);
                        giftMessageHolder.nameText.setText(name);
                        // Gift rows show the sender followed by the user id in brackets, as in
                        // "name (42)". No textSize is applied to them.
                        giftMessageHolder.fromText.setText(giftMessage.getFrom()+" ("+giftMessage.getUserId()+")");
                        giftMessageHolder.messageText.setText(giftMessage.getText());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    giftMessageHolder.nameCard.setCardBackgroundColor(Color.parseColor(colors[position2 % colors.length]));
                    giftMessageHolder.bubbleLayout.setBackgroundResource(R.drawable.bg_live_steaming_chat_gift);
                }
                break;
            case 2:
                SystemMessageHolder systemMessageHolder = (SystemMessageHolder) holder;
                final ChatMessageModel systemMessage;
                if (messages != null && messages.size() > position2) {
                    systemMessage = messages.get(position2);
                    if (systemMessage == null)
                        return;
                    try {
                        String tempSystemLetter;
                        if (systemMessage.getFrom().equalsIgnoreCase("System") || systemMessage.getFrom().equalsIgnoreCase("Payment")) {
                            systemMessageHolder.fromText.setVisibility(View.GONE);
                            tempSystemLetter = systemMessage.getText();
                        } else {
                            systemMessageHolder.fromText.setVisibility(View.VISIBLE);
                            tempSystemLetter = systemMessage.getFrom();
                        }
                        String name = TextUtils.isEmpty(tempSystemLetter) ? "" : tempSystemLetter.substring(0, 1);
                        systemMessageHolder.nameText.setText(name);
                        // System rows format the sender line the same way as gift rows.
                        systemMessageHolder.fromText.setText(systemMessage.getFrom()+" ("+systemMessage.getUserId()+")");
                        systemMessageHolder.messageText.setText(systemMessage.getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    systemMessageHolder.nameCard.setCardBackgroundColor(Color.parseColor(colors[position2 % colors.length]));
                    // Type 2 rows reuse the gift bubble background, so they look the same as gift
                    // rows.
                    systemMessageHolder.bubbleLayout.setBackgroundResource(R.drawable.bg_live_steaming_chat_gift);
                }
                break;
        }
    }


    /**
     * The holders are inner classes so their constructors can use the adapter's activity to apply
     * fonts. Each one finds its views once, when the row is created.
     */
    public class TransMessageHolder extends RecyclerView.ViewHolder {

        public TextView fromText;
        public TextView messageText;
        public TextView nameText;
        public CardView nameCard;
        public LinearLayout bubbleLayout;
        /**
         * The row container that receives the long-click listener in onBindViewHolder; only this
         * holder type has it.
         */
        public LinearLayout msgParent;

        public TransMessageHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.messageTV);
            fromText = (TextView) itemView.findViewById(R.id.fromTV);
            nameText = (TextView) itemView.findViewById(R.id.nameTv);
            nameCard = (CardView) itemView.findViewById(R.id.nameTvParent);
            bubbleLayout = (LinearLayout) itemView.findViewById(R.id.bgMsgLL);
            msgParent=(LinearLayout)itemView.findViewById(R.id.msgTvParent);
            FontUtils.setTextViewFont(activity, fromText, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, messageText, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, nameText, "fonts/OpenSans-Regular.ttf");

        }
    }

    /**
     * Same views as TransMessageHolder, except msgParent.
     */
    public class GiftMessageHolder extends RecyclerView.ViewHolder {

        public TextView fromText;
        public TextView messageText;
        public TextView nameText;
        public CardView nameCard;
        public LinearLayout bubbleLayout;

        public GiftMessageHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.messageTV);
            fromText = (TextView) itemView.findViewById(R.id.fromTV);
            nameText = (TextView) itemView.findViewById(R.id.nameTv);
            nameCard = (CardView) itemView.findViewById(R.id.nameTvParent);
            bubbleLayout = (LinearLayout) itemView.findViewById(R.id.bgMsgLL);
            FontUtils.setTextViewFont(activity, fromText, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, messageText, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, nameText, "fonts/OpenSans-Regular.ttf");
        }
    }

    /**
     * Same fields and setup as GiftMessageHolder.
     */
    public class SystemMessageHolder extends RecyclerView.ViewHolder {

        public TextView fromText;
        public TextView messageText;
        public TextView nameText;
        public CardView nameCard;
        public LinearLayout bubbleLayout;

        public SystemMessageHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.messageTV);
            fromText = (TextView) itemView.findViewById(R.id.fromTV);
            nameText = (TextView) itemView.findViewById(R.id.nameTv);
            nameCard = (CardView) itemView.findViewById(R.id.nameTvParent);
            bubbleLayout = (LinearLayout) itemView.findViewById(R.id.bgMsgLL);
            FontUtils.setTextViewFont(activity, fromText, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, messageText, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, nameText, "fonts/OpenSans-Regular.ttf");
        }
    }



}
