/*
 * Inflates the bar's layout into itself and routes taps on its four buttons to one
 * PicturePlayerBarInterface. Taps do nothing until setResponseInterface has set that interface.
 * The title text and the hiding of previous and next are driven by callers.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.appinterface.PicturePlayerBarInterface;

/** The picture viewer's bar: back, title, previous, next and share. */
public class PicturePlayerBar extends LinearLayout implements View.OnClickListener {
    private PicturePlayerBarInterface response;
    private final TextView title;

    public PicturePlayerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.picture_player_bar, this, true);
        // A background set in XML is kept; the built-in colour applies only when none was given.
        if (getBackground() == null) {
            setBackgroundColor(0xB0000000);
        }
        title = findViewById(R.id.picture_player_bar_title);
        for (int id : new int[]{R.id.picture_player_bar_back, R.id.picture_player_bar_pre,
                R.id.picture_player_bar_next, R.id.picture_player_bar_share}) {
            // One listener serves all four buttons; onClick tells them apart by id.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setResponseInterface(PicturePlayerBarInterface response) {
        this.response = response;
    }

    /** One picture: no previous or next. */
    public void setSimpleState() {
        // GONE, not INVISIBLE, so the two buttons give up their space in the layout.
        findViewById(R.id.picture_player_bar_pre).setVisibility(GONE);
        findViewById(R.id.picture_player_bar_next).setVisibility(GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (response == null) {
            // Taps that arrive before a response is set are dropped.
            return;
        }
        int id = v.getId();
        if (id == R.id.picture_player_bar_back) {
            response.clickBack();
        } else if (id == R.id.picture_player_bar_pre) {
            response.clickPre();
        } else if (id == R.id.picture_player_bar_next) {
            response.clickNext();
        } else {
            // Besides the three ids above, only the share button is registered with this listener,
            // so this branch handles share.
            response.clickShared();
        }
    }
}
