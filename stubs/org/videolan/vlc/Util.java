// Stand-in for the VLC app's org.videolan.vlc.Util: gives the one shared player.
package org.videolan.vlc;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class Util {

    private static LibVLC sInstance;

    public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
        // Never throws here; the VLC app's version can fail during native setup.
        if (sInstance == null) {
            sInstance = new LibVLC();
        }
        return sInstance;
    }
}
