// Stand-in for libVLC's media (native renderer, not rebuilt here): holds the location and its options.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;
    private int networkCaching;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** Only ":network-caching=<ms>" is understood; a live stream starts after that much buffering. */
    public void addOption(String option) {
        if (option.startsWith(":network-caching=")) {
            networkCaching = Integer.parseInt(option.substring(17));
        }
    }

    public Uri getUri() {
        return uri;
    }

    boolean isNetwork() {
        return uri.getScheme() != null && !"file".equals(uri.getScheme());
    }

    int getNetworkCaching() {
        return networkCaching;
    }
}
