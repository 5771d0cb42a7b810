package com.ew.qaa.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ew.qaa.EshopTestCase;
import com.ew.qaa.R;
import com.ew.qaa.config.DirConfig;
import com.ew.qaa.util.SDCardUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** A photo of the local list published to the discover page through the server's stand-in. */
public class PublishTest extends EshopTestCase {

    @Test
    public void aRowsPublishButtonSendsThePhotoToTheDiscoverPage() throws Exception {
        signIn("13800000071");
        String dir = SDCardUtil.mkdirs(DirConfig.alarmImageDir);
        File photo = new File(dir, "A20160109-172247.JPG");
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity screen = Robolectric.buildActivity(FileActivity.class, new Intent()
                .putExtra(FileActivity.PARAM_DIR, dir).putExtra(FileActivity.PARAM_TITLE, "本地相册")).setup().get();
        shadowOf(getMainLooper()).idle();

        screen.findViewById(R.id.tv_item_right_public).performClick();      // the row's swipe pane
        waitUntil(() -> "已发布到发现页".equals(toast()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(ESHOP.web, "find/13800000071-A20160109-172247.JPG").toPath()));
    }
}
