/*
 * Shows the image files in the picture folder as a grid. Tapping a cell opens
 * MaImagePageViewActivity with the full path list and the tapped index, and on return the list is
 * rebuilt from disk. The adapter reads m_listPath directly, so each change to that list must be
 * followed by notifyDataSetChanged.
 */
package com.ixlalia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.ButtonUtil;

/**
 * 本地截图: 以网格显示MaApplication.getPicPath()下的图片, 点击后由MaImagePageViewActivity逐张查看和删除
 */
public class MaImageGridViewActivity extends MaBaseActivity {
	/**
	 * Request code that onActivityResult uses to recognise the return from the page viewer.
	 */
	private static final int REQUEST_PAGE_VIEW = 1;

	private ArrayList<String> m_listPath = new ArrayList<String>();
	private ImageGridAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_image_gridview);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		setBaseTitle(R.string.title_pic);

		GridView gridView = (GridView) findViewById(R.id.gv_image);
		m_adapter = new ImageGridAdapter();
		gridView.setAdapter(m_adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				Intent intent = new Intent(MaImageGridViewActivity.this, MaImagePageViewActivity.class);
				// The viewer gets the whole list plus the position, so a grid index must equal the
				// list index of the same file.
				intent.putStringArrayListExtra("IMAGE_PATH", m_listPath);
				intent.putExtra("IMAGE_POSITION", s32Position);
				startActivityForResult(intent, REQUEST_PAGE_VIEW);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		// Must run after the adapter is created, because loadImages ends by notifying m_adapter.
		loadImages();
	}

	private void loadImages() {
		m_listPath.clear();
		// listFiles returns null when the folder is missing or cannot be read, and the grid then
		// stays empty.
		File[] files = new File(MaApplication.getPicPath()).listFiles();
		if (files != null) {
			// File order compares paths as text, so img10.jpg sorts before img2.jpg. The stable
			// order keeps positions matching between the grid and the viewer.
			Arrays.sort(files);
			for (File file : files) {
				// Lower-casing makes the extension check case-insensitive, so PHOTO.JPG matches.
				// Subfolders and other file types are skipped.
				String strName = file.getName().toLowerCase();
				if (file.isFile() && (strName.endsWith(".jpg") || strName.endsWith(".jpeg") || strName.endsWith(".png") || strName.endsWith(".bmp"))) {
					m_listPath.add(file.getAbsolutePath());
				}
			}
		}
		m_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the result code is, so returning from the viewer without deleting also
		// refreshes the grid.
		if (requestCode == REQUEST_PAGE_VIEW) {
			// 查看页删除图片后返回剩余的路径
			loadImages();
		}
	}

	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		}
	};

	private class ImageGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_listPath.size();
		}

		@Override
		public Object getItem(int s32Position) {
			return m_listPath.get(s32Position);
		}

		@Override
		public long getItemId(int s32Position) {
			// The position serves as the id, since paths give no numeric key.
			return s32Position;
		}

		@Override
		public View getView(int s32Position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, one sixteenth of the pixels. For
			// example, a 1920x1080 file becomes 480x270.
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(m_listPath.get(s32Position), options);
			// decodeFile returns null for files it cannot decode, and those cells show the
			// placeholder logo.
			if (bitmap != null) {
				ivImage.setImageBitmap(bitmap);
			} else {
				ivImage.setImageResource(R.drawable.about_logo);
			}
			return convertView;
		}
	}
}
