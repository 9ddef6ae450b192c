/*
 * Shows either the phone's local pictures through a LocalPictureFragment or a list of the video
 * files in one local folder under the storage root. The intent's "type" and "isUrgent" are read in
 * initMember and pick the mode and, for videos, the folder and title. Tapping a video opens the
 * player with that file and the whole folder as its list.
 */
package com.renvevel.aiproforremote.activity;

import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.fragment.LocalPictureFragment;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.media.LocalVideo;

import java.util.ArrayList;

/**
 * The local lists: "type" 1 shows the pictures, 2 the videos of the folder that "isUrgent" names
 * (none: Aipro/, 1: Aipro/emer/, 2: Aipro/lapse/, 3: Aipro/parking/).
 */
public class LocalResAct extends BaseActivity {
    /**
     * Indexed by isUrgent together with TITLES, so both arrays must keep the same order and
     * length; a value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] FOLDERS = {"Aipro/", "Aipro/emer/", "Aipro/lapse/", "Aipro/parking/"};
    private static final int[] TITLES = {R.string.video, R.string.event, R.string.localalbum_lapse, R.string.localalbum_parking};
    private int type;
    private int isUrgent;
    private ListView list;
    private TextView title;

    @Override
    protected int getContentViewId() {
        return R.layout.act_local_res;
    }

    @Override
    protected void initMember() {
        super.initMember();
        // Defaults to 1, so a missing extra shows pictures; any other value shows videos.
        type = getIntent().getIntExtra("type", 1);
        isUrgent = getIntent().getIntExtra("isUrgent", 0);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        list = findViewById(R.id.local_res_list);
        title = findViewById(R.id.local_res_title);
        findViewById(R.id.local_res_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        if (type == 1) {
            title.setText(R.string.album_photo);
            list.setVisibility(View.GONE);
            // After a configuration change the fragment manager restores the fragment itself, so
            // adding only when none is present avoids a second copy.
            if (getSupportFragmentManager().findFragmentById(R.id.local_res_container) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.local_res_container, new LocalPictureFragment()).commit();
            }
        } else {
            title.setText(TITLES[isUrgent]);
            // The list shows this view by itself whenever the folder has no videos.
            list.setEmptyView(findViewById(R.id.local_res_empty));
            showVideos();
        }
    }

    private void showVideos() {
        // The path is the storage root plus the relative folder, e.g. isUrgent 2 reads
        // Aipro/lapse/ under the root; only files FileUtils counts as video are listed.
        final ArrayList<String> paths = FileUtils.getInstance()
                .getFiles(FileUtils.getInstance().getSDPATH() + FOLDERS[isUrgent], FileUtils.VIDEO);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.local_res_item, R.id.local_res_item_name, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter supplies or recycles the row and writes the raw path into the
                // name view, which the next lines overwrite with the title, size and icon.
                View view = super.getView(position, convertView, parent);
                LocalVideo video = new LocalVideo(paths.get(position));
                ((TextView) view.findViewById(R.id.local_res_item_name)).setText(video.getTitle());
                ((TextView) view.findViewById(R.id.local_res_item_size))
                        .setText(Formatter.formatFileSize(LocalResAct.this, video.getSize()));
                ((ImageView) view.findViewById(R.id.local_res_item_icon)).setImageResource(video.getDefaultPictureResID());
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LocalResAct.this, CloudLivePayerAct.class);
                // The player receives the path of the local file, with the full path list beside
                // it.
                intent.putExtra("intent_extra_url", paths.get(position));
                intent.putExtra("intent-extra_playurl_all", paths);
                startActivity(intent);
            }
        });
    }
}
