// Stand-in for libVLC, a native video renderer that is not rebuilt here. It decodes nothing;
// see MediaPlayer for what it plays.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    public LibVLC(Context context) {
    }

    public void release() {
    }
}
