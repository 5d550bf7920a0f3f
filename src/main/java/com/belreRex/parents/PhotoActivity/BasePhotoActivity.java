package com.belreRex.parents.PhotoActivity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belreRex.parents.R;

import util.Bimp;
import util.ImageItem;
import util.PublicWay;

/**
 * Base of the photo screens (album and gallery), with the adapter of the photo grid that the
 * forms show for the shared selection {@link Bimp#tempSelectBitmap}.
 */
public class BasePhotoActivity extends Activity {

	/**
	 * Grid of the selected photos: one cell per photo, then an "add" cell at index
	 * Bimp.tempSelectBitmap.size() while fewer than PublicWay.num photos are selected. The
	 * screens open the source chooser for the "add" cell and the gallery for the others.
	 */
	public static class GridAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/** Shows the current selection. */
		public void update() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int size = Bimp.tempSelectBitmap.size();
			return size < PublicWay.num ? size + 1 : size;
		}

		@Override
		public ImageItem getItem(int position) {
			return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_photo_grid, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grid_image);
			ImageItem item = getItem(position);
			if (item == null) {
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				image.setImageBitmap(item.getBitmap());
			}
			return convertView;
		}
	}
}
