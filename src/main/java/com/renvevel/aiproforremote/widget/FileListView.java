/*
 * Shows MediaLibrary's shared picture list in a GridView through PictureAdapter. The adapter
 * tracks selected positions, a small thumbnail cache and a queue of paths still to decode. A tap
 * opens PicturePlayerAct at the tapped index or, in selection mode, toggles the item. A long press
 * enters selection mode, and the delete, share and info buttons pass a copy of the selected
 * positions to the FileListInterface. getView queues missing thumbnails and loadThumbnails decodes
 * them in batches on a background thread; each batch ends with a thumbnail_completely broadcast
 * and a start on anything queued meanwhile.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.activity.PicturePlayerAct;
import com.renvevel.aiproforremote.appinterface.FileListInterface;
import com.renvevel.aiproforremote.fragment.LocalPictureFragment;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.util.thumbnail.Thumbnail;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The grid of local pictures. A tap opens the viewer; a long press starts selecting, and the
 * function bar then acts on the selection.
 */
public class FileListView extends LinearLayout {
    public PictureAdapter mPictureAdapter;
    private FileListInterface response;
    private final View functionBar;

    public FileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.file_list_view, this, true);
        GridView grid = findViewById(R.id.file_list_grid);
        // The empty view replaces the grid whenever the adapter has no items.
        grid.setEmptyView(findViewById(R.id.file_list_empty));
        functionBar = findViewById(R.id.file_list_bar);
        // The adapter holds the library's list itself, so library changes appear here once
        // notifyDataSetChanged runs.
        mPictureAdapter = new PictureAdapter(MediaLibrary.getInstance().getPictureItems());
        grid.setAdapter(mPictureAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPictureAdapter.mIsOptionState) {
                    mPictureAdapter.toggle(position);
                } else {
                    // The index is a position in the shared MediaLibrary list, which the viewer
                    // can look up directly.
                    getContext().startActivity(new Intent(getContext(), PicturePlayerAct.class)
                            .putExtra("PicIndexInList", position));
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press both enters selection mode and selects the pressed item; returning
                // true keeps the tap listener from also firing.
                mPictureAdapter.mIsOptionState = true;
                mPictureAdapter.toggle(position);
                // Shows the function bar now that selection mode is on.
                UpdateAdapter();
                return true;
            }
        });
        bindFunction(R.id.file_list_delete, LocalPictureFragment.FUNCTION_DELETE);
        bindFunction(R.id.file_list_share, LocalPictureFragment.FUNCTION_SHARE);
        bindFunction(R.id.file_list_info, LocalPictureFragment.FUNCTION_INFO);
        findViewById(R.id.file_list_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode and clears the selection, which hides the function bar and
                // all check marks.
                mPictureAdapter.mIsOptionState = false;
                mPictureAdapter.clearSelect();
                UpdateAdapter();
            }
        });
        UpdateAdapter();
    }

    private void bindFunction(int id, final int function) {
        findViewById(id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent for an empty selection. A copy in ascending order is passed, so
                // later toggles do not change it.
                if (response != null && !mPictureAdapter.selected.isEmpty()) {
                    response.clickFunctionBarItem(function, new ArrayList<>(mPictureAdapter.selected));
                }
            }
        });
    }

    public void setResponse(FileListInterface response) {
        this.response = response;
    }

    /** Shows the library's current pictures; the shown ones load their missing thumbnails. */
    public void UpdateAdapter() {
        // The function bar shows only in selection mode.
        functionBar.setVisibility(mPictureAdapter.mIsOptionState ? VISIBLE : GONE);
        mPictureAdapter.notifyDataSetChanged();
    }

    /** The selected pictures, in list order. */
    public List<AiproMedia> getMediaList() {
        List<AiproMedia> list = new ArrayList<>();
        // Iterates the TreeSet, so the result follows ascending list positions.
        for (int position : mPictureAdapter.selected) {
            list.add(mPictureAdapter.getItem(position));
        }
        return list;
    }

    public class PictureAdapter extends BaseAdapter {
        private final List<AiproMedia> items;
        /**
         * TreeSet keeps positions ascending, which fixes the order of getMediaList and of the
         * lists the function bar sends.
         */
        final TreeSet<Integer> selected = new TreeSet<>();
        /**
         * Holds at most 64 bitmaps by count and evicts the least recently used; an evicted path is
         * queued again the next time its cell is drawn.
         */
        private final LruCache<String, Bitmap> thumbs = new LruCache<>(64);
        /**
         * LinkedHashSet keeps request order and drops repeats, so a cell drawn several times
         * queues its path once.
         */
        private final Set<String> wanted = new LinkedHashSet<>();
        /**
         * Read and written only on the UI thread, so at most one decode thread runs at a time.
         */
        private boolean loading;
        public boolean mIsOptionState;
        /** Paths of the pictures that do not decode. */
        public final List<String> brokenPicList = new CopyOnWriteArrayList<>();

        PictureAdapter(List<AiproMedia> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AiproMedia getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void clearSelect() {
            selected.clear();
            notifyDataSetChanged();
        }

        void toggle(int position) {
            // remove returns false when the position is absent, so one call either selects or
            // deselects.
            if (!selected.remove(position)) {
                selected.add(position);
            }
            notifyDataSetChanged();
        }

        /** Decodes the wanted thumbnails on a worker thread, then sends thumbnail_completely. */
        void loadThumbnails() {
            // If a batch is running or nothing is queued, this returns; paths queued meanwhile
            // wait for the call posted at the end of the running batch.
            if (loading || wanted.isEmpty()) {
                return;
            }
            loading = true;
            // The queue is copied and cleared so getView can keep adding paths while the thread
            // works.
            final List<String> paths = new ArrayList<>(wanted);
            wanted.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : paths) {
                        // Decodes so the longer side stays at least 200 pixels. A 4000-pixel photo
                        // gets sample size 16 (4000/32 = 125 is below 200) and comes out 250
                        // pixels.
                        Bitmap bitmap = Thumbnail.decodeFile(path, 200);
                        if (bitmap == null) {
                            // Failed paths are recorded so getView stops queueing them.
                            brokenPicList.add(path);
                        } else {
                            thumbs.put(path, bitmap);
                        }
                    }
                    // The rest runs on the UI thread, where loading and wanted are used.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            UtilAssist.Util_SendBroadCast("thumbnail_completely");
                            // Starts the next batch for paths queued while this one ran.
                            loadThumbnails();
                        }
                    });
                }
            }).start();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, parent, false);
            }
            ImageView image = convertView.findViewById(R.id.file_list_item_image);
            String path = getItem(position).getLocation();
            Bitmap bitmap = thumbs.get(path);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setImageResource(R.drawable.picture_default_icon);
                // Broken paths are skipped, and wanted.add is false for a path already queued, so
                // each missing thumbnail is requested once. loadThumbnails is posted so it runs
                // after the current pass over the cells.
                if (!brokenPicList.contains(path) && wanted.add(path)) {
                    post(this::loadThumbnails);
                }
            }
            // The check mark shows only on selected positions.
            convertView.findViewById(R.id.file_list_item_check)
                    .setVisibility(selected.contains(position) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
