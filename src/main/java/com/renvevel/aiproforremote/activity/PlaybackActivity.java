/*
 * Plays a list of media URLs full screen with ExoPlayer, starting at the one the caller chose
 * while keeping the whole list in order for skipping back and forth. onCreate builds the playlist
 * from two intent extras and shows the current item's file name as the title. The lifecycle
 * methods pause, stop and finally release the single player.
 */
package com.renvevel.aiproforremote.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.LinkedList;
import java.util.List;

public class PlaybackActivity extends Activity {

    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        PlayerControlView playerControlView = findViewById(R.id.player_control_view);
        StyledPlayerView playerView = findViewById(R.id.player_view);
        ImageView backButton = findViewById(R.id.btn_back);
        TextView playTitle = findViewById(R.id.tv_play_title);
        player = new SimpleExoPlayer.Builder(getBaseContext()).build();
        playerView.setPlayer(player);
        playerControlView.setPlayer(player);
        // playUUrl picks the start item and playUrlAll is the full ordered list; both extras are
        // required.
        String playUUrl = getIntent().getStringExtra("intent-extra_playurl");
        List<String> playUrlAll = getIntent().getStringArrayListExtra("intent-extra_playurl_all");
        // Items before the selected one are added later so playback starts at the selected item
        List<MediaItem> allMediaItemsBefore = new LinkedList<>();
        List<MediaItem> allMediaItemsAfter = new LinkedList<>();
        boolean isAfter = false;
        for (String mediaUrl : playUrlAll) {
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(mediaUrl)
                    .setMediaMetadata(new MediaMetadata.Builder()
                            .setTitle(mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1))
                            .build())
                    .build();
            // With [a, b, c, d] and c selected, before gets a and b and after gets c and d; once
            // the match is seen every later item goes to after. If nothing matches, every item
            // goes to before.
            if (!isAfter && !playUUrl.equals(mediaUrl)) {
                allMediaItemsBefore.add(mediaItem);
            } else {
                isAfter = true;
                allMediaItemsAfter.add(mediaItem);
            }
        }
        player.setMediaItems(allMediaItemsAfter);
        player.prepare();
        playTitle.setText(playUUrl.substring(playUUrl.lastIndexOf("/") + 1));
        player.addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                // Fires as playback moves to another item, keeping the title in step.
                playTitle.setText(mediaItem.mediaMetadata.title);
            }
        });
        player.play();
        // Inserting at index 0 puts a and b ahead of c, so the playlist reads a, b, c, d while c
        // stays current.
        player.addMediaItems(0, allMediaItemsBefore);
        backButton.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        // Leaves full-screen mode so the next screen shows system bars again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
