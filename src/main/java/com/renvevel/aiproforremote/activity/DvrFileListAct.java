/*
 * Lists one DVR folder in a grid, reloading it on every resume on a background thread and swapping
 * the result in on the UI thread. The shared state is the file list, the selected names and the
 * names whose thumbnails were already requested; the adapter reads all three. A tap opens a file
 * unless selection mode is on, where it toggles that file's name; the bar then queues downloads
 * or, after a confirm dialog, deletes on the DVR and lists again. Subclasses choose the folder,
 * title, transfer type and how a file opens.
 */
package com.renvevel.aiproforremote.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.function.ThumbUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.TransferQueue;
import com.renvevel.aiproforremote.transferobject.TransferObject;
import com.renvevel.aiproforremote.transferobject.VideoTransferObject;
import com.renvevel.aiproforremote.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.CameraDeleteFile;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * One DVR folder's files with their thumbnails. A tap opens a file; in selection mode taps
 * select files, which can be downloaded to the phone (one at a time through the TransferQueue) or
 * deleted on the DVR after a confirm dialog.
 */
public abstract class DvrFileListAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** The DVR folder, e.g. FileBrowserModel.PHOTO ("/Photo/"). */
    protected final String folder;
    private final int titleId;
    protected final List<FileNode> files = new ArrayList<FileNode>();
    /**
     * Keyed by file name in tap order, so downloads are queued in the order files were picked and
     * a repeated tap toggles instead of adding a duplicate.
     */
    private final Set<String> selected = new LinkedHashSet<String>();
    /**
     * Names whose thumbnail load has started; it is never cleared, so each name is requested at
     * most once while this activity lives.
     */
    private final Set<String> thumbsAsked = new HashSet<String>();
    private boolean selecting;
    private final FileAdapter adapter = new FileAdapter();
    private GridView grid;
    private TextView empty;
    private View loading;
    private View bar;
    private Button selectBtn;

    protected DvrFileListAct(String folder, int titleId) {
        this.folder = folder;
        this.titleId = titleId;
    }

    /** The transfer that downloads one of these files to the phone. */
    protected TransferObject newTransfer(String name) {
        return new VideoTransferObject(name, ThumbUtils.dir(folder));
    }

    /** Opens the tapped file: videos play in PlaybackActivity from the tapped one on. */
    protected void open(int position) {
        // Every file's URL goes to the player as a playlist; position indexes the same order, e.g.
        // tapping the third cell starts at urls.get(2).
        ArrayList<String> urls = new ArrayList<String>();
        for (FileNode f : files) {
            urls.add(CameraCommand.fileUrl(folder + f.getName()).toString());
        }
        startActivity(new Intent(this, PlaybackActivity.class)
                .putExtra("intent-extra_playurl", urls.get(position))
                .putStringArrayListExtra("intent-extra_playurl_all", urls));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.act_dvr_file_list;
    }

    @Override
    protected void findWidget() {
        grid = findViewById(R.id.dvr_file_grid);
        empty = findViewById(R.id.dvr_file_empty);
        loading = findViewById(R.id.dvr_file_loading);
        bar = findViewById(R.id.dvr_file_bar);
        selectBtn = findViewById(R.id.dvr_file_select);
    }

    @Override
    protected void initWidget() {
        ((TextView) findViewById(R.id.dvr_file_title)).setText(titleId);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        for (int id : new int[]{R.id.dvr_file_back, R.id.dvr_file_select, R.id.dvr_file_download, R.id.dvr_file_delete}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /** Lists the folder again; on AsyncTask's serial executor, so after a delete sent before it. */
    private void refresh() {
        loading.setVisibility(View.VISIBLE);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            List<FileNode> list = null;
            try {
                // A failed listing leaves list null, which show treats as an error rather than as
                // an empty folder.
                list = FileBrowserModel.listFiles(folder);
            } catch (FileBrowserModel.ModelException e) {
                Logd("list " + folder + ": " + e.getMessage());
            }
            final List<FileNode> result = list;
            // Views may only be touched on the UI thread.
            runOnUiThread(() -> show(result));
        });
    }

    private void show(List<FileNode> list) {
        loading.setVisibility(View.GONE);
        files.clear();
        if (list != null) {
            files.addAll(list);
        }
        Set<String> names = new HashSet<String>();
        for (FileNode f : files) {
            names.add(f.getName());
        }
        // Drops selections of files no longer listed, so a later download or delete never names a
        // file that is gone.
        selected.retainAll(names);
        // One view serves both cases: null from a failed listing shows the failure text, an empty
        // list the empty-folder text.
        empty.setText(list == null ? R.string.dvr_files_list_failed : R.string.dvr_files_empty);
        empty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void setSelecting(boolean on) {
        selecting = on;
        // Entering or leaving selection mode always starts with nothing selected.
        selected.clear();
        selectBtn.setText(on ? R.string.dvr_files_select_cancel : R.string.dvr_files_select);
        bar.setVisibility(on ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!selecting) {
            open(position);
            return;
        }
        String name = files.get(position).getName();
        // remove returns false when the name was not selected, so one call both tests and
        // deselects.
        if (!selected.remove(name)) {
            selected.add(name);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dvr_file_back:
                finish();
                break;
            case R.id.dvr_file_select:
                setSelecting(!selecting);
                break;
            case R.id.dvr_file_download:
                if (!selected.isEmpty()) {
                    for (String name : selected) {
                        TransferQueue.getInstance().add(newTransfer(name));
                    }
                    // Must come before setSelecting(false), which empties the set this count is
                    // read from.
                    Application.showToast(getString(R.string.dvr_files_queued, selected.size()));
                    setSelecting(false);
                } else {
                    Application.showToast(R.string.dvr_files_none_selected);
                }
                break;
            case R.id.dvr_file_delete:
                if (!selected.isEmpty()) {
                    confirmDelete();
                } else {
                    Application.showToast(R.string.dvr_files_none_selected);
                }
                break;
            default:
                break;
        }
    }

    private void confirmDelete() {
        new CustomDialog.Builder(this)
                .setTitle(R.string.del)
                .setMessage(getString(R.string.dvr_files_delete_confirm, selected.size()))
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    delete();
                })
                .setNegativeButton(R.string.cancel2, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private void delete() {
        List<FileNode> nodes = new ArrayList<FileNode>();
        // If building a node throws, the remaining names are skipped and only the nodes built so
        // far go to the delete.
        try {
            for (String name : selected) {
                nodes.add(new FileNode(folder + name));
            }
        } catch (FileBrowserModel.ModelException e) {
            Logd(e.getMessage());
        }
        // The selection can be cleared now because the nodes already hold the paths to delete.
        setSelecting(false);
        // Success and failure both list again, so the grid shows what the DVR holds after the
        // attempt.
        new CameraDeleteFile(this, nodes, new OnDataFinishedListener() {
            @Override
            public void onDataSuccessfully(Object files) {
                refresh();
            }

            @Override
            public void onDataFailed() {
                refresh();
            }
        }).execute();
    }

    class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public FileNode getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Cells are recycled, so every field below is set again to avoid a leftover name,
            // check or thumbnail.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_dvr_file, parent, false);
            }
            String name = files.get(position).getName();
            ((TextView) view.findViewById(R.id.dvr_item_name)).setText(name);
            CheckBox check = view.findViewById(R.id.dvr_item_check);
            check.setVisibility(selecting ? View.VISIBLE : View.GONE);
            check.setChecked(selected.contains(name));
            // A cache miss shows no image until the load finishes and the grid redraws through
            // notifyDataSetChanged.
            Bitmap thumb = ThumbnailCache.getInstance().getThumbFromCache(name);
            ((ImageView) view.findViewById(R.id.dvr_item_thumb)).setImageBitmap(thumb);
            // thumbsAsked.add is true only the first time for a name, so a thumbnail is requested
            // once however often its cell redraws.
            if (thumb == null && thumbsAsked.add(name)) {
                ThumbUtils.load(folder, name, this::notifyDataSetChanged);
            }
            return view;
        }
    }
}
