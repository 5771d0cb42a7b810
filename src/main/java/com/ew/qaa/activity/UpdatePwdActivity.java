/*
 * Resets the password by SMS code. The phone number comes from the form when PARAM_TYPE is 0,
 * which also shows the field, or from UserPref for any other value, which hides it. The code
 * button requests an SMS and starts a countdown that locks that button for 59 seconds. Submit is
 * enabled only while the password, its confirmation and the code are all non-empty.
 * doHttpUpdatePwd then checks length and match locally, hashes the password with SHA1 and sends
 * mobile, hash and code. A success reply closes the screen.
 */
package com.ew.qaa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.ew.qaa.model.BaseResponse;
import com.ew.qaa.model.UserResponse;
import com.ew.qaa.pref.UserPref;
import com.ew.qaa.ui.TitleView;
import com.ew.qaa.util.JsonUtil;
import com.ew.qaa.util.SHA1;
import com.ew.qaa.util.ServerLog;
import com.ew.qaa.util.UiThreadHandler;
import com.umeng.analytics.MobclickAgent;

import org.xutils.http.RequestParams;

public class UpdatePwdActivity extends Activity implements View.OnClickListener{
	private TitleView mViewTitle;

	private EditText mEtName;//手机号
	private EditText mEtPwd;//新密码
	private Button mBtnSubmit;//提交
	private Button mBtnCaptcha;//验证码短信
	private EditText mEtCaptcha;//验证码
	private EditText mEtPwdCheck;//密码确认

	public static final String PARAM_TITLE ="PARAM_TITLE";
	public static final String PARAM_TYPE ="PARAM_TYPE";

	/**
	 * Every nonzero value behaves like 1; a missing extra defaults to 0.
	 */
	private int type = 0;//0表示手动填写电话，1表示自动获取电话
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置窗口为无标题
		ServerLog.i( "修改密码" );
		this.setContentView(R.layout.activity_update_pwd);
		
		Intent it = getIntent();//获取意图
		type = it.getIntExtra(PARAM_TYPE, 0);

		mEtName = (EditText)findViewById(R.id.et_name);
		mEtName.addTextChangedListener(mCheckWatcher);
		mEtPwd = (EditText)findViewById(R.id.et_pwd);
		mEtPwd.addTextChangedListener(mCheckWatcher);
		mEtPwdCheck = (EditText)findViewById(R.id.et_pwd_check);
		mEtPwdCheck.addTextChangedListener(mCheckWatcher);
		mEtCaptcha = (EditText)findViewById(R.id.et_captcha);
		mEtCaptcha.addTextChangedListener(mCheckWatcher);

		mViewTitle = (TitleView)findViewById(R.id.view_title);
		String title = getIntent().getStringExtra(PARAM_TITLE);
		mViewTitle.getTitleHasBackBtn(title, null);

		mBtnSubmit = (Button)findViewById(R.id.btn_login);
		mBtnSubmit.setOnClickListener(this);

		mBtnCaptcha = (Button)findViewById(R.id.btn_captcha);
		mBtnCaptcha.setOnClickListener(this);

		mBtnCaptcha.setEnabled(true);
		mBtnCaptcha.setText("验证码");

		// Submit waits for check() to see all three required fields filled. The phone field is not
		// part of that check.
		mBtnSubmit.setEnabled(false);
		mBtnCaptcha.setEnabled(true);

		if( 0 == type )
			mEtName.setVisibility(View.VISIBLE);
		else
			mEtName.setVisibility(View.GONE);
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
			check();
		}
	};
	
	/**
	 * Runs on every edit of any of the four watched boxes. The first empty field found disables
	 * submit and stops the check.
	 */
	private void check() {
		if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
			mBtnSubmit.setEnabled(false);
			return;
		}

		if (TextUtils.isEmpty(mEtPwdCheck.getText().toString())) {
			mBtnSubmit.setEnabled(false);
			return;
		}

		if (TextUtils.isEmpty(mEtCaptcha.getText().toString())) {
			mBtnSubmit.setEnabled(false);
			return;
		}
		
		mBtnSubmit.setEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				doHttpUpdatePwd();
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
		String name = null;

		if( 0 == type )
			name = mEtName.getText().toString();
		else
			name = UserPref.getInstance().getMobile();

		// In stored-number mode an empty UserPref mobile also stops here, before the countdown or
		// any request.
		if (TextUtils.isEmpty(name)) {
			ToastMgr.getInstance().showShort("电话号码不能为空");
			return;
		}
		// The countdown starts before the server answers, so the button stays locked for the full
		// count even if the request fails.
		UiThreadHandler.postOnceDelayed(mCountDown, 0);

		RequestParams params = new RequestParams(Url.captcha);
		params.addBodyParameter("mobile", name);
		
		HttpMgr.get( params, new HttpCallback<String>() {//以get请求url参数
			
			@Override
			public void onSuccess(String result) {//根据返回json字符串做不同处理
				BaseResponse rs = JsonUtil.StringToObject(result, BaseResponse.class);
				if (rs == null) {
					ToastMgr.getInstance().showLong( "服务器异常，请稍后重试" );//提示服务器异常
				} else if (rs.code == 0) {
					ToastMgr.getInstance().showLong( "验证码已经发送" + rs.msg);
				} else {
					ToastMgr.getInstance().showLong( rs.msg );
				}
			}
			
			@Override
			public void onFail(int errorNo, String msg) {//返回了错误码，则提示错误
				ToastMgr.getInstance().showLong(msg);
			}
		});
	}
	
	// 验证码按钮倒计时，每秒刷新一次
	private Runnable mCountDown = new Runnable() {
		// The counter lives inside the Runnable, so it keeps its value between posts. The first
		// run drops 60 to 59 and shows 59 seconds. After 59 runs it reaches 0, the button unlocks
		// and the counter resets to 60 for the next request.
		public int mCountDownNum = 60;

		@Override
		public void run() {
			
			mCountDownNum--;
			if (mCountDownNum > 0) {
				mBtnCaptcha.setEnabled(false);
				mBtnCaptcha.setText(mCountDownNum + "秒");
				// Schedules itself again one second later, which gives one tick per second.
				UiThreadHandler.postOnceDelayed(mCountDown, 1000);
			} else {
				mBtnCaptcha.setEnabled(true);
				mBtnCaptcha.setText("验证码");
				mCountDownNum = 60;
			}
		}
		
	};
	
	private void doHttpUpdatePwd() {

		String pwd = mEtPwd.getText().toString();

		if( TextUtils.isEmpty(pwd) ){
			ToastMgr.getInstance().showLong("新密码不能为空");
			return;
		}

		// Length is counted in chars: five characters are rejected, six pass.
		if  ( pwd.length() < 6 ) {
			ToastMgr.getInstance().showLong("新密码不能少于6个字符");
			return;
		}

		String str = mEtPwdCheck.getText().toString();
		// Exact, case-sensitive comparison with the confirmation box.
		if (!pwd.equals(str) ) {
			Log.i("rocpwd", "pwd mismatch");
			ToastMgr.getInstance().showLong("新密码两次输入不一致");
			return;
		}

		String name = null;
		// This branch must match doHttpCaptcha, so that the code is checked against the same
		// number it was sent to.
		if( 0 == type )
			name = mEtName.getText().toString();
		else{
			name = UserPref.getInstance().getMobile();
			Log.i("rocpwd","UserPref mobile=" + name);
		}

		RequestParams params = new RequestParams(Url.updatePwd);
		params.addBodyParameter("mobile", name);
		// Sends the hex_sha1 digest of the new password, not the typed text, so the server has to
		// store or compare the same digest form.
		params.addBodyParameter("pwd", SHA1.hex_sha1(mEtPwd.getText().toString()));
		params.addBodyParameter("smsCode", mEtCaptcha.getText().toString());
		
		HttpMgr.get(params, new HttpCallback<String>() {//以get方法请求url
			
			@Override
			public void onSuccess(String result) {//根据返回json字符串做不同处理
				// Parsed as UserResponse, but only code and msg are read.
				UserResponse rs = JsonUtil.StringToObject(result, UserResponse.class);//类型转换，将json字符串转化为类对象
				if (rs == null) {
					ToastMgr.getInstance().showLong( "服务器异常，请稍后重试" );
				} else if (rs.code == 0) {
					ToastMgr.getInstance().showLong("修改密码成功");
					finish();
				} else {
					ToastMgr.getInstance().showLong(rs.msg);
				}
			}
			
			@Override
			public void onFail(int errorNo, String msg) {//返回了错误码，则提示错误
				ToastMgr.getInstance().showLong(msg);
			}
		});
	}
	
	private View.OnClickListener mGotoRegisterActivity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	

}
