/*
 * Shows the account summary and a menu of shortcuts, and checks for and downloads device firmware
 * updates. onCreateView binds views and click targets. It then either starts a silent firmware
 * check when a device version is stored, or asks the device for its info. onResume refreshes name,
 * nickname, signature and avatar from UserPref, and onClick dispatches each row to an activity
 * launch or to a user-requested firmware check. The firmware path runs checkIsNeedDownloadDevSoft,
 * which compares the server version with the one in DevPref. It then runs goToDownloadDevSoft,
 * which reuses or fetches the file under /devSoft and records its details in DevPref.
 */
package com.ew.qaa.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ew.qaa.R;
import com.ew.qaa.activity.FileActivity;
import com.ew.qaa.activity.LoginActivity;
import com.ew.qaa.activity.MyInfoActivity;
import com.ew.qaa.activity.OnlyImgActivity;
import com.ew.qaa.activity.UpdateActivity;
import com.ew.qaa.activity.WebActivity;
import com.ew.qaa.application.BaseApplication;
import com.ew.qaa.dlg.DownloadProgressDlg;
import com.ew.qaa.http.HttpCallback;
import com.ew.qaa.http.HttpMgr;
import com.ew.qaa.http.Url;
import com.ew.qaa.mgr.AppUpdateMgr;
import com.ew.qaa.mgr.NetMgr;
import com.ew.qaa.mgr.PhoneDevInfoMgr;
import com.ew.qaa.mgr.ToastMgr;
import com.ew.qaa.model.Version;
import com.ew.qaa.model.VersionResponse;
import com.ew.qaa.pref.DevPref;
import com.ew.qaa.pref.UserPref;
import com.ew.qaa.rec.api.TCPCmdMgr;
import com.ew.qaa.ui.CircleImageView;
import com.ew.qaa.util.JsonUtil;
import com.ew.qaa.util.SDCardUtil;
import com.ew.qaa.util.ServerLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.xutils.http.RequestParams;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Tab4BodyFragment extends Fragment implements View.OnClickListener {

	private ImageLoader mImageLoader;
	private CircleImageView mIvHead;
	private TextView mTvName, mTvNick, mTvSign, mTvHead;
	private TextView mTvAppVersion, mTvDevSoftVersion;
	private LinearLayout mLltSign;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ServerLog.offlineQueueOffer("更多页面");
		View v = inflater.inflate(R.layout.fragment_tab_4_body, container,
				false);
		// Used in onResume to fetch the avatar image from its URL.
		mImageLoader = BaseApplication.getRQMgr().getWithSdcardImageLoader();
		mTvName = (TextView) v.findViewById(R.id.tv_name);
		mTvNick = (TextView) v.findViewById(R.id.tv_nick);
		mIvHead = (CircleImageView) v.findViewById(R.id.iv_head);
		mTvSign = (TextView) v.findViewById(R.id.tv_sign);
		mLltSign = (LinearLayout) v.findViewById(R.id.llt_sign);
		mTvHead = (TextView) v.findViewById(R.id.tv_head);
		v.findViewById(R.id.rlt_user_info).setOnClickListener(this);
		v.findViewById(R.id.rlt_car_service_center).setOnClickListener(this);
		v.findViewById(R.id.rlt_proceed).setOnClickListener(this);
		v.findViewById(R.id.rlt_help_center).setOnClickListener(this);
		v.findViewById(R.id.rlt_trouble_center).setOnClickListener(this);
		v.findViewById(R.id.rlt_about_soft).setOnClickListener(this);
		v.findViewById(R.id.rlt_local_photo).setOnClickListener(this);
		v.findViewById(R.id.rlt_local_video).setOnClickListener(this);

		// When isKZSSID() is true, the local photo and local video rows are hidden, so their
		// listeners set above can never fire.
		if (NetMgr.getInstance().isKZSSID()) {
			v.findViewById(R.id.rlt_local_photo).setVisibility(View.GONE);
			v.findViewById(R.id.rlt_local_video).setVisibility(View.GONE);
		}

		v.findViewById(R.id.rlt_local_commonVideo).setOnClickListener(this);
		v.findViewById(R.id.rlt_download_dev_soft).setOnClickListener(this);
		v.findViewById(R.id.rlt_download_app).setOnClickListener(this);
		v.findViewById(R.id.iv_sign).setOnClickListener(this);
		mTvAppVersion = (TextView) v.findViewById(R.id.tv_app_version);
		mTvDevSoftVersion = (TextView) v.findViewById(R.id.tv_dev_version);
		// The leading space separates the version from the label text in the layout.
		mTvAppVersion.setText(" " + PhoneDevInfoMgr.getInstance().getMyAppVersion());

		String devVersion = DevPref.getInstance().getVersion();
		// With no stored device version, TCPCmdMgr requests device info and the label stays blank
		// here. With one, a stored 123 is shown as V1.2.3 and the silent firmware check runs.
		if (TextUtils.isEmpty(devVersion)) {
			TCPCmdMgr.getInstance().getDevInfo();
		} else {
			mTvDevSoftVersion.setText("V" + formatDevVersion(devVersion));
			checkIsNeedDownloadDevSoft(false);
		}
		AppUpdateMgr.getInstance().checkUpdate(getActivity(), false);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume so values changed while another screen was in front appear on
		// return; an empty token means not logged in.
		if (TextUtils.isEmpty(UserPref.getInstance().getToken())) {
			mTvName.setText("点击登录");
		} else {
			mTvName.setText("账号："
					+ UserPref.getInstance().getMobile());
		}

		if (TextUtils.isEmpty(UserPref.getInstance().getNick())) {
			mTvNick.setText("登录后可修改昵称");
		} else {
			mTvNick.setText("昵称："
					+ UserPref.getInstance().getNick());
		}
		if (TextUtils.isEmpty(UserPref.getInstance().getSign())) {
			mLltSign.setVisibility(View.GONE);
		} else {
			mLltSign.setVisibility(View.VISIBLE);
			mTvSign.setText("签名："
					+ UserPref.getInstance().getSign());
		}

		// Volley's image listener shows R.mipmap.head as both placeholder and error image; tv_head
		// is hidden whenever an avatar URL exists.
		if (!TextUtils.isEmpty(UserPref.getInstance()
				.getHeadBigUrl())) {
			mImageLoader.get(UserPref.getInstance()
					.getHeadBigUrl(), ImageLoader.getImageListener(mIvHead,
					R.mipmap.head, R.mipmap.head));
			mTvHead.setVisibility(View.GONE);
		} else {
			mTvHead.setVisibility(View.VISIBLE);
			mIvHead.setImageResource(R.mipmap.head);
		}
		ServerLog.offlineQueueOffer("更多页面");
		MobclickAgent.onPageStart("MainScreen_4");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen_4");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_user_info:
			NetMgr.getInstance().tryOpenPublicNet();
			Intent intent;
			// An empty token opens LoginActivity instead of MyInfoActivity.
			if (TextUtils.isEmpty(UserPref.getInstance().getToken())) {
				intent = new Intent(getActivity(),
						LoginActivity.class);
			} else {
				intent = new Intent(getActivity(),
						MyInfoActivity.class);
			}

			startActivity(intent);
			break;

		case R.id.iv_sign:
			ServerLog.offlineQueueOffer("修改签名");
			// UpdateActivity receives a title, a hint and a key, with the key passed as sign.
			Intent i = new Intent(getActivity(), UpdateActivity.class);
			i.putExtra("title", "修改签名");
			i.putExtra("hint", "请输入你的新签名");
			i.putExtra("key", "sign");
			startActivity(i);
			break;

		case R.id.rlt_car_service_center:// 车务中心
			goCarServiceWebActivity();
			break;

		case R.id.rlt_proceed:
			goToProceedMallActivity();
			break;

		case R.id.rlt_local_photo:// 本地相册
			goToLocalPhotoActivity();
			break;

		case R.id.rlt_local_video:// 本地微拍
			goToLocalVideoActivity();
			break;

		case R.id.rlt_local_commonVideo:// 本地视频
			goToLocalCommonVideoActivity();
			break;

		case R.id.rlt_download_dev_soft:// 下载车眼固件
			// Same check as onCreateView but with true, so the user sees a progress dialog and
			// gets download or up-to-date feedback.
			checkIsNeedDownloadDevSoft(true);
			break;

		case R.id.rlt_help_center:// 帮助中心
			goImgOnlyActivity("车眼连接帮助", R.mipmap.device_connect_help);
			break;

		case R.id.rlt_trouble_center:// 故障中心
			goImgOnlyActivity("恢复车眼出厂设置", R.mipmap.trouble_fun);
			break;

		case R.id.rlt_download_app:// 下载APP

			NetMgr.getInstance().tryOpenPublicNet();
			// true marks an explicit user request, unlike the false passed from onCreateView.
			AppUpdateMgr.getInstance().checkUpdate(getActivity(), true);
			break;

		case R.id.rlt_about_soft:// 关于软件
			goAboutSoftActivity();
			break;

		default:
			break;
		}

	}

	private void goCarServiceWebActivity() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("PARAM_TITLE", "车务中心");
		intent.putExtra("PARAM_URL", Url.chewu);
		startActivity(intent);
	}

	private void goAboutSoftActivity() {
		ServerLog.offlineQueueOffer("关于软件");
		NetMgr.getInstance().tryOpenPublicNet();
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("PARAM_TITLE", "关于软件");
		intent.putExtra("PARAM_URL", Url.aboutus);
		startActivity(intent);
	}

	/**
	 * OnlyImgActivity receives the title and a drawable resource id to display.
	 */
	private void goImgOnlyActivity(String title, int rid) {
		Intent intent = new Intent(getActivity(), OnlyImgActivity.class);
		intent.putExtra("PARAM_TITLE", title);
		intent.putExtra("PARAM_RES_ID", rid);
		startActivity(intent);
	}

	private void goToProceedMallActivity() {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("PARAM_TITLE", "加载中...");
		// The token is concatenated directly onto Url.proceedMall, so that URL must end where the
		// token value belongs.
		intent.putExtra("PARAM_URL", Url.proceedMall
				+ UserPref.getInstance().getToken());
		startActivity(intent);
	}

	private void goToLocalPhotoActivity() {
		startFileActivity("本地相册", "/alarmImageDir", false);
	}

	private void goToLocalVideoActivity() {
		startFileActivity("本地微拍", "/videoList", true);
	}

	private void goToLocalCommonVideoActivity() {
		startFileActivity("本地视频", "/commonVideoList", true);
	}

	/**
	 * SDCardUtil.mkdirs(dir) supplies the path passed as PARAM_DIR; isShow goes out as
	 * PARAM_IS_SHOW_PLAY, true for the two video lists and false for photos.
	 */
	private void startFileActivity(String title, String dir, boolean isShow) {
		Intent intent = new Intent(getActivity(), FileActivity.class);
		intent.putExtra("PARAM_DIR", SDCardUtil.mkdirs(dir));
		intent.putExtra("PARAM_TITLE", title);
		intent.putExtra("PARAM_IS_SHOW_PLAY", isShow);
		startActivity(intent);
	}

	/**
	 * Puts a dot between every character, e.g. 123 becomes 1.2.3 and 10 becomes 1.0; the input
	 * must be non-empty because the trailing-dot removal indexes length minus one.
	 */
	private String formatDevVersion(String version) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < version.length(); i++) {
			buffer.append(version.charAt(i));
			buffer.append(".");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}

	/**
	 * isNeedDownload is true for a user tap and false for the silent check from onCreateView. Only
	 * the tap shows a progress dialog and the up-to-date or unsupported toasts, while the silent
	 * check toasts only when an update exists. When isKZSSID() is true, no request is made at all.
	 */
	private void checkIsNeedDownloadDevSoft(final boolean isNeedDownload) {
		if (NetMgr.isNetworkAvailable() && !NetMgr.getInstance().isMySSID()) {
			if (NetMgr.getInstance().isKZSSID()) {
				if (isNeedDownload) {
					ToastMgr.getInstance().showShort("非安行宝设备，暂不支持固件升级！");
				}
			} else {
				ProgressDialog dialog = null;
				if (isNeedDownload) {
					dialog = ProgressDialog.show(getActivity(), "固件检查",
							"正在检查固件版本...", true);
				}
				// Copied into a final local so the anonymous callback can dismiss it; it stays
				// null for the silent check, hence the null tests.
				final ProgressDialog finalDialog = dialog;
				HttpMgr.get(Url.dev_version,
						new HttpCallback<String>() {

							@Override
							public void onSuccess(String result) {
								if (finalDialog != null
										&& finalDialog.isShowing()) {
									finalDialog.dismiss();
								}

								VersionResponse response = JsonUtil
										.StringToObject(result,
												VersionResponse.class);
								// A response that fails to parse or carries a non-zero code is
								// ignored, with the dialog already dismissed.
								if (response != null && response.code == 0) {
									Version version = response.data;
									if (version != null) {
										// Both versions are parsed as decimal integers, so the
										// strings must contain only digits.
										int netVerCode = Integer
												.parseInt(version.version);
										int localVerCode;
										// With no stored device version, the server version is
										// saved and treated as local, so the first check never
										// reports an update.
										if (TextUtils.isEmpty(DevPref
												.getInstance().getVersion())) {
											localVerCode = netVerCode;
											DevPref.getInstance().setVersion(
													version.version);
										} else {
											localVerCode = Integer.parseInt(DevPref
													.getInstance().getVersion());
										}

										// E.g. server version 124 gives update_1.2.4.tar; with a
										// local 123, 123 < 124, so a tap starts the download while
										// a silent check only toasts.
										String name = formatDevVersion(version.version);
										name = "update_" + name + ".tar";
										if (localVerCode < netVerCode) {
											if (isNeedDownload) {
												goToDownloadDevSoft(
														version.fileUrl0,
														name, version.version,
														version.desc);
											} else {
												ToastMgr.getInstance()
														.showShort(
																R.string.need_update_dev_tip);
											}
										} else {
											if (isNeedDownload) {
												ToastMgr.getInstance()
														.showShort(
																R.string.has_update_dev_tip);
											}
										}
									}
								}
							}

							@Override
							public void onFail(int errorNo, String msg) {
								// Shown for both the tap and the silent check.
								ToastMgr.getInstance().showShort("网络出错！");
								if (finalDialog != null
										&& finalDialog.isShowing()) {
									finalDialog.dismiss();
								}
							}
						});
			}
		} else {
			// Without a network, or when isMySSID() is true, only a tap reports it; the silent
			// check does nothing.
			if (isNeedDownload) {
				ToastMgr.getInstance().showShort("请连接外网");
			}
		}
	}

	private DownloadProgressDlg downloadProgressDlg;

	/**
	 * Shows a non-cancelable progress dialog, then either reuses an existing file at /devSoft/name
	 * or downloads to that path. Both outcomes record name and the other two arguments in DevPref.
	 */
	private void goToDownloadDevSoft(String downloadUrl, final String name,
			final String desc, final String md5) {
		downloadProgressDlg = new DownloadProgressDlg(getActivity(),
				"正在下载，请稍后...");
		downloadProgressDlg.setCancelable(false);
		downloadProgressDlg.show();
		NetMgr.getInstance().tryOpenPublicNet();
		String path = SDCardUtil.mkdirs("/devSoft") + File.separator + name;

		File file = new File(path);
		// An existing file counts as already downloaded only when DevPref has no file name or the
		// same name; a file left under a different stored name is deleted and fetched again.
		if (file.exists()) {
			if (TextUtils.isEmpty(DevPref.getInstance().getFileName())
					|| name.equals(DevPref.getInstance().getFileName())) {
				downloadProgressDlg.dismiss();
				DevPref.getInstance().setFileName(name);
				DevPref.getInstance().setFileDesc(desc);
				DevPref.getInstance().setMD5(md5);
				ToastMgr.getInstance().showShort(R.string.has_update_dev_tip);
				return;
			} else {
				file.delete();
			}
		}

		HttpMgr.download(new RequestParams(downloadUrl), path,
				new HttpCallback<File>() {

					@Override
					public void onProgress(long total, long current) {
						// Forwards total and current bytes to the dialog, which is dismissed on
						// both success and failure.
						downloadProgressDlg.setProgress(total, current);
					}

					@Override
					public void onSuccess(File result) {
						downloadProgressDlg.dismiss();
						// DevPref is written only after a successful download, so a failure leaves
						// the previous record in place.
						DevPref.getInstance().setFileName(name);
						DevPref.getInstance().setFileDesc(desc);
						DevPref.getInstance().setMD5(md5);
						ToastMgr.getInstance().showLong(
								"下载固件升级文件成功,你可以去设备设置页面升级固件了");
					}

					@Override
					public void onFail(int errorNo, String msg) {
						downloadProgressDlg.dismiss();
						ToastMgr.getInstance().showShort("下载固件升级文件失败");
					}
				});

	}
}
