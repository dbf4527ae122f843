package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.R;
import cn.com.welterix.dolphinradio.model.MyCell;

/**
 * Fills Home's grid with the default skin's cells (layout home_menu).
 */
public class NineMenuAdapter extends BaseAdapter {
	private Context context;
	private MyCell[] menus;

	public NineMenuAdapter(Context context, MyCell[] menus) {
		this.context = context;
		this.menus = menus;
	}

	@Override
	public int getCount() {
		return menus.length;
	}

	@Override
	public Object getItem(int position) {
		return menus[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_menu, parent, false);
		}
		showImage((ImageView) convertView.findViewById(R.id.home_menu_img), position);
		((TextView) convertView.findViewById(R.id.honme_menu_txt)).setText(menus[position].getName());
		return convertView;
	}

	protected void showImage(ImageView image, int position) {
		image.setImageResource(menus[position].getImageID());
	}
}
