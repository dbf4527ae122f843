package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.R;

import java.util.List;

/**
 * Lists a channel's play bill in Player1 (layout channel_bill_list_item): one item a row.
 */
public class ChannelBillAdapter extends BaseAdapter {
	private Context context;
	private List<String> bill;

	public ChannelBillAdapter(Context context, List<String> bill) {
		this.context = context;
		this.bill = bill;
	}

	@Override
	public int getCount() {
		return bill == null ? 0 : bill.size();
	}

	@Override
	public Object getItem(int position) {
		return bill.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.channel_bill_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.bill_name)).setText(bill.get(position));
		return convertView;
	}
}
