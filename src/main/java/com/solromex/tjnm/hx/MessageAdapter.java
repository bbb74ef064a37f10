/*
 * Feeds a chat list from an in-memory list of HXMsg, drawing each as a sent or a received bubble
 * chosen by its message type. Items are only appended through addMsg, which refreshes the list.
 */
package com.solromex.tjnm.hx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.ViewHolder;
import com.solromex.tjnm.widgets.CircleImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户消息的Adapter
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * Held in arrival order, so a list position is also the index into this list.
     */
    private List<HXMsg> mMsgs;
    private LayoutInflater mInflate;

    private Context mContext;

    public MessageAdapter(Context context) {
        mInflate = LayoutInflater.from(context);
        mMsgs = new ArrayList<>();
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The HXMsg type doubles as the view type: 0 draws a sent row, 1 a received row, and it
        // has to stay below getViewTypeCount.
        return mMsgs.get(position).getMsgType();
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list view recycle sent and received rows apart, so a reused
        // convertView already has the layout of its type.
        return 2;
    }

    @Override
    public int getCount() {
        return mMsgs.size();
    }

    @Override
    public HXMsg getItem(int position) {
        return mMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; with items only ever appended, an id keeps pointing to the same
        // message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HXMsg hxMsg = getItem(position);
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == 0) {
                // A layout is inflated only when the list view has no recycled row of this type to
                // give.
                convertView = mInflate.inflate(R.layout.activity_chat_send_text_item, parent, false);
            } else if (type == 1) {
                convertView = mInflate.inflate(R.layout.activity_chat_receive_text_item, parent, false);
            }
        }
        // The same two ids are looked up in both layouts; only sent rows use the head image.
        CircleImage chat_sendinfo_head = ViewHolder.get(convertView, R.id.chat_sendinfo_head);
        TextView chat_sendinfo_text = ViewHolder.get(convertView, R.id.chat_sendinfo_text);
        if (type == 0) {
            //取得头像，显示
            ImgCacheUtil.getInstance().displayImage(Constant.ServerURL
                    + Constant.PIC + NMApplication.getInstance().headPicId + "/"
                    + CommonTools.dip2px(mContext, 44) + "/" + CommonTools.dip2px(mContext, 44), chat_sendinfo_head);
            chat_sendinfo_text.setText(hxMsg.getMsgText());
        } else if (type == 1) {
            //对方固定头像
            chat_sendinfo_text.setText(hxMsg.getMsgText());
        }

        return convertView;
    }

    /**
     * Call on the UI thread, since notifyDataSetChanged makes the list redraw with the new message
     * at the end.
     */
    public void addMsg(HXMsg hxMsg) {
        mMsgs.add(hxMsg);
        notifyDataSetChanged();
    }
}
