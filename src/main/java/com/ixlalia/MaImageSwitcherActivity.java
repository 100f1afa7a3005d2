/*
 * Shows image files from the "pathes" extra as ViewPager pages, starting at the "index" extra, and
 * lets the user delete the current one. onCreate decodes every image up front into its own
 * ImageView via getDrawable, which downsamples by a power of two relative to the screen size. The
 * views go into m_listViews, which the inner AdapterViewPager reads directly. A confirmed delete
 * removes the file and drops the path and view at m_nCorrentPage; it then swaps in a fresh adapter
 * so every page is rebuilt, stepping back one page when possible. The adapter's page count is a
 * cached copy refreshed only by its notifyDataSetChanged, so each change to m_listViews must be
 * followed by that call.
 */
package com.ixlalia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.ButtonUtil;
import com.tech.custom.CustomDialog;
import com.tech.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaImageSwitcherActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private ImageView[] m_image;
	private int mIndex;
	private ArrayList<String> m_arrayPaths;
	/**
	 * Shared with the adapter; entry i is the view for m_arrayPaths entry i, and both lists are
	 * always edited at the same index.
	 */
	private List<View> m_listViews;
	private AdapterViewPager m_adapterViewPager;

	private ViewPager m_ViewPager;
	private int m_nCorrentPage = 0;

	private CustomDialog.Builder m_dialogBuilder;
	private Dialog m_dialog = null;

	/**
	 * Screen size in pixels, the reference size getDrawable decodes against.
	 */
	private int mItemwidth;
	private int mItemHerght;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_image_switch);
		Log.d(TAG, "onCreate()");
		ButtonUtil.setButtonListener(this, R.id.btn_back, this.m_clickListener);
		ButtonUtil
				.setButtonListener(this, R.id.btn_del, this.m_clickListener);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mItemwidth = dm.widthPixels;
		mItemHerght = dm.heightPixels;

		LinearLayout layoutImage = (LinearLayout) findViewById(R.id.layout_image);
		m_ViewPager = new ViewPager(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		m_ViewPager.setLayoutParams(layoutParams);
		m_listViews = new ArrayList<View>();
		m_adapterViewPager = new AdapterViewPager();
		m_ViewPager.setAdapter(m_adapterViewPager);
		layoutImage.addView(m_ViewPager);

		Intent intent = getIntent();
		// The "pathes" extra must be present, since its size is read right away.
		m_arrayPaths = intent.getStringArrayListExtra("pathes");
		mIndex = intent.getIntExtra("index", 0);

		// Every image is decoded here, at three times the screen size, before the screen shows, so
		// opening cost grows with the number of paths.
		if (m_arrayPaths.size() > 0) {
			m_image = new ImageView[m_arrayPaths.size()];
			for (int i = 0; i < m_arrayPaths.size(); i++) {
				m_image[i] = new ImageView(this);
				// getDrawable yields null for an unreadable file; the blank ImageView is still
				// added so views and paths keep matching indices.
				m_image[i].setImageBitmap(getDrawable(i, 3));
				m_listViews.add(m_image[i]);
			}
		}

		// The adapter was attached while the list was empty, so its cached count stays 0 until
		// this call.
		m_adapterViewPager.notifyDataSetChanged();
		m_ViewPager.setCurrentItem(mIndex);
		// The page listener is added after this, so the start page is recorded by hand.
		m_nCorrentPage = mIndex;
		Log.d(TAG, "m_nCorrentPage = " + m_nCorrentPage);

		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int nPage) {
				m_nCorrentPage = nPage;
				Log.d(TAG, "m_nCorrentPage2 = " + m_nCorrentPage);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	private Bitmap getDrawable(int index, int zoom) {
		Bitmap res = null;
		// Indexes outside the path list give null.
		if (index >= 0 && index < m_arrayPaths.size()) {
			final String path = m_arrayPaths.get(index);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds only the dimensions are read into options; no pixels are
			// decoded.
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);

			int mWidth = options.outWidth;
			int mHeight = options.outHeight;

			// Halve the sample size until the image fits within twice the zoomed screen size
			int s = 1;
			// Example: a 1080x1920 screen with zoom 3 gives limits 6480x11520; an 8000x6000 image
			// fails at s=1 (8000 > 6480) and fits at s=2 (4000x3000). An unreadable file reports
			// -1 sizes, so the loop doesn't run.
			while ((mWidth / s) > (mItemwidth * zoom * 2)
					|| (mHeight / s) > (mItemHerght * zoom * 2)) {
				s *= 2;
			}

			options = new BitmapFactory.Options();
			// A fresh Options object drops inJustDecodeBounds so this decode returns pixels, at 4
			// bytes per pixel, reduced by the sample size.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = s;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (null != bitmap) {
				int h = bitmap.getHeight();
				int w = bitmap.getWidth();
				float ft = (float) w / (float) h;
				float fs = (float) mItemwidth / (float) mItemHerght;

				int neww = 0;
				int newh = 0;
				if (ft >= fs) {
					neww = mItemwidth * zoom;
				} else {
					neww = (int) (mItemHerght * zoom * ft);
				}
				if (ft >= fs) {
					newh = (int) (mItemwidth * zoom / ft);
				} else {
					newh = mItemHerght * zoom;
				}

				float scaleWidth = ((float) neww) / w;
				float scaleHeight = ((float) newh) / h;
				Matrix matrix = new Matrix();
				res = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			}
		}
		return res;
	}

	private void showDeleteDialog() {
		m_dialogBuilder = new CustomDialog.Builder(this);
		LayoutInflater.from(this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		m_dialogBuilder.setMessage(getString(R.string.image_switch_delete));

		m_dialogBuilder.setNegativeButton(R.string.all_decided,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Log.d(TAG, "f m_listViews = " + m_listViews.size()
								+ ", m_nCorrentPage = " + m_nCorrentPage);

						// Guard against deleting from an empty list.
						if (m_arrayPaths.isEmpty()) {
							return;
						}
						String s = m_arrayPaths.get(m_nCorrentPage);
						File file = new File(s);
						FileUtil.deleteFoder(file);
						// Path and view are removed at the same index so the two lists stay
						// aligned.
						m_arrayPaths.remove(m_nCorrentPage);
						m_listViews.remove(m_nCorrentPage);
						if (m_listViews.size() > 0) {
							// The pager's old child views are detached first so the same ImageView
							// objects can be added again by the new adapter.
							m_ViewPager.removeAllViews();
							m_adapterViewPager = new AdapterViewPager();
							m_ViewPager.setAdapter(m_adapterViewPager);
							// A new adapter starts with a count of 0; this call loads the current
							// list size.
							m_adapterViewPager.notifyDataSetChanged();
							// Example: deleting page 2 of four shows page 1 next; deleting page 0
							// stays on 0, which now holds the former page 1.
							if (m_nCorrentPage > 0) {
								m_nCorrentPage -= 1;
							}
							m_ViewPager.setCurrentItem(m_nCorrentPage);
						} else {
							// With no images left the screen closes; unlike the page view, no
							// result is returned.
							finish();
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_right_out);
						}

						Log.d(TAG, "m_listViews = " + m_listViews.size()
								+ ", m_nCorrentPage = " + m_nCorrentPage);
					}
				});
		m_dialogBuilder.setPositiveButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}

	View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_del:
				showDeleteDialog();
				break;
			}
		}
	};

	/**
	 * Non-static, so it reads the activity's m_listViews directly instead of keeping its own copy.
	 */
	private class AdapterViewPager extends PagerAdapter {
		private int mChildCount = 0;

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.d(TAG, "destroyItem() = " + position + ", count =" + getCount());
			// After a delete the list can be shorter than a position the pager still destroys, so
			// such positions are skipped.
			if (position < m_listViews.size()) {
				((ViewPager) container).removeView(m_listViews.get(position));
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mChildCount;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(m_listViews.get(position), 0);
			// The view itself is the page key, matched by identity in isViewFromObject.
			return m_listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void notifyDataSetChanged() {
			// The count is cached before super, so the pager sees the new size when it re-checks
			// its pages.
			mChildCount = m_listViews.size();
			super.notifyDataSetChanged();
		}

		// Forces the pager to recreate all pages while any are present
		@Override
		public int getItemPosition(Object object) {
			return (mChildCount > 0) ? POSITION_NONE : super
					.getItemPosition(object);
		}

	}
}
