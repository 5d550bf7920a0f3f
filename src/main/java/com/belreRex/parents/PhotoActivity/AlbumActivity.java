/*
 * Lists the media store's pictures, newest first, and lets the user add some of them to the shared
 * selection. At start, the paths already in Bimp.tempSelectBitmap are copied into alreadySelected;
 * those cells show as checked but ignore taps. New picks go into chosen, capped by room(), and
 * only the done button appends them to the shared list. Thumbnails are decoded on demand in
 * getView and kept in an LruCache.
 */
package com.belreRex.parents.PhotoActivity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belreRex.parents.R;

import java.util.ArrayList;

import util.Bimp;
import util.ImageItem;
import util.PublicWay;

/**
 * Album: the device's pictures in a grid. The user ticks pictures, as many as the selection has
 * room for (PublicWay.num in all); "完成" adds them to {@link Bimp#tempSelectBitmap} and closes,
 * "取消" and Back close without change. The opening screen shows the new selection when it gets
 * the focus back.
 */
public class AlbumActivity extends BasePhotoActivity {

	/** Longest side, in pixels, of the grid's thumbnails. */
	private static final int THUMB_SIZE = 200;

	/**
	 * Grid rows in media-store order; the click position indexes this list directly.
	 */
	private final ArrayList<ImageItem> albumItems = new ArrayList<ImageItem>();
	private final ArrayList<ImageItem> chosen = new ArrayList<ImageItem>();
	private final ArrayList<String> alreadySelected = new ArrayList<String>();
	/**
	 * With the default sizing each entry counts as one, so at most 60 thumbnails are kept, and the
	 * least recently used one is dropped first.
	 */
	private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(60);

	private TextView doneButton;
	private AlbumAdapter albumAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);

		// Filled before the adapter is set, so the first draw of the grid already checks and locks
		// these pictures.
		for (ImageItem item : Bimp.tempSelectBitmap) {
			if (item.imagePath != null) {
				alreadySelected.add(item.imagePath);
			}
		}
		loadAlbum();

		GridView grid = (GridView) findViewById(R.id.album_grid);
		grid.setEmptyView(findViewById(R.id.album_empty));
		albumAdapter = new AlbumAdapter();
		grid.setAdapter(albumAdapter);
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(albumItems.get(position));
			}
		});

		findViewById(R.id.album_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doneButton = (TextView) findViewById(R.id.album_done);
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appending happens only here; cancel and Back leave the shared list as it was.
				// Bimp.max takes the new total.
				Bimp.tempSelectBitmap.addAll(chosen);
				Bimp.max = Bimp.tempSelectBitmap.size();
				finish();
			}
		});
		// Runs after doneButton is bound; the button starts disabled because nothing is chosen
		// yet.
		showCount();
	}

	/** Reads the pictures of the device's media store, newest first. */
	private void loadAlbum() {
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				// Column 1 is DATA, the file path, in the order of columns; rows without a path
				// are skipped.
				String path = cursor.getString(1);
				if (path == null) {
					continue;
				}
				ImageItem item = new ImageItem();
				item.setImageId(cursor.getString(0));
				item.setImagePath(path);
				albumItems.add(item);
			}
		} catch (SecurityException e) {
			// No permission to read the pictures: the album shows as empty.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private int room() {
		// Slots left in the shared selection; for example, PublicWay.num 9 with 3 already chosen
		// gives 6. The result is negative if the list is already over the limit.
		return PublicWay.num - Bimp.tempSelectBitmap.size();
	}

	private void toggle(ImageItem item) {
		if (alreadySelected.contains(item.imagePath)) {
			return;
		}
		// The grid passes the same objects held in albumItems, so a second tap finds and removes
		// the pick. Adding stops once chosen reaches room(): with room 6, a seventh pick shows the
		// toast and changes nothing.
		if (chosen.contains(item)) {
			chosen.remove(item);
		} else if (chosen.size() < room()) {
			chosen.add(item);
		} else {
			Toast.makeText(this, "最多选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		albumAdapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		// Clamped so that an over-full list shows 0; with room 6 and two picks, the button reads
		// 完成(2/6).
		int max = Math.max(0, room());
		doneButton.setText("完成(" + chosen.size() + "/" + max + ")");
		doneButton.setEnabled(!chosen.isEmpty());
	}

	private Bitmap thumbnail(String path) {
		Bitmap bitmap = thumbnails.get(path);
		if (bitmap == null) {
			// A failed decode is not cached, so it is tried again on the next draw.
			bitmap = Bimp.decodeSampled(path, THUMB_SIZE);
			if (bitmap != null) {
				thumbnails.put(path, bitmap);
			}
		}
		return bitmap;
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albumItems.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return albumItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.item_photo_album,
						parent, false);
			}
			ImageItem item = albumItems.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.album_image);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.album_check);
			image.setImageBitmap(thumbnail(item.imagePath));
			// Both the image and the check state are set on every call, so a recycled cell keeps
			// nothing from its last picture.
			check.setChecked(chosen.contains(item) || alreadySelected.contains(item.imagePath));
			return convertView;
		}
	}
}
