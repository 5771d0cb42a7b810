// Stand-in for Umeng share's com.umeng.socialize.media.WBShareCallBackActivity, the screen the
// Weibo app returns to after a share.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sharing goes through Android's share intent here, so no answer comes back: the screen closes at
 * once.
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
