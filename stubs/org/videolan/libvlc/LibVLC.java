// Stand-in for libVLC's org.videolan.libvlc.LibVLC, the video renderer.
package org.videolan.libvlc;

import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;

/**
 * It renders nothing: playMRL opens the stream address on a background thread (HTTP: a GET answered
 * 2xx with data; RTSP and others: a TCP connection to the host and port) and sends the event the
 * app listens for: MediaPlayerVout (274, one video output) when the stream opens,
 * MediaPlayerEncounteredError (266) when it does not. The surface the player screen hands it stays
 * blank.
 */
public class LibVLC {

    public static String PathToURI(String path) {
        return path.contains("://") ? path : "file://" + path;
    }

    public void playMRL(final String mrl) {
        new Thread(new Runnable() {
            public void run() {
                boolean ok;
                try {
                    ok = open(mrl);
                } catch (IOException | IllegalArgumentException e) {
                    ok = false;
                }
                if (ok) {
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, 1);
                } else {
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, 0);
                }
            }
        }).start();
    }

    /** The screen that shows the video gives its surface; nothing is drawn on it. */
    public void attachSurface(Surface surface) {
    }

    public void detachSurface() {
    }

    /** Ends the playback; playMRL holds nothing open once it has sent its event. */
    public void stop() {
    }

    private static boolean open(String mrl) throws IOException {
        URI uri = URI.create(mrl);
        if (mrl.startsWith("http")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(mrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try {
                if (conn.getResponseCode() / 100 != 2) {
                    return false;
                }
                InputStream in = conn.getInputStream();
                return in.read() != -1;
            } finally {
                conn.disconnect();
            }
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), 5000);
            return true;
        } finally {
            socket.close();
        }
    }
}
