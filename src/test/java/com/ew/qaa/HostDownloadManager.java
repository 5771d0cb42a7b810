package com.ew.qaa;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's DownloadManager as the app's target SDK (22) sees it: Robolectric's shadow keeps the
 * requests but leaves COLUMN_LOCAL_FILENAME unimplemented; the platform gives there the path of a
 * file destination. Use with @Config(shadows = HostDownloadManager.class).
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public String getString(int column) {
                return column != getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME) ? super.getString(column)
                        : Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
            }
        };
    }
}
