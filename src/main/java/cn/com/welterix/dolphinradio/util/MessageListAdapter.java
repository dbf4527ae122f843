package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.R;
import cn.com.welterix.dolphinradio.model.MessageInfo;

import java.util.ArrayList;

/**
 * Lists weibo posts (layout listview_item): avatar, name, text and time. A post whose avatar is
 * not downloaded yet shows none.
 */
public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MessageInfo> msgList;

	public MessageListAdapter(Context context, ArrayList<MessageInfo> msgList) {
		this.context = context;
		// The parsers answer null for a failed request; that lists nothing.
		this.msgList = msgList == null ? new ArrayList<MessageInfo>() : msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
		}
		MessageInfo msgInfo = msgList.get(position);
		((ImageView) convertView.findViewById(R.id.img_head)).setImageBitmap(msgInfo.getHead());
		((TextView) convertView.findViewById(R.id.tv_user_name)).setText(msgInfo.getUserName());
		((TextView) convertView.findViewById(R.id.tv_msg)).setText(msgInfo.getMsg());
		((TextView) convertView.findViewById(R.id.tv_refresh_time)).setText(msgInfo.getSendTime());
		return convertView;
	}
}
