/*
 * Builds one map per file that SDCardUtil.getFilesList finds in the PARAM_DIR directory, and shows
 * the list through FileAdapter on a SwipeListView with pull refresh and pull load turned off.
 * Tapping a row opens a viewer for that file. The adapter gets the same list and UserOperate, and
 * can read them back through getListItem, isRadioVisible and getUserOperate, so that state is
 * shared between the two. publicFileToFindPage is static and needs no activity: it uploads one
 * file through HttpMgr and reports the outcome with toasts.
 */
package com.ew.qaa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.ew.qaa.R;
import com.ew.qaa.adapter.FileAdapter;
import com.ew.qaa.http.HttpCallback;
import com.ew.qaa.http.HttpMgr;
import com.ew.qaa.http.Url;
import com.ew.qaa.mgr.FileMgr;
import com.ew.qaa.mgr.ToastMgr;
import com.ew.qaa.model.BaseResponse;
import com.ew.qaa.other.UserOperate;
import com.ew.qaa.pref.UserPref;
import com.ew.qaa.ui.SwipeListView;
import com.ew.qaa.ui.TitleView;
import com.ew.qaa.util.JsonUtil;
import com.ew.qaa.util.SDCardUtil;
import com.ew.qaa.util.ServerLog;
import com.umeng.analytics.MobclickAgent;

import org.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 本地文件列表：PARAM_DIR 目录下的照片或视频，最新的在前；点照片看大图，点视频播放，
 * 侧滑可以分享、发布到发现页、删除
 */
public class FileActivity extends Activity {
    public static final String PARAM_DIR = "PARAM_DIR";
    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_IS_SHOW_PLAY = "PARAM_IS_SHOW_PLAY";

    private SwipeListView mListView;
    /**
     * Each entry holds the keys image, title, time, isDir, size, isChecked and FILE. The click
     * handler reads FILE back and casts it, so that value must stay a File.
     */
    private ArrayList<HashMap<String, Object>> mListItem = new ArrayList<HashMap<String, Object>>();
    private UserOperate mUserOperate;
    private boolean mIsRadioVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_file);
        String title = getIntent().getStringExtra(PARAM_TITLE);
        ServerLog.offlineQueueOffer(title);

        TitleView viewTitle = (TitleView) findViewById(R.id.view_title);
        viewTitle.getTitleHasBackBtn(title, null);

        // Rows appear in the order getFilesList returns them, and every entry starts as not a
        // directory and unchecked.
        for (File file : SDCardUtil.getFilesList(new File(getIntent().getStringExtra(PARAM_DIR)))) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("image", file.getAbsolutePath());
            item.put("title", file.getName());
            item.put("time", new Date(file.lastModified()));
            item.put("isDir", false);
            item.put("size", file.length());
            item.put("isChecked", false);
            item.put("FILE", file);
            mListItem.add(item);
        }

        mUserOperate = new UserOperate(this);
        mListView = (SwipeListView) findViewById(R.id.list);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        // PARAM_IS_SHOW_PLAY counts as false when the caller does not pass it.
        mListView.setAdapter(new FileAdapter(this, mListItem, new FileMgr(), mListView, mUserOperate,
                getIntent().getBooleanExtra(PARAM_IS_SHOW_PLAY, false)));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row map comes back from the list's own adapter, and its FILE entry alone
                // decides which viewer opens.
                openFile((File) ((HashMap<?, ?>) parent.getItemAtPosition(position)).get("FILE"));
            }
        });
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

    private void openFile(File file) {
        Intent intent;
        // The suffix test ignores case, so "a.jpg" and "B.JPG" open LocalImgActivity. Every other
        // name, such as ".jpeg" or ".mp4", goes to VideoActivity as TYPE_LOCAL, and there the
        // download control is hidden.
        if (file.getName().toUpperCase().endsWith(".JPG")) {
            intent = new Intent(this, LocalImgActivity.class);
            intent.putExtra(LocalImgActivity.PARAM_PIC_PATH, file.getAbsolutePath());
        } else {
            intent = new Intent(this, VideoActivity.class);
            intent.putExtra(VideoActivity.PARAM_VIDEO_URL, file.getAbsolutePath());
            intent.putExtra(VideoActivity.PARAM_VIDEO_TYPE, VideoActivity.TYPE_LOCAL);
        }
        startActivity(intent);
    }

    public ArrayList<HashMap<String, Object>> getListItem() {
        return mListItem;
    }

    public boolean isRadioVisible() {
        return mIsRadioVisible;
    }

    public UserOperate getUserOperate() {
        return mUserOperate;
    }

    /**
     * 把文件发布到发现页
     */
    public static void publicFileToFindPage(File file) {
        ServerLog.offlineQueueOffer("发布文件" + file.getName());
        RequestParams params = new RequestParams(Url.findImgInsert);
        params.addBodyParameter("token", UserPref.getInstance().getToken());
        params.addBodyParameter("imgFile", file);
        // HttpMgr.upload sends the token and the file as multipart POST parts and calls back on
        // the main thread, so the toasts can be shown directly.
        HttpMgr.upload(params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply that cannot be parsed gives the generic server error; code 0 means
                // published; any other code shows the server's msg.
                BaseResponse rs = JsonUtil.StringToObject(result, BaseResponse.class);
                if (rs == null) {
                    ToastMgr.getInstance().showLong("服务器异常，请稍后重试");
                } else if (rs.code == 0) {
                    ToastMgr.getInstance().showLong("已发布到发现页");
                } else {
                    ToastMgr.getInstance().showLong(rs.msg);
                }
            }

            @Override
            public void onFail(int errorNo, String msg) {
                // msg is either the HTTP status text or the IOException message, which is the
                // string "null" when the exception has none.
                ToastMgr.getInstance().showLong(msg);
            }
        });
    }
}
