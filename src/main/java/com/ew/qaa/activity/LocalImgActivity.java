/*
 * Full-screen viewer for one image file whose path arrives in the PARAM_PIC_PATH extra. Picasso
 * loads the file into the ImageView, and the first tap on the image attaches PhotoViewAttacher to
 * enable zooming. The bottom buttons finish the screen, publish the file through FileActivity, or
 * share a compressed copy through UmengShareUtil.
 */
package com.ew.qaa.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ew.qaa.R;
import com.ew.qaa.ui.photoview.PhotoViewAttacher;
import com.ew.qaa.util.BitmapUtils;
import com.ew.qaa.util.ServerLog;
import com.ew.qaa.util.UmengShareUtil;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 本地图片界面
 */
public class LocalImgActivity extends Activity implements View.OnClickListener {
  /**
   * The key's value differs from its name, so callers must pass this constant rather than the
   * name's text.
   */
  public static final String PARAM_PIC_PATH = "PARAM_PIC_URL";
  private PhotoViewAttacher mAttacher;
  private String picPath;
  private ImageView mImageView;
  private UmengShareUtil mUmengShareUtil;
  private boolean zoomEnable = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    ServerLog.offlineQueueOffer("大图查看");
    setContentView(R.layout.activity_local_img_activty);
    mUmengShareUtil=new UmengShareUtil(this);
    // The extra must be set, because a null path makes new File throw NullPointerException.
    picPath = getIntent().getStringExtra(PARAM_PIC_PATH);
    mImageView = (ImageView) findViewById(R.id.iv_content);
    // 使用picasso 加载本地图片
    Picasso.with(this).load(new File(picPath))
        .config(Bitmap.Config.RGB_565).placeholder(R.mipmap.default_image).error(R.mipmap.failed_image)
            .into(mImageView);
    // 点击图片开启缩放
    mImageView.setOnClickListener(this);
    findViewById(R.id.llt_public).setOnClickListener(this);
    findViewById(R.id.llt_share).setOnClickListener(this);
    findViewById(R.id.llt_back).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.llt_back:
        finish();
        break;
      case R.id.iv_content:
        // The flag ensures only one attacher is ever created; later taps leave the existing one in
        // place.
        if (!zoomEnable) {
          mAttacher = new PhotoViewAttacher(mImageView);
          zoomEnable = true;
        }
        break;
      case R.id.llt_public:
        goToPublic();
        break;
      case R.id.llt_share:
        goToShare();
        break;
        default:
        break;
    }
  }
  private void goToPublic(){
    FileActivity.publicFileToFindPage(new File(picPath));
  }
  private void goToShare(){
    // Decodes the full-size file on the main thread before BitmapUtils.comp shrinks it for the
    // UMImage.
    Bitmap bitmap= BitmapFactory.decodeFile(picPath);
    mUmengShareUtil.share(new UMImage(this, BitmapUtils.comp(bitmap,200)));
  }
}
