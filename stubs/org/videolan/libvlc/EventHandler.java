// Stand-in for libVLC's org.videolan.libvlc.EventHandler: hands each player event to the added
// handlers as a message whose data holds "event" (the event number) and "data".
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

    public static final int MediaPlayerEncounteredError = 266;
    public static final int MediaPlayerVout = 274;

    private static final EventHandler sInstance = new EventHandler();

    private final List<Handler> handlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return sInstance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void clearAllHandler() {
        handlers.clear();
    }

    /** Sends one event to every handler. */
    public synchronized void callback(int event, int data) {
        // Here the event comes from LibVLC.playMRL as a plain int; libVLC's callback gets a Bundle
        // filled by its native code.
        for (Handler handler : handlers) {
            Bundle b = new Bundle();
            b.putInt("event", event);
            b.putInt("data", data);
            Message msg = Message.obtain(handler);
            msg.setData(b);
            msg.sendToTarget();
        }
    }
}
