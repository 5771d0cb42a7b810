/*
 * Draws whatever the shared LibVLC instance from Util.getLibVlcInstance is playing onto this
 * screen's SurfaceView, and stops that playback when the activity is destroyed. The activity
 * starts no media itself; the intent extra only picks the text sent to ServerLog. The surface
 * callbacks attach the video output when the surface is created and detach it when the surface is
 * destroyed.
 */
package com.ew.qaa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.ew.qaa.R;
import com.ew.qaa.util.ServerLog;
import com.umeng.analytics.MobclickAgent;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;

/**
 * 显示共享的 LibVLC 正在播放的画面：记录仪的实时画面（player_type_record）或酷走记录仪上的视频（player_type_local），
 * 离开时停止播放
 */
public class VideoVlcActivity extends Activity implements SurfaceHolder.Callback {
    private LibVLC mLibVLC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_vlc);
        // Only the presence of the extra is checked, not its value.
        ServerLog.offlineQueueOffer(getIntent().hasExtra("com.ew.qqa.player_type_record") ? "实时画面" : "播放视频");
        try {
            mLibVLC = Util.getLibVlcInstance();
        } catch (LibVlcException e) {
            // It finishes before the surface callback is registered, so surfaceCreated and
            // surfaceDestroyed never run with a null mLibVLC.
            finish();
            return;
        }
        ((SurfaceView) findViewById(R.id.player_surface)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // mLibVLC is null here when getLibVlcInstance threw in onCreate.
        if (mLibVLC != null) {
            // This stops the shared instance, which ends playback that was started elsewhere as
            // well.
            mLibVLC.stop();
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mLibVLC.attachSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mLibVLC.detachSurface();
    }
}
