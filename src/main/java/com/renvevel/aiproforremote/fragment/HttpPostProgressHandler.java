package com.renvevel.aiproforremote.fragment;

/**
 * Told how many bytes an upload holds and how many of them have been written.
 */
public interface HttpPostProgressHandler {
    void postStatusReport(long uploadedBytes);

    void setPostDataSize(long totalBytes);
}
