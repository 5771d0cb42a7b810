/*
 * Plays one video from the path or address passed in the intent, using the stock VideoView with a
 * MediaController. For recorder videos it also shows a download button that hands the same address
 * to DeviceFileUtil.httpDownloadVideo. The type only decides whether that button is shown;
 * playback is the same for both types.
 */
package com.ew.qaa.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ew.qaa.R;
import com.ew.qaa.mgr.ToastMgr;
import com.ew.qaa.rec.api.DeviceFileUtil;
import com.ew.qaa.util.ServerLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频播放：PARAM_VIDEO_URL 为记录仪上的视频地址（PARAM_VIDEO_TYPE 为 0，可以下载到手机）或本地文件路径
 */
public class VideoActivity extends Activity implements View.OnClickListener {
    public static final String PARAM_VIDEO_URL = "PARAM_VIDEO_URL";
    public static final String PARAM_VIDEO_TYPE = "PARAM_VIDEO_TYPE";
    public static final int TYPE_RECORDER = 0;
    public static final int TYPE_LOCAL = 1;

    private String mVideoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);
        mVideoUrl = getIntent().getStringExtra(PARAM_VIDEO_URL);
        ServerLog.offlineQueueOffer("播放视频" + mVideoUrl);

        View download = findViewById(R.id.iv_download);
        // A missing type counts as TYPE_RECORDER, so the download control shows unless the caller
        // passes TYPE_LOCAL, as FileActivity does. In the TYPE_LOCAL case the icon's whole parent
        // container is hidden, not just the icon.
        if (getIntent().getIntExtra(PARAM_VIDEO_TYPE, TYPE_RECORDER) == TYPE_RECORDER) {
            download.setOnClickListener(this);
        } else {
            ((View) download.getParent()).setVisibility(View.GONE);
        }

        VideoView videoView = (VideoView) findViewById(R.id.vv_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastMgr.getInstance().showLong("无法播放该视频");
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the toast is the only message.
                return true;
            }
        });
        videoView.setVideoPath(mVideoUrl);
        videoView.start();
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
    public void onClick(View v) {
        if (v.getId() == R.id.iv_download) {
            DeviceFileUtil.httpDownloadVideo(mVideoUrl);
        }
    }
}
