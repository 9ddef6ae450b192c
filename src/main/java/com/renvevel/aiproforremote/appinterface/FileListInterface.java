package com.renvevel.aiproforremote.appinterface;

import java.util.List;

/** The host of a FileListView: position is one of LocalPictureFragment's FUNCTION_ values. */
public interface FileListInterface {
    void clickFunctionBarItem(int position, List<Integer> selectedList);
}
