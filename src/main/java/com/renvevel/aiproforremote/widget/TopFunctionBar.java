/*
 * Inflates the top bar layout into itself and forwards taps on its back, choose, function and more
 * buttons to a TopFunctionBarInterface set through setResponse. The more button is a
 * CompoundButton, so its checked state travels with the tap. Taps are ignored until a response is
 * set.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;

/* Bar of back / choose / function / more buttons reporting to a TopFunctionBarInterface. */
public class TopFunctionBar extends LinearLayout implements View.OnClickListener {
    private TopFunctionBarInterface response;
    private final View backBtn;
    private final CompoundButton moreBtn;

    public TopFunctionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.top_function_bar, this, true);
        backBtn = findViewById(R.id.top_function_bar_back);
        moreBtn = findViewById(R.id.top_function_bar_more);
        backBtn.setOnClickListener(this);
        findViewById(R.id.top_function_bar_choose).setOnClickListener(this);
        findViewById(R.id.top_function_bar_function).setOnClickListener(this);
        moreBtn.setOnClickListener(this);
    }

    public void setResponse(TopFunctionBarInterface response) {
        this.response = response;
    }

    public void hideBackBtn() {
        // INVISIBLE keeps the back button's space, so the other buttons do not shift.
        backBtn.setVisibility(View.INVISIBLE);
    }

    public void hideAllBtn() {
        // Hides every direct child of the bar; the bar view itself is not hidden.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (response == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.top_function_bar_back) {
            response.onClickBack();
        } else if (id == R.id.top_function_bar_choose) {
            response.onClickChooseBtn();
        } else if (id == R.id.top_function_bar_function) {
            response.onClickFunctionBtn();
        } else {
            // Only the more button reaches this branch. A CompoundButton toggles before its click
            // listener runs, so the value sent is the new checked state.
            response.onClickMore(moreBtn.isChecked());
        }
    }
}
