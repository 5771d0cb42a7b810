/*
 * Runs the daily sign-in lucky draw screen. On open it asks the server whether the draw is free or
 * paid, and the returned status sets the start button image, tag and isTwice. A tap on start
 * checks the network and spin state, may ask once to confirm a paid draw, then requests a draw
 * result whose level, message and status are handed to LuckyPanView to spin. When the pan stops,
 * its listener applies the reported status and shows the result text in a dialog.
 */
package com.ew.qaa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ew.qaa.R;
import com.ew.qaa.config.HttpCode;
import com.ew.qaa.http.HttpCallback;
import com.ew.qaa.http.HttpMgr;
import com.ew.qaa.http.Url;
import com.ew.qaa.mgr.DialogMgr;
import com.ew.qaa.mgr.NetMgr;
import com.ew.qaa.mgr.ToastMgr;
import com.ew.qaa.model.DailyDrawResponse;
import com.ew.qaa.pref.UserPref;
import com.ew.qaa.ui.LuckyPanView;
import com.ew.qaa.ui.TitleView;
import com.ew.qaa.util.JsonUtil;
import com.ew.qaa.util.ServerLog;

import org.xutils.http.RequestParams;

public class DailyDrawActivity extends Activity implements View.OnClickListener {
	private LuckyPanView mLuckyPanView;
	private TitleView mTitleView;
	private TextView mTvStartBtn;
	/**
	 * Cleared once the user confirms a paid draw, so later paid draws in this activity instance
	 * skip the confirmation dialog.
	 */
	private boolean isFirstTip = true;
	/**
	 * True while the last applied status is 0, the paid draw state; onClick reads it to decide
	 * whether confirmation is needed.
	 */
	private boolean isTwice=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ServerLog.offlineQueueOffer("签到抽奖");
		setContentView(R.layout.activity_daily_draw);
		// Views are looked up first because initViews and setListener dereference the fields this
		// fills.
		findViews();

		initViews();

		setListener();


	}

	private void initViews() {
		mTitleView.getTitleHasBackBtn("签到抽奖", null);
		checkLuckPan();
	}

	private void findViews() {

		mLuckyPanView = ((LuckyPanView) findViewById(R.id.luckPanView));
		mTitleView = (TitleView) findViewById(R.id.titlebar);
		mTvStartBtn = (TextView) findViewById(R.id.iv_startBtn);

	}

	private void setListener() {

		mTvStartBtn.setOnClickListener(this);
		mLuckyPanView.setListener(new LuckyPanView.OnStopListener() {
			@Override
			public void onStop(String drawStr, int status) {
				setStartBtnBackground(status);
				showLuckResult(drawStr);

			}
		});
	}

	/**
	 * 网络检查是否能够签到抽奖
	 */
	private void checkLuckPan() {
		RequestParams params = new RequestParams(Url.dailyDrawCheck);
		params.addBodyParameter("token", UserPref.getInstance().getToken());
		// A null parse result is dropped with no feedback. Code 0 with data updates the button, a
		// token error opens LoginActivity without finishing this screen, and any other code toasts
		// the server's msg.
		HttpMgr.get(params, new HttpCallback<String>() {
			@Override
			public void onSuccess(String result) {
				DailyDrawResponse dailyDrawResponse = JsonUtil.StringToObject(result, DailyDrawResponse.class);
				if (dailyDrawResponse != null) {
					if (dailyDrawResponse.code == 0) {
						if (dailyDrawResponse.data != null) {
							setStartBtnBackground(dailyDrawResponse.data.status);
						}
					} else if (dailyDrawResponse.code == HttpCode.ResponseTokenError) {
						ToastMgr.getInstance().showShort("登录账号已过期，请重新登录");
						startActivity(new Intent(DailyDrawActivity.this, LoginActivity.class));
					} else {
						ToastMgr.getInstance().showShort(dailyDrawResponse.msg);
					}
				}

			}

			@Override
			public void onFail(int errorNo, String msg) {


				ToastMgr.getInstance().showShort("网络出错,请检查网络！");

			}
		});
	}

	/**
	 * 展示免费抽奖或者花费抽奖的结果
	 */
	private void showLuckResult(String result) {

		if (result != null)
			DialogMgr.createTipDialog(this, result, new String[]{"知道了"}, null).show();

	}

	/**
	 * Status 0 selects the paid image, tag 0 and isTwice true, and status 1 selects the free
	 * image, tag 1 and isTwice false. Any other value leaves all three unchanged.
	 */
	private void setStartBtnBackground(int status) {
		if (status == 0) {
			mLuckyPanView.setStatBtnBackRes(R.mipmap.twice_dollars);
			mTvStartBtn.setTag(0);
			isTwice=true;
		} else if (status == 1) {
			isTwice=false;
			mTvStartBtn.setTag(1);
			mLuckyPanView.setStatBtnBackRes(R.mipmap.freedraw);

		}
	}


	private void getLuckIndexFromNet() {
		RequestParams params = new RequestParams(Url.dailyDraw);
		params.addBodyParameter("token", UserPref.getInstance().getToken());
		HttpMgr.get(params, new HttpCallback<String>() {
			@Override
			public void onSuccess(String result) {
				DailyDrawResponse dailyDrawResponse = JsonUtil.StringToObject(result, DailyDrawResponse.class);
				if (dailyDrawResponse != null) {
					if (dailyDrawResponse.code == 0) {
						if (dailyDrawResponse.data != null) {
							// The tag stays null until status 0 or 1 has been applied, and then no
							// label is logged; tag 0 logs the paid label and any other tag logs
							// the free one.
							if (mTvStartBtn.getTag() != null) {
								int flag = (int) mTvStartBtn.getTag();
								if (flag == 0) {
									ServerLog.offlineQueueOffer("两元一次");
								} else {
									ServerLog.offlineQueueOffer("免费抽奖");
								}
							}
							mLuckyPanView.luckyStart(dailyDrawResponse.data.level, dailyDrawResponse.data.message, dailyDrawResponse.data.status);
						}
					} else if (dailyDrawResponse.code == HttpCode.ResponseTokenError) {
						ToastMgr.getInstance().showShort("登录账号已过期，请重新登录");
						startActivity(new Intent(DailyDrawActivity.this, LoginActivity.class));
					} else {
						ToastMgr.getInstance().showShort(dailyDrawResponse.msg);
					}
				}

			}

			@Override
			public void onFail(int errorNo, String msg) {


				ToastMgr.getInstance().showShort("网络出错,请检查网络！");

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Requires a usable network that isMySSID does not report as its own; otherwise only a
		// toast is shown.
		if (NetMgr.isNetworkAvailable() && (!NetMgr.getInstance().isMySSID())) {
			if (!mLuckyPanView.isShouldEnd()) {//当前是否正在转动
				// For example, status 0 on the first tap shows the dialog, while a free draw or a
				// later paid tap goes straight to the request.
				if (isTwice&& isFirstTip)
					DialogMgr.createDefaultTipDialog(this, "本次抽奖将花费收益两元，确定继续吗？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only button2 counts as confirmation; any other button leaves
							// isFirstTip set, so the dialog appears again on the next tap.
							if (v.getId() == R.id.button2) {//点击确认
								isFirstTip = false;
								ServerLog.offlineQueueOffer("两元一次");
								getLuckIndexFromNet();
							}
						}
					}).show();
				else
					getLuckIndexFromNet();
			}
		} else {
			ToastMgr.getInstance().showShort("网络出错，请检查网络!");
		}
	}


}
