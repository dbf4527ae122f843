package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.R;
import cn.com.welterix.dolphinradio.model.Channel;

import java.util.List;

/**
 * One row a channel in Music's list (layout music_channel_row): its icon, its name and an arrow.
 */
public class ChannelListAdapter extends BaseAdapter {
	private Context context;
	private List<Channel> list;

	public ChannelListAdapter(Context context, List<Channel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.music_channel_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.channel_row_txt)).setText(list.get(position).getChannelName());
		return convertView;
	}
}
