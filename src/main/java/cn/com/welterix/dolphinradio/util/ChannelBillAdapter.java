package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.R;

import java.util.List;

/**
 * Lists a channel's play bill in Player1 (layout channel_bill_list_item): one item a row.
 */
public class ChannelBillAdapter extends RowAdapter<String> {

	public ChannelBillAdapter(Context context, List<String> bill) {
		super(context, bill, R.layout.channel_bill_list_item);
	}

	@Override
	protected void fill(View row, String item) {
		((TextView) row.findViewById(R.id.bill_name)).setText(item);
	}
}
