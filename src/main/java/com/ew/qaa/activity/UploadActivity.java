/*
 * Uploads a fixed local video to Qiniu cloud storage in two steps. The code button fetches an
 * upload token from the app server and keeps the first record's auth in mUploadToken. The login
 * button then uploads /sdcard/roadrec.mp4 under the key roadrec1.MP4 with that token, so the token
 * must be fetched first. The upload manager records progress in files under /sdcard/ so an
 * interrupted upload can resume. The user's app token rides along as a custom parameter, and the
 * result is only logged.
 */
package com.ew.qaa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ew.qaa.R;
import com.ew.qaa.http.HttpCallback;
import com.ew.qaa.http.HttpMgr;
import com.ew.qaa.http.Url;
import com.ew.qaa.mgr.ToastMgr;
import com.ew.qaa.model.UploadCloudFileResponse;
import com.ew.qaa.pref.UserPref;
import com.ew.qaa.ui.TitleView;
import com.ew.qaa.util.JsonUtil;
import com.ew.qaa.util.ServerLog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadActivity extends Activity implements View.OnClickListener{
	private TitleView mViewTitle;//TitleView在其中充当标题栏的角色，类是整个头部

	private EditText mEtName;//手机号
	private EditText mEtPwd;//密码
	private Button mBtnCaptcha;//获取上传token按钮
	private EditText mEtCaptcha;//验证码
	/**
	 * Null until doHttpUploadToken succeeds; doQiniuUpload passes whatever it holds at click time.
	 */
	private String mUploadToken;//服务器给的上传token
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口为无标题
		
		ServerLog.i("RegisterActivity onCreate()");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口为无标题
		// Reuses the login layout; only its two buttons drive this screen.
		this.setContentView(R.layout.activity_login);
		
		mEtName = (EditText)findViewById(R.id.et_name);
		mEtPwd = (EditText)findViewById(R.id.et_pwd);
		mEtCaptcha = (EditText)findViewById(R.id.et_captcha);

		mViewTitle = (TitleView)findViewById(R.id.view_title);
		mViewTitle.getTitleHasBackBtn("上传",null);//头部包含左侧返回按钮

		findViewById(R.id.btn_login).setOnClickListener(this);

		mBtnCaptcha = (Button)findViewById(R.id.btn_captcha);//获取上传token按钮onclick
		mBtnCaptcha.setOnClickListener(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//跟踪统计页面跳转
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				doQiniuUpload();
				break;
			case R.id.btn_captcha:
				doHttpUploadToken();
				break;
			default:
				break;
		}
	}
	
	// 获取上传token
	private void doHttpUploadToken() {
		// The request is sent with no extra parameters.
		HttpMgr.get(Url.getUploadToken, null, new HttpCallback<String>() {

			@Override
			public void onSuccess(String result) {
				UploadCloudFileResponse rs = JsonUtil.StringToObject(result, UploadCloudFileResponse.class);
				if (rs == null) {
					ToastMgr.getInstance().showLong( "服务器异常，请稍后重试" );
				} else if (rs.code == 0) {
					// Each successful fetch overwrites the previous token with the auth of the
					// first record.
					mUploadToken = rs.data.get(0).auth;
					ToastMgr.getInstance().showLong(  "获取上传token=" + rs.data.get(0) );
				} else {
					ToastMgr.getInstance().showLong( rs.msg );
				}
			}

			@Override
			public void onFail(int errorNo, String msg) {
				ToastMgr.getInstance().showLong( msg );
			}
		});
	}
	
	// 通过七牛上传本地视频文件，支持断点记录
	private void doQiniuUpload() {
		String dirPath = "/sdcard/";
		Recorder recorder = null;
		try {
			// If the recorder cannot be created, recorder stays null and is still handed to the
			// builder.
			recorder = new FileRecorder(dirPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 记录键生成器
		KeyGenerator keyGen = new KeyGenerator() {
			@Override
			public String gen(String key, File file) {

				// Record key is the upload key plus the reversed absolute path. For example,
				// "roadrec1.MP4" and "/sdcard/roadrec.mp4" give
				// "roadrec1.MP4_._4pm.cerdaor/dracds/". The same file and key map to the same
				// record, so a retry can resume.
				return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
			}
		};

		Configuration config = new Configuration
				.Builder()
				.recorder(recorder,keyGen)
				.build();

		UploadManager uploadManager = new UploadManager(config);
		String data = "/sdcard/roadrec.mp4";
		String key = "roadrec1.MP4";
		Map<String,String> paramsMap = new HashMap<String,String>();
		// Qiniu passes parameters prefixed with x: through as custom variables, which carry the
		// user's app token alongside the file.
		paramsMap.put("x:token", UserPref.getInstance().getToken());

		// No MIME type, no CRC check, and no progress or cancellation callbacks.
		UploadOptions uploadOptions = new UploadOptions(paramsMap,null,false,null,null);

		uploadManager.put(data, key, mUploadToken, new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject res) {
						//res包含hash、key等信息，具体字段取决于上传策略的设置
						Log.i("qiniu", "key=" +key + ",\r\ninfo=" + info + ",\r\n res=" + res);
						// Logged as a message in every case; info.isOK() tells whether the upload
						// actually succeeded.
						Log.i("qiniu", "上传成功=" + info.isOK());

					}
				}, uploadOptions);
	}

}
