/*
 * Device settings screen that acts only while the phone is on the network NetMgr.isMySSID
 * recognises. Four checkboxes start from RecIniMgr values and DevPref, and only then get
 * listeners. Each toggle rechecks the connection, toasts and logs the new state, and then either
 * sends a command through TCPCmdMgr or, for automatic photo sync, writes DevPref. Row clicks sync
 * the device clock, push a downloaded firmware file when its version is newer, or open
 * SDCardManagerActivity.
 */
package com.ew.qaa.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ew.qaa.R;
import com.ew.qaa.mgr.NetMgr;
import com.ew.qaa.mgr.ToastMgr;
import com.ew.qaa.pref.DevPref;
import com.ew.qaa.rec.api.RecIniMgr;
import com.ew.qaa.rec.api.TCPCmdMgr;
import com.ew.qaa.ui.TitleView;
import com.ew.qaa.util.SDCardUtil;
import com.ew.qaa.util.ServerLog;

import java.io.File;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DevSettingActivity extends Activity implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    ServerLog.offlineQueueOffer("设备设置");
    setContentView(R.layout.activity_dev_setting);
    TitleView mTitleView = (TitleView) findViewById(R.id.view_title);
    mTitleView.getTitleHasBackBtn("车眼设置",null);
    findViewById(R.id.rlt_dev_update_time).setOnClickListener(this);
    findViewById(R.id.rlt_dev_update_soft).setOnClickListener(this);
    findViewById(R.id.rlt_dev_sdcardMgr).setOnClickListener(this);
    mCbDevAudioRecord = (CheckBox) findViewById(R.id.cb_dev_audio_record);
    mCbDevSnapshotAssociateVideo = (CheckBox) findViewById(R.id.cb_dev_snapshot_associate_video);
    mCbDevVoiceGSnapshot= (CheckBox) findViewById(R.id.cb_dev_voice_g_snapshot);
    mCbDevAutoImg = (CheckBox) findViewById(R.id.cb_dev_auto_img);
    initData(); // 先显示设备当前的状态，再注册监听，打开界面时不会重发设置
    mCbDevAudioRecord.setOnCheckedChangeListener(mCbDevAudioRecordListener);
    mCbDevSnapshotAssociateVideo.setOnCheckedChangeListener(mCbDevSnapshotAssociateVideoListener);
    mCbDevVoiceGSnapshot.setOnCheckedChangeListener(mCbDevVoiceGSnapshotListener);
    mCbDevAutoImg.setOnCheckedChangeListener(mCbDevAutoImgListener);
  }

  /**
   * Audio recording, snapshot-linked video and the gesture snapshot sound come from RecIniMgr
   * keys, while auto photo sync is a phone-side DevPref flag.
   */
  private void initData() {
    RecIniMgr recSettingMgr = RecIniMgr.getInstance();
    mCbDevAudioRecord.setChecked(recSettingMgr.getBoolean("audiorecord"));
    mCbDevSnapshotAssociateVideo.setChecked(recSettingMgr.getBoolean("snapshot_associate_video"));
    mCbDevVoiceGSnapshot.setChecked(recSettingMgr.getBoolean("voice_g_snapshot"));
    mCbDevAutoImg.setChecked(DevPref.getInstance().getAutoImg());
  }

  private CheckBox mCbDevAudioRecord;
  private CheckBox mCbDevSnapshotAssociateVideo;
  private CheckBox mCbDevVoiceGSnapshot;
  private CheckBox mCbDevAutoImg;


  @Override
  public void onClick(View v) {
    // The guard covers every row, so even opening SDCardManagerActivity needs the device
    // connection.
    if (!isConnected()) {
      return;
    }
    switch (v.getId()) {
      case R.id.rlt_dev_update_time:
        ServerLog.offlineQueueOffer("时间同步成功");
        // The success toast is shown right after the command is issued, without waiting on any
        // reply.
        TCPCmdMgr.getInstance().updateTime();
        ToastMgr.getInstance().showShort("系统时间同步成功");
        break;
      case R.id.rlt_dev_update_soft:
        // Firmware info in DevPref must be complete, with file name, MD5 and description all
        // non-empty. If any is missing, or the file does not exist, the no-update tip is shown
        // instead.
        if (!TextUtils.isEmpty(DevPref.getInstance().getFileName())
                && !TextUtils.isEmpty(DevPref.getInstance().getMD5())
                && !TextUtils.isEmpty(DevPref.getInstance().getFileDesc())) {
          // The file is expected inside the devSoft directory returned by SDCardUtil.mkdirs, under
          // the stored file name.
          String path = SDCardUtil.mkdirs("/devSoft");
          path += File.separator + DevPref.getInstance().getFileName();
          File file = new File(path);
          if (file.exists()) {
            ServerLog.offlineQueueOffer("固件升始");
            // The stored description is parsed as the downloaded firmware's version number and
            // DevPref.getVersion as the device's. For example, 12 against 11 starts updateSoft,
            // while 12 against 12 toasts that it is already the latest. Non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            int netVerCode=Integer.parseInt(DevPref.getInstance().getFileDesc());
            int localVerCode=Integer.parseInt(DevPref.getInstance().getVersion());
            if (localVerCode<netVerCode)
              TCPCmdMgr.getInstance().updateSoft(this, path);
            else
              ToastMgr.getInstance().showLong("固件已经是最新版本，无需升级！");
          } else {
            ToastMgr.getInstance().showLong(R.string.no_update_dev_tip);
          }
        } else {
          ToastMgr.getInstance().showLong(R.string.no_update_dev_tip);
        }
        break;
      case R.id.rlt_dev_sdcardMgr:
        startActivity(new Intent(this, SDCardManagerActivity.class));
        break;
      default:
        break;
    }
  }

  // 是否已经连接
  private boolean isConnected() {
    // Every click and toggle calls this first, so its toast is the only feedback when the phone is
    // off the device network.
    if (!NetMgr.getInstance().isMySSID()) {
      ToastMgr.getInstance().showShort(R.string.conn_my_ssid);
      return false;
    }
    return true;
  }
  private CompoundButton.OnCheckedChangeListener mCbDevAudioRecordListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Returning here leaves the checkbox in its new checked state even though no command was
      // sent.
      if (!isConnected()) {
        return;
      }
      if (isChecked) {
        ToastMgr.getInstance().showShort("视频录音【打开】");
        ServerLog.offlineQueueOffer("录音打开");
      } else {
        ToastMgr.getInstance().showShort("视频录音【关闭】");
        ServerLog.offlineQueueOffer("录音关闭");
      }
      TCPCmdMgr.getInstance().setAudioecord(isChecked);
    }
  };

  private CompoundButton.OnCheckedChangeListener mCbDevSnapshotAssociateVideoListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (!isConnected()) {
        return;
      }
      if (isChecked) {
        ToastMgr.getInstance().showShort("抓拍关联视频【打开】");
        ServerLog.offlineQueueOffer("关联打开");
      } else {
        ToastMgr.getInstance().showShort("抓拍关联视频【关闭】");
        ServerLog.offlineQueueOffer("关联关闭");
      }
      TCPCmdMgr.getInstance().setSnapshotAssociateVideo(isChecked);
    }
  };
  private CompoundButton.OnCheckedChangeListener mCbDevAutoImgListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (!isConnected()) {
        return;
      }
      if (isChecked) {
        ToastMgr.getInstance().showShort("自动照片同步到本地相册【打开】");
        ServerLog.offlineQueueOffer("照同步开");
      } else {
        ToastMgr.getInstance().showShort("自动照片同步到本地相册【关闭】");
        ServerLog.offlineQueueOffer("照同步关");
      }
      // Unlike the other boxes, this only stores a local preference, yet it is still gated on the
      // device connection.
      DevPref.getInstance().setAutoImg(isChecked);
    }
  };
  private CompoundButton.OnCheckedChangeListener mCbDevVoiceGSnapshotListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (!isConnected()) {
        return;
      }
      if (isChecked) {
        ToastMgr.getInstance().showShort("手势抓拍提示音已经【打开】");
        // The full toast text doubles as the log entry, unlike the short labels the other toggles
        // log.
        ServerLog.offlineQueueOffer("手势抓拍提示音已经【打开】");
      } else {
        ToastMgr.getInstance().showShort("手势抓拍提示音已经【关闭】");
        ServerLog.offlineQueueOffer("手势抓拍提示音已经【关闭】");
      }
      TCPCmdMgr.getInstance().setVoiceGSnapshot(isChecked);
    }
  };

}
