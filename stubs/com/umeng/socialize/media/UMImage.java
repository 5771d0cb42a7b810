// Stand-in for Umeng share's com.umeng.socialize.media.UMImage: the picture to share, which the
// app's UmengShareUtil hands to Android's share intent.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap asBitmap() {
        return bitmap;
    }
}
