package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.widget.ImageView;

import cn.com.welterix.dolphinradio.model.MyCell;
import cn.com.welterix.dolphinradio.model.MyCellWithBitmap;

/**
 * Fills Home's grid with the custom skin's cells, whose images come from the skin folder.
 */
public class NineMenuWithBitmapAdapter extends NineMenuAdapter {

	public NineMenuWithBitmapAdapter(Context context, MyCellWithBitmap[] menus) {
		super(context, menus);
	}

	@Override
	protected void showImage(ImageView image, MyCell cell) {
		image.setImageBitmap(((MyCellWithBitmap) cell).getImage());
	}
}
