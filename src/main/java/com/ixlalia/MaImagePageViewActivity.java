package com.ixlalia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.ButtonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tech.custom.CustomDialog;
import com.tech.custom.HackyViewPager;
import com.tech.util.FileUtil;
import com.util.UiUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pager over the image paths passed as "IMAGE_PATH", opening at "IMAGE_POSITION".
 * Deleting a page deletes its file, and the shortened list goes back to the caller as the result.
 */
public class MaImagePageViewActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private HackyViewPager m_ViewPager;

	private ArrayList<String> m_data = new ArrayList<String>();

	private ImageAdapter m_adapter;
	/**
	 * Index of the page on screen. Kept current by onPageSelected and used as the index for
	 * deletion.
	 */
	private int m_nCorrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_image_pageview);
		Log.d(TAG, "onCreate()");
		ButtonUtil.setButtonListener(this, R.id.btn_back, this.m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_menu,
				this.m_clickListener);

		setBaseTitle(R.string.title_pic);
		changeBackgroundAndText(R.xml.all_title_btn_selector, R.string.all_del);
		LinearLayout layoutImage = (LinearLayout) findViewById(R.id.layout_image);
		m_ViewPager = new HackyViewPager(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		m_ViewPager.setLayoutParams(layoutParams);
		// The pages load through Universal Image Loader, which only the shop tab set up so far.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		m_adapter = new ImageAdapter(this);
		Intent intent = getIntent();
		// The adapter copies this list in addAll, so the activity and the adapter each hold their
		// own list in the same order. A delete must remove from both.
		m_data = intent.getStringArrayListExtra("IMAGE_PATH");
		m_nCorrentPage = intent.getIntExtra("IMAGE_POSITION", 0);

		m_adapter.addAll(m_data);

		m_ViewPager.setAdapter(m_adapter);
		// Called after setAdapter so the requested page exists among the adapter's pages.
		m_ViewPager.setCurrentItem(m_nCorrentPage);

		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int nPage) {
				m_nCorrentPage = nPage;
				Log.d(TAG, "m_nCorrentPage = " + m_nCorrentPage);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		layoutImage.addView(m_ViewPager);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held Back key return the result only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			backToAcitivity();
		}
		return false;
	}

	private void showDeleteDialog() {
		CustomDialog.Builder m_dialogBuilder;
		m_dialogBuilder = new CustomDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		m_dialogBuilder.setMessage(getString(R.string.image_switch_delete));

		m_dialogBuilder.setNegativeButton(R.string.all_decided,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Log.d(TAG,
								"f m_listViews = " + m_data.size()
										+ ", m_nCorrentPage = "
										+ m_nCorrentPage + " path:"
										+ m_data.get(m_nCorrentPage));

						// The file is deleted first. List entries are removed only when that
						// succeeds, so the lists never drop a path whose file is still on disk.
						File file = new File(m_data.get(m_nCorrentPage));
						boolean bIsDeleteSuccess = FileUtil.deleteFile(file);
						if (bIsDeleteSuccess) {
							m_data.remove(m_nCorrentPage);
							if (m_data.size() > 0) {
								// deleteItem notifies the pager, and getItemPosition then reports
								// the removed page as gone.
								m_adapter.deleteItem(m_nCorrentPage);
							} else {
								// The last image was deleted, so an empty list goes back to the
								// caller.
								backToAcitivity();
							}
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				});
		m_dialogBuilder.setPositiveButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		m_dialogBuilder.create().show();
	}

	/**
	 * The Back button and the Back key both come here, so the caller always gets the current list,
	 * including any deletions.
	 */
	private void backToAcitivity() {
		Intent intent = new Intent();
		intent.putExtra("IMAGE_PATH", m_data);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				backToAcitivity();
				break;
			case R.id.btn_menu:
				showDeleteDialog();
				break;
			}
		}
	};

	/**
	 * Each page is keyed by its path, which is stored as the page view's tag.
	 */
	static class ImageAdapter extends PagerAdapter {

		private ArrayList<String> data = new ArrayList<String>();
		private DisplayImageOptions options;
		private LayoutInflater inflater;

		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// resetViewBeforeLoading clears a reused view so the previous image does not show.
			// RGB_565 uses 2 bytes per pixel instead of 4. The fade-in lasts 300 ms.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.image_default)
					.showImageOnFail(R.drawable.image_default)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
		}

		/**
		 * Replaces the contents with a copy, so later changes to the caller's list do not reach
		 * the adapter.
		 */
		public void addAll(ArrayList<String> files) {
			try {
				data.clear();
				data.addAll(files);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.notifyDataSetChanged();
		}

		public void deleteItem(int position) {
			try {
				// An out-of-range position removes nothing but still notifies the pager.
				if (position < data.size()) {
					data.remove(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		// Pages whose path was removed are reported as gone so the pager rebuilds them
		@Override
		public int getItemPosition(Object object) {
			View o = (View) object;
			// With duplicate paths, indexOf returns the first match.
			int i = data.indexOf(o.getTag());
			if (i == -1) {
				i = POSITION_NONE;
			}
			return i;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			assert imageLayout != null;
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// The tag lets getItemPosition find this page by its path after a delete.
			imageLayout.setTag(data.get(position));

			ImageLoader.getInstance().displayImage("file://" + data.get(position),
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Every failure type ends the same way: the spinner is hidden and
							// showImageOnFail puts image_default in place.
							switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							default:
								break;
							}

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
