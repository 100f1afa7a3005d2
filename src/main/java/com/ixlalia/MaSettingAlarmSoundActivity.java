/*
 * Lets the user pick an alarm sound from the audio files in the device's external media store and
 * keeps the chosen file path. onCreate fills the track list from a MediaStore query, sets up a
 * three-entry popup menu, then shows the stored path. Tapping a track records its path in
 * strSelectPath and toggles the popup. The mask view behind the popup is shown and hidden through
 * the popup's status callbacks, and tapping the mask closes the popup. The path is saved through
 * SystemResourceUtil when the popup's second entry is picked, and again whenever the activity
 * stops.
 */
package com.ixlalia;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tech.custom.PopupListView;
import com.tech.util.SystemResourceUtil;
import com.tech.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSettingAlarmSoundActivity extends MaBaseActivity {
    private final String TAG = "Activity_" + this.getClass().getSimpleName();
    private ListView mPopupListView;
    private ListView m_listView;
    private TextView mSelectedMusic;
    private PopupListView m_layoutPopup;
    private View m_viewMask;
    /**
     * Track details in query order; entry i here matches row i of mList, so a list click position
     * indexes this list directly.
     */
    private List<Music> mMusicList = new ArrayList<Music>();
    /**
     * Row data for the track list adapter, with the keys name and artist matching the from-array
     * passed to SimpleAdapter.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    /**
     * Path of the chosen sound: loaded from SystemResourceUtil in onCreate, replaced on a track
     * click, set to an empty string by the popup's second entry, and saved in onStop when not
     * null.
     */
    private String strSelectPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_select_alarm_music);

        m_listView = (ListView) findViewById(R.id.lv_list);
        mSelectedMusic = (TextView) findViewById(R.id.tv_select_music);
        m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
        m_viewMask = findViewById(R.id.view_mask);
        ViewUtil.setViewListener(this, R.id.view_mask, m_clickListener);
        ViewUtil.setViewListener(this, R.id.btn_back, m_clickListener);

        // m_layoutPopup is already assigned above, because the track click listener and
        // InitPopupView both use it.
        initMusicList();

        InitPopupView();

        strSelectPath = SystemResourceUtil.getAlarmSoundPath();
        // The label is the alarm sound caption, a colon and the path; string concatenation turns a
        // null path into the text null.
        mSelectedMusic.setText(getString(R.string.alarm_sound_name) + ":"+strSelectPath);
    }


    @Override
    protected void onStop() {
        // Only null is skipped here, so an empty path is still saved.
        if(strSelectPath != null) {
            SystemResourceUtil.saveAlarmSoundPath(this, strSelectPath);
        }
        super.onStop();
    }

    public void initMusicList() {
        // The projection order fixes the column indices read below: 0 id, 1 display name, 2 title,
        // 3 duration, 4 artist, 5 data path.
        String[] music = new String[] {
                android.provider.MediaStore.Audio.Media._ID,
                android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
                android.provider.MediaStore.Audio.Media.TITLE,
                android.provider.MediaStore.Audio.Media.DURATION,
                android.provider.MediaStore.Audio.Media.ARTIST,
                android.provider.MediaStore.Audio.Media.DATA
        };

        Cursor cursor = getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music, null, null, null);
        // A null cursor skips the loop, which leaves both lists empty and the list without rows.
        while (cursor != null && cursor.moveToNext()) {
            Music temp = new Music();
            temp.setFilename(cursor.getString(1));
            temp.setTitle(cursor.getString(2));
            temp.setDuration(cursor.getInt(3));
            temp.setArtist(cursor.getString(4));
            temp.setData(cursor.getString(5));
            mMusicList.add(temp);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", cursor.getString(1));
            map.put("artist", cursor.getString(4));
            // Each cursor row adds one entry to both lists, so the two lists keep the same length
            // and order.
            mList.add(map);
        }
        if (cursor != null) {
            cursor.close();
        }
        SimpleAdapter adapter = new SimpleAdapter(this, mList, R.layout.item_music, new String[]{"name","artist"}, new int[]{R.id.tv_name, R.id.tv_artist});
        m_listView.setAdapter(adapter);
        m_listView.setSelector(new ColorDrawable(getResources().getColor(R.color.replay_channel_selected)));
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int s32Position, long l) {
                // The path is taken as soon as the row is tapped, before any popup choice, so
                // leaving the screen saves it through onStop even if no popup entry is picked.
                strSelectPath = mMusicList.get(s32Position).getData();
                if(m_layoutPopup.isShow()) {
                    m_layoutPopup.dismiss();
                } else {
                    m_layoutPopup.show();
                }
            }
        });
    }

    /**
     * Formats a millisecond duration as minutes:seconds, zero-padding each part below 10. For
     * 125000 ms, m = 2 and s = 5, which gives 02:05. Minutes have no upper limit, so 6000000 ms
     * gives 100:00.
     */
    public static String makeTimeString(long milliSecs) {
        StringBuffer sb = new StringBuffer();
        long m = milliSecs / (60 * 1000);
        sb.append(m < 10 ? "0" + m : m);
        sb.append(":");
        long s = (milliSecs % (60 * 1000)) / 1000;
        sb.append(s < 10 ? "0" + s : s);
        return sb.toString();
    }

    /**
     * Shared by the mask and the back button. Tapping the mask only closes an open popup; back
     * finishes the activity with a slide animation.
     */
    View.OnClickListener m_clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.view_mask:
                    if(m_layoutPopup.isShow()) {
                        m_layoutPopup.dismiss();
                    }
                    break;
                case R.id.btn_back:
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
            }

        }
    };

    /**
     * Fills the popup with three fixed entries in the order setting, default, cancel; positions 0,
     * 1 and 2 are the cases m_itemListener switches on.
     */
    private void InitPopupView() {
        mPopupListView = m_layoutPopup.getListView();
        List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
        Map<String, Object> item_0 = new HashMap<String, Object>();
        item_0.put("name", getString(R.string.alarm_sound_setting));
        itemList.add(item_0);
        Map<String, Object> item_1 = new HashMap<String, Object>();
        item_1.put("name", getString(R.string.alarm_sound_default));
        itemList.add(item_1);
        Map<String, Object> item_2 = new HashMap<String, Object>();
        item_2.put("name", getString(R.string.all_cancel));
        itemList.add(item_2);
        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text, new String[]{"name"}, new int[]{R.id.tv_name});
        mPopupListView.setAdapter(adapter);
        mPopupListView.setOnItemClickListener(m_itemListener);
        // The mask is visible exactly while the popup is shown, so a touch outside the popup
        // reaches m_clickListener and closes it.
        m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener() {
            public void onShow() {
                m_viewMask.setVisibility(View.VISIBLE);
            }

            public void onDismiss() {
                m_viewMask.setVisibility(View.GONE);
            }
        });
    }

    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int s32Position, long l) {
            // Any tap on a popup entry closes the popup first, whichever entry it is.
            m_layoutPopup.dismiss();
            switch(adapterView.getId()) {
                case R.id.lv_list:
                    switch(s32Position) {
                        // Entry 0 keeps the path chosen from the track list and only refreshes the
                        // label. Entry 1 clears the path to an empty string and saves it at once.
                        // Entry 2 has no case, so it only closes the popup.
                        case 0:
                            mSelectedMusic.setText(getString(R.string.alarm_sound_name) + ":"+strSelectPath);
                            break;
                        case 1:
                            strSelectPath = "";
                            mSelectedMusic.setText(getString(R.string.alarm_sound_name) + ":"+strSelectPath);
                            if(strSelectPath != null) {
                                SystemResourceUtil.saveAlarmSoundPath(MaSettingAlarmSoundActivity.this, strSelectPath);
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Holds one MediaStore row; getData returns the file path read from the DATA column.
     */
    public class Music {
        private String filename;
        private String Title;
        private int duration;
        private String artist;
        private String location;
        public String getFilename() {
            return filename;
        }
        public void setFilename(String filename) {
            this.filename = filename;
        }
        public String getTitle() {
            return Title;
        }
        public void setTitle(String title) {
            Title = title;
        }
        public int getDuration() {
            return duration;
        }
        public void setDuration(int duration) {
            this.duration = duration;
        }
        public String getArtist() {
            return artist;
        }
        public void setArtist(String artist) {
            this.artist = artist;
        }
        public String getData() {
            return location;
        }
        public void setData(String data) {
            this.location = data;
        }
    }
}
