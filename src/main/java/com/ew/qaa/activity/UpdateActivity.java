/*
 * Lets the user change one profile field on the server. The caller supplies a title, a hint and a
 * server field key as intent extras, and the text in the single box is sent under that key. A text
 * watcher keeps the submit button enabled only while the box is non-empty. A click locks the box,
 * shows a progress dialog and sends the value with the stored token. Both callbacks close the
 * dialog and unlock the box; on code 0 the local sign or nick copy is refreshed and the screen
 * closes.
 */
package com.ew.qaa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ew.qaa.R;
import com.ew.qaa.http.HttpCallback;
import com.ew.qaa.http.HttpMgr;
import com.ew.qaa.http.Url;
import com.ew.qaa.mgr.ToastMgr;
import com.ew.qaa.model.UserResponse;
import com.ew.qaa.pref.UserPref;
import com.ew.qaa.ui.TitleView;
import com.ew.qaa.util.JsonUtil;
import com.ew.qaa.util.ServerLog;
import com.umeng.analytics.MobclickAgent;

import org.xutils.http.RequestParams;

public class UpdateActivity extends Activity implements View.OnClickListener{
	private TitleView mViewTitle;//TitleView在其中充当标题栏的角色，类是整个头部
	private TextView mBtnSubmit;//按钮提交

	private EditText mEtName;//新内容
	private EditText mEtPwd;
	private EditText mEtCaptcha;
	private ProgressDialog mProgressBar;

	/**
	 * Intent extra names the caller must fill. The value under KEY is used verbatim as the body
	 * parameter name, so it has to match a field the update endpoint accepts.
	 */
	public static final String TITLE ="title";
	public static final String HINT ="hint";
	public static final String KEY ="key";
	private String mTitle;
	private String mHint;
	private String mKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口为无标题
		this.setContentView(R.layout.activity_sign);

		Intent it = getIntent();//获取意图
		mTitle = it.getStringExtra(TITLE);
		ServerLog.i(mTitle);

		mHint = it.getStringExtra(HINT);
		mKey = it.getStringExtra(KEY);

		
		mEtName = (EditText)findViewById(R.id.et_name);

		mEtName.addTextChangedListener(mCheckWatcher);
		mEtName.setHint(mHint);

		// 标题
		mViewTitle = (TitleView)findViewById(R.id.view_title);
		mViewTitle.getTitleHasBackBtn(mTitle, null);

		mBtnSubmit = (TextView)findViewById(R.id.btn_submit);//提交按钮onclick
		mBtnSubmit.setOnClickListener(this);
		// Starts disabled because the box starts empty and check() runs only after a text change.
		mBtnSubmit.setEnabled(false);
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
	
	private TextWatcher mCheckWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			check();//检查
		}
	};
	
	private void check() {
		// Only a zero-length string counts as empty, so input made only of spaces still enables
		// submit.
		if (TextUtils.isEmpty(mEtName.getText().toString())) {//检查是否输入内容
			mBtnSubmit.setEnabled(false);
			return;
		}
		
		mBtnSubmit.setEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				doHttpUpdate();
				break;
			default:
				break;
		}
	}
	
	private void doHttpUpdate() {

		// Locks the value while the request is in flight; each callback unlocks it again.
		mEtName.setEnabled(false);

		mProgressBar = ProgressDialog.show(this, null, "修改中...");

		RequestParams params = new RequestParams(Url.update);
		// For example, mKey "nick" and text "Bob" give a body of nick=Bob plus the stored token.
		params.addBodyParameter(mKey, mEtName.getText().toString());
		params.addBodyParameter("token", UserPref.getInstance().getToken());

		HttpMgr.get(params, new HttpCallback<String>() {//以get请求url参数
			@Override
			public void onSuccess(String result) {//根据返回json字符串做不同处理
				if ( mProgressBar.isShowing() ) {
					mProgressBar.dismiss();
				}
				mEtName.setEnabled(true);

				UserResponse rs = JsonUtil.StringToObject(result, UserResponse.class);//类型转换，将json字符串转化为类对象
				// A null here means the reply could not be parsed into a UserResponse.
				if (rs == null) {
					ToastMgr.getInstance().showLong("服务器异常，请稍后重试");
				} else if (rs.code == 0) {
					ToastMgr.getInstance().showLong("修改成功");

					// Only the keys sign and nick, compared case-insensitively, are mirrored into
					// UserPref. Both read the first element of rs.data, so a success reply is
					// expected to carry at least one record. Any other key is changed on the
					// server only.
					if( "sign".equalsIgnoreCase(mKey))
						UserPref.getInstance().setSign( rs.data.get(0).getSign());
					else if("nick".equalsIgnoreCase(mKey))
						UserPref.getInstance().setNick(rs.data.get(0).getNick());

					finish();
				} else {
					ToastMgr.getInstance().showLong(rs.msg);
				}
			}
			
			@Override
			public void onFail(int errorNo, String msg) {//返回了错误码，则提示错误
				if ( mProgressBar.isShowing() ) {
					mProgressBar.dismiss();
				}
				mEtName.setEnabled(true);
				ToastMgr.getInstance().showLong(msg);
			}
		});
	}
	

}
