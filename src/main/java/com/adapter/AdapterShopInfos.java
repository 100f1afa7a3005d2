/*
 * Fills a list view with advertisement rows, each showing a title, a description and a picture
 * loaded by URL through the shared Universal Image Loader instance. The row count is cached when
 * the adapter is built and is refreshed only by notifyDataSetChanged, so a caller that changes the
 * list must call it before the list asks for rows again. Rows are recycled through a ViewHolder
 * stored in the view's tag. A row whose picture cannot be shown falls back to the about_logo
 * drawable.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixlalia.R;
import com.tech.struct.StructAdverData;

import java.util.List;

/**
 * 广告信息列表适配器
 */
public class AdapterShopInfos extends BaseAdapter {
    /**
     * Count reported by getCount: 0 when the constructor gets a null list, otherwise the list size
     * at construction or at the last notifyDataSetChanged call.
     */
    private int m_s32Size;
    private List<StructAdverData> m_listAdverData;
    private Context m_context;
    private BitmapUtils m_bitmapUtils;
    private LayoutInflater m_inflater;
    private ImageLoader m_imageLoader;

    /**
     * Display options applied to every image load; the caller supplies them.
     */
    DisplayImageOptions m_displayImageOptions;

    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

    public AdapterShopInfos(List<StructAdverData> listData, Context context, DisplayImageOptions displayImageOptions) {
        this.m_context = context;
        this.m_listAdverData = listData;
        m_displayImageOptions = displayImageOptions;

        if (listData == null) {
            m_s32Size = 0;
        } else {
            m_s32Size = listData.size();
        }

        m_bitmapUtils = new BitmapUtils(context);
        m_bitmapUtils.configDefaultLoadingImage(R.drawable.about_logo);

        m_inflater = LayoutInflater.from(context);
        m_imageLoader = ImageLoader.getInstance();
    }


    @Override
    public int getCount() {
        return m_s32Size;
    }

    @Override
    public Object getItem(int s32Position) {
        // Returns the position itself, not the StructAdverData at that position, so callers must
        // index the list themselves.
        return s32Position;
    }

    @Override
    public long getItemId(int s32Position) {
        return s32Position;
    }

    @Override
    public View getView(int s32Position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The row is inflated against the parent without attaching it, so the list view adds and
        // recycles it itself. The three child lookups happen only once and are kept in the holder.
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.item_adver, parent, false);

            holder = new ViewHolder();

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvAdverContent = (TextView) convertView.findViewById(R.id.tv_adver_content);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cached count can exceed the list if items were removed without notifyDataSetChanged.
        // The bounds check then skips binding, and the recycled row keeps its previous text and
        // picture.
        if (m_listAdverData != null && (s32Position < m_listAdverData.size())) {
            holder.tvTitle.setText(m_listAdverData.get(s32Position).getTitle());
            holder.tvAdverContent.setText(m_listAdverData.get(s32Position).getDescribe());

            String urlString = m_listAdverData.get(s32Position).getPicUrl();
            Log.i(TAG, "urlString:" + urlString);

            // With no URL nothing is loaded, so the row shows about_logo instead.
            if (null != urlString) {
                // The listener acts only on failure or cancellation, replacing the picture with
                // about_logo. What shows while loading and after success is left to the loader and
                // its options.
                m_imageLoader.displayImage(urlString, holder.ivImage, m_displayImageOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View view, FailReason arg2) {
                        ((ImageView) view).setImageResource(R.drawable.about_logo);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View view) {
                        if (view != null) {
                            ((ImageView) view).setImageResource(R.drawable.about_logo);
                        }
                    }

                });
            } else {
                // Cancelling first stops a load still pending for this recycled ImageView from
                // replacing the logo when it finishes.
                m_imageLoader.cancelDisplayTask(holder.ivImage);
                holder.ivImage.setImageResource(R.drawable.about_logo);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvAdverContent;
    }

    @Override
    public void notifyDataSetChanged() {
        // The size is re-read before the base class notifies observers, so getCount matches the
        // list during the next layout.
        m_s32Size = m_listAdverData.size();

        super.notifyDataSetChanged();
    }
}
