package com.belreRex.parents.PhotoActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreRex.parents.R;

import util.Bimp;

/**
 * Gallery of the selected photos ({@link Bimp#tempSelectBitmap}), one per page, opened at the
 * photo of the int extra "ID". "删除" takes the shown photo out of the selection; when none is
 * left the gallery closes. The opening screen shows the new selection when it gets the focus
 * back. The extras "position" (where it was opened from) and "fp" (a camera photo is in the
 * selection) change nothing here.
 */
public class GalleryActivity extends BasePhotoActivity {

	private ViewPager pager;
	private TextView title;
	private GalleryAdapter galleryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);
		title = (TextView) findViewById(R.id.gallery_title);
		pager = (ViewPager) findViewById(R.id.gallery_pager);
		galleryAdapter = new GalleryAdapter();
		pager.setAdapter(galleryAdapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle();
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showTitle();

		findViewById(R.id.gallery_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.gallery_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = pager.getCurrentItem();
				if (current < Bimp.tempSelectBitmap.size()) {
					Bimp.tempSelectBitmap.remove(current);
					Bimp.max = Bimp.tempSelectBitmap.size();
				}
				if (Bimp.tempSelectBitmap.isEmpty()) {
					finish();
				} else {
					galleryAdapter.notifyDataSetChanged();
					showTitle();
				}
			}
		});
	}

	private void showTitle() {
		int size = Bimp.tempSelectBitmap.size();
		title.setText(size == 0 ? "" : (pager.getCurrentItem() + 1) + "/" + size);
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(GalleryActivity.this);
			image.setBackgroundColor(Color.BLACK);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after a delete, so each shows the photo now at its place.
			return POSITION_NONE;
		}
	}
}
