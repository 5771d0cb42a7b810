/*
 * Logs in with an SMS code in two steps. The captcha button first checks that the number is 11
 * characters, starts a countdown on the button and asks the server to text a code. The login
 * button, enabled only while both fields are non-empty, then sends the number and the code. On a
 * code 0 reply the first returned user is copied into UserPref, and the activity returns RESULT_OK
 * and closes. The countdown is a Runnable that reposts itself through UiThreadHandler once a
 * second, and onDestroy removes it.
 */
package com.ew.qaa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ew.qaa.R;
import com.ew.qaa.http.HttpCallback;
import com.ew.qaa.http.HttpMgr;
import com.ew.qaa.http.Url;
import com.ew.qaa.mgr.ToastMgr;
import com.ew.qaa.model.BaseResponse;
import com.ew.qaa.model.User;
import com.ew.qaa.model.UserResponse;
import com.ew.qaa.pref.UserPref;
import com.ew.qaa.ui.TitleView;
import com.ew.qaa.util.JsonUtil;
import com.ew.qaa.util.ServerLog;
import com.ew.qaa.util.UiThreadHandler;
import com.umeng.analytics.MobclickAgent;

import org.xutils.http.RequestParams;

/**
 * 手机号 + 短信验证码登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private TitleView mViewTitle;

	private EditText mEtName;//手机号
	private EditText mEtCaptcha;//验证码
	private Button mBtnLogin;//登录
	private Button mBtnCaptcha;//验证码短信

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口为无标题
		ServerLog.offlineQueueOffer("登录");
		this.setContentView(R.layout.activity_login);

		mViewTitle = (TitleView) findViewById(R.id.view_title);
		mViewTitle.getTitleHasBackBtn("登录", null);

		mEtName = (EditText) findViewById(R.id.et_name);
		mEtName.addTextChangedListener(mCheckWatcher);
		mEtCaptcha = (EditText) findViewById(R.id.et_captcha);
		mEtCaptcha.addTextChangedListener(mCheckWatcher);

		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(this);
		// Starts disabled because both fields are empty; mCheckWatcher enables it once both have
		// text.
		mBtnLogin.setEnabled(false);

		mBtnCaptcha = (Button) findViewById(R.id.btn_captcha);
		mBtnCaptcha.setOnClickListener(this);
		mBtnCaptcha.setText("验证码");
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
		// Drops a pending countdown tick, so it does not change the button of an activity that is
		// already gone.
		UiThreadHandler.removeCallbacks(mCountDown);
		super.onDestroy();
	}

	/**
	 * Both fields share this watcher, and it rereads both texts after every edit, so the order of
	 * typing does not matter. Login checks only that the fields are non-empty; the length is
	 * checked only before asking for a code.
	 */
	private TextWatcher mCheckWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			mBtnLogin.setEnabled(!TextUtils.isEmpty(mEtName.getText().toString())
					&& !TextUtils.isEmpty(mEtCaptcha.getText().toString()));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				doHttpLogin();
				break;
			case R.id.btn_captcha:
				doHttpCaptcha();
				break;
			default:
				break;
		}
	}

	// 获取验证码
	private void doHttpCaptcha() {
		String name = mEtName.getText().toString();
		// Only the length is checked: 10 or 12 characters give the toast, while any 11 characters
		// pass.
		if (11 != name.length()) {
			ToastMgr.getInstance().showShort(R.string.tel_num_illegal);
			return;
		}
		// A delay of 0 runs the first tick at once. The button is disabled and shows 59秒 before
		// the request goes out, and it stays that way even if the request fails.
		UiThreadHandler.postOnceDelayed(mCountDown, 0);

		RequestParams params = new RequestParams(Url.captcha);
		params.addBodyParameter("mobile", name);

		HttpMgr.get(params, new HttpCallback<String>() {
			@Override
			public void onSuccess(String result) {
				BaseResponse rs = JsonUtil.StringToObject(result, BaseResponse.class);
				if (rs == null) {
					ToastMgr.getInstance().showLong("服务器异常，请稍后重试");
				} else if (rs.code == 0) {
					// The server's msg is appended to the success text.
					ToastMgr.getInstance().showLong("验证码已经发送" + rs.msg);
				} else {
					ToastMgr.getInstance().showLong(rs.msg);
				}
			}

			@Override
			public void onFail(int errorNo, String msg) {
				ToastMgr.getInstance().showLong(msg);
			}
		});
	}

	// 验证码按钮倒计时，每秒刷新一次
	private Runnable mCountDown = new Runnable() {
		// The count lives in the Runnable, so it carries over between ticks. It is set back to 60
		// at the end, so the next request counts down again.
		public int mCountDownNum = 60;

		@Override
		public void run() {
			// It decrements first: starting from 60, the ticks show 59秒 down to 1秒, and the tick
			// after that, about 59 seconds after the first, re-enables the button.
			mCountDownNum--;
			if (mCountDownNum > 0) {
				mBtnCaptcha.setEnabled(false);
				mBtnCaptcha.setText(mCountDownNum + "秒");
				UiThreadHandler.postOnceDelayed(mCountDown, 1000);
			} else {
				mBtnCaptcha.setEnabled(true);
				mBtnCaptcha.setText("验证码");
				mCountDownNum = 60;
			}
		}
	};

	private void doHttpLogin() {
		RequestParams params = new RequestParams(Url.login);
		// HttpMgr.get puts both values into the query string.
		params.addBodyParameter("mobile", mEtName.getText().toString());
		params.addBodyParameter("smsCode", mEtCaptcha.getText().toString());

		HttpMgr.get(params, new HttpCallback<String>() {
			@Override
			public void onSuccess(String result) {
				UserResponse rs = JsonUtil.StringToObject(result, UserResponse.class);
				if (rs == null) {
					ToastMgr.getInstance().showLong("服务器异常，请稍后重试");
				} else if (rs.code == 0) {
					// Only the first user in data is used.
					User user = rs.data.get(0);
					UserPref pref = UserPref.getInstance();
					pref.setMobile(user.getMobile());
					pref.setToken(user.getToken());
					pref.setHeadUrl(user.getHeadUrl());
					pref.setHeadBigUrl(user.getHeadBigUrl());
					pref.setNick(user.getNick());
					pref.setSign(user.getSign());
					// A sex value below 1 is stored as 男 and 1 or more as 女, so 0 gives 男 and 2
					// gives 女.
					pref.setSex(user.getSex() < 1 ? "男" : "女");
					ServerLog.offlineQueueOffer("登录成功" + user.getMobile());
					ToastMgr.getInstance().showLong("登录成功");
					// RESULT_OK tells the caller that login succeeded; no other path sets a
					// result.
					setResult(RESULT_OK);
					finish();
				} else {
					ToastMgr.getInstance().showLong(rs.msg);
				}
			}

			@Override
			public void onFail(int errorNo, String msg) {
				ToastMgr.getInstance().showLong(msg);
			}
		});
	}
}
