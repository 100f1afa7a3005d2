/*
 * Shows a one-time guide of three image pages plus an entry page with a start button, then opens
 * MaMultilLoginActivity. A marker in shared preferences decides which path onCreate takes: once it
 * holds FIRST_START_MARKED_NUM, launches go straight to login. The marker is written before the
 * guide is displayed, so leaving the guide early still skips it next time. Page changes move a
 * single selected state through the dot image views of guide_dots.
 */
package com.miviza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlalia.MaApplication;
import com.ixlalia.R;

import java.util.ArrayList;

public class MaMultiSplashActivity extends Activity
{
    /**
     * Marker compared with the stored FIRST_APP_USED entry; any other stored value, including the
     * default 0 when the key is missing, shows the guide.
     */
    private static final int FIRST_START_MARKED_NUM = 153;
    private ViewPager m_viewPager;
    private ViewPagerAdapter m_viewAdapter;
    private ArrayList<View> m_listViews;

    private ImageView[] m_imageDots;

    private int m_s32CurrentIndex;

    private final int[] m_images = new int[] { R.drawable.guide_page1, R.drawable.guide_page2,
            R.drawable.guide_page3 };

    private Button m_btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (getFirstStartMarked() == FIRST_START_MARKED_NUM)
        {
            Intent intent = new Intent(MaMultiSplashActivity.this, MaMultilLoginActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            saveFirstMarked();
            setContentView(R.layout.activity_multi_splash);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            initView();
            initDot();

            m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                public void onPageSelected(int s32Position)
                {
                    setCurrentDot(s32Position);

                }

                public void onPageScrolled(int arg0, float arg1, int arg2)
                {

                }

                public void onPageScrollStateChanged(int arg0)
                {

                }
            });

            m_btnStart.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(MaMultiSplashActivity.this,
                            MaMultilLoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        }
    }

    public void saveFirstMarked()
    {
        SharedPreferences spfPreferences = getSharedPreferences(
                MaApplication.getPreferencesName(), 0);
        SharedPreferences.Editor editor = spfPreferences.edit();
        editor.putInt("FIRST_APP_USED", FIRST_START_MARKED_NUM);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been saved yet, which never equals the marker, so a fresh install
     * sees the guide.
     */
    public int getFirstStartMarked()
    {
        SharedPreferences spfPreferences = getSharedPreferences(
                MaApplication.getPreferencesName(), 0);
        return spfPreferences.getInt("FIRST_APP_USED", 0);
    }

    private void initView()
    {
        m_viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        m_listViews = new ArrayList<View>();

        // Each drawable becomes a full page through its background; with the entry page appended
        // the list holds 4 views, which also sets the dot count.
        for (int i = 0; i < m_images.length; i++)
        {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(m_images[i]);
            m_listViews.add(iv);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.view_guide_enter_page, null);

        m_listViews.add(view);

        // The start button lives in the inflated entry page, not in the activity layout, so it is
        // looked up on that view.
        m_btnStart = (Button) view.findViewById(R.id.btn_start);
        m_viewAdapter = new ViewPagerAdapter(m_listViews);
        m_viewPager.setAdapter(m_viewAdapter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Expects guide_dots to hold an ImageView child for each page, 4 here, in page order; the
     * first dot starts selected.
     */
    private void initDot()
    {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.guide_dots);
        m_imageDots = new ImageView[m_listViews.size()];
        for (int i = 0; i < m_listViews.size(); i++)
        {
            m_imageDots[i] = (ImageView) linearLayout.getChildAt(i);
            m_imageDots[i].setSelected(false);
        }

        m_s32CurrentIndex = 0;
        m_imageDots[m_s32CurrentIndex].setSelected(true);
    }

    private void setCurrentDot(int s32Position)
    {
        // Ignores positions outside the page range and reselection of the current page, so exactly
        // one dot stays selected.
        if (s32Position < 0 || s32Position > m_listViews.size() - 1 || m_s32CurrentIndex == s32Position)
        {
            return;
        }

        m_imageDots[s32Position].setSelected(true);
        m_imageDots[m_s32CurrentIndex].setSelected(false);

        m_s32CurrentIndex = s32Position;
    }

    public class ViewPagerAdapter extends PagerAdapter
    {

        private final ArrayList<View> m_listViews;

        public ViewPagerAdapter(ArrayList<View> mListViews)
        {
            this.m_listViews = mListViews;
        }

        @Override
        public int getCount()
        {
            return m_listViews != null ? m_listViews.size() : 0;
        }

        @Override
        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        /**
         * Adds the stored page view to the pager and returns that same view as the page key, which
         * is why isViewFromObject can compare by identity.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {

            ((ViewPager) container).addView(m_listViews.get(position), 0);
            return m_listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        /**
         * Removes the stored view for this position, undoing instantiateItem when the pager drops
         * the page.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(m_listViews.get(position));
        }

    }

}
