package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.R;
import cn.com.welterix.dolphinradio.model.MessageInfo;

import java.util.ArrayList;

/**
 * Lists weibo posts (layout listview_item): avatar, name, text and time. A post whose avatar is
 * not downloaded yet shows none. The parsers answer null for a failed request; that lists nothing.
 */
public class MessageListAdapter extends RowAdapter<MessageInfo> {

	public MessageListAdapter(Context context, ArrayList<MessageInfo> msgList) {
		super(context, msgList, R.layout.listview_item);
	}

	@Override
	protected void fill(View row, MessageInfo msgInfo) {
		((ImageView) row.findViewById(R.id.img_head)).setImageBitmap(msgInfo.getHead());
		((TextView) row.findViewById(R.id.tv_user_name)).setText(msgInfo.getUserName());
		((TextView) row.findViewById(R.id.tv_msg)).setText(msgInfo.getMsg());
		((TextView) row.findViewById(R.id.tv_refresh_time)).setText(msgInfo.getSendTime());
	}
}
