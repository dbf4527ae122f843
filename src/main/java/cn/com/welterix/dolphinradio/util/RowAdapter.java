/*
 * A list adapter that inflates one row layout per item and reuses a row the list view hands back.
 * The subclass's fill sets up each row's views from its item.
 */
package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows of one layout, one an item: inflates the layout and lets the subclass fill each row.
 */
public abstract class RowAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> items;
	private int layout;

	protected RowAdapter(Context context, List<T> items, int layout) {
		this.context = context;
		this.items = items;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows instead of failing in
		// getView.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		fill(convertView, items.get(position));
		return convertView;
	}

	protected abstract void fill(View row, T item);
}
