/*
 * fill sets each grid cell's title and hands the cell's image to showImage, the hook
 * NineMenuWithBitmapAdapter overrides to draw the skin's bitmap instead of a resource ID.
 */
package cn.com.welterix.dolphinradio.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.welterix.dolphinradio.R;
import cn.com.welterix.dolphinradio.model.MyCell;

import java.util.Arrays;

/**
 * Fills Home's grid with the default skin's cells (layout home_menu).
 */
public class NineMenuAdapter extends RowAdapter<MyCell> {

	public NineMenuAdapter(Context context, MyCell[] menus) {
		// Arrays.asList wraps the array without copying it, so later writes to its elements show
		// in the grid.
		super(context, Arrays.asList(menus), R.layout.home_menu);
	}

	@Override
	protected void fill(View row, MyCell cell) {
		showImage((ImageView) row.findViewById(R.id.home_menu_img), cell);
		((TextView) row.findViewById(R.id.honme_menu_txt)).setText(cell.getName());
	}

	protected void showImage(ImageView image, MyCell cell) {
		image.setImageResource(cell.getImageID());
	}
}
