/*
 * Supplies ViewPager pages from a list of media items, one GestureImageByFile per item. Each page
 * is built when the pager asks for its position and removed when the pager drops it. The page view
 * itself serves as the key object that the pager hands back.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.polites.android.GestureImageByFile;
import com.renvevel.aiproforremote.media.AiproMedia;

import java.util.ArrayList;

/** One zoomable page per picture. */
public class PicPlayListAdapter extends PagerAdapter {
    private final Context context;
    /**
     * This is never null: setLists replaces null with an empty list, so getCount can always read
     * its size.
     */
    private ArrayList<AiproMedia> lists = new ArrayList<>();

    public PicPlayListAdapter(Context context) {
        this.context = context;
    }

    public void setLists(ArrayList<AiproMedia> lists) {
        // The list is kept as given, not copied. After it changes, the pager needs
        // notifyDataSetChanged before it sees the new count.
        this.lists = lists == null ? new ArrayList<AiproMedia>() : lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GestureImageByFile view = new GestureImageByFile(context);
        // The location is parsed as a URI and only its path is used, so a "file:" location becomes
        // a plain file path.
        view.setImagePath(Uri.parse(lists.get(position).getLocation()).getPath());
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the page view itself.
        return view == object;
    }
}
