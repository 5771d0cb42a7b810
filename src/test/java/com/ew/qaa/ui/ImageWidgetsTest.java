package com.ew.qaa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ew.qaa.AppTestCase;
import com.ew.qaa.R;
import com.ew.qaa.activity.NetImgActivity;
import com.ew.qaa.model.Proceeds;
import com.ew.qaa.ui.BannerUI.CircleFlowIndicator;
import com.ew.qaa.ui.BannerUI.ViewFlow;
import com.ew.qaa.ui.BannerUI.adapter.ImagePagerAdapter;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ImageWidgetsTest extends AppTestCase {

    private float scaleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void tap(ImageView view, long at, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, action, 100, 100, 0));
    }

    @Test
    public void tappingThePhotoThenDoubleTappingZoomsItInAndOut() {
        Activity screen = Robolectric.buildActivity(NetImgActivity.class).setup().get();
        ImageView view = (ImageView) screen.findViewById(R.id.niv_question);
        view.performClick();
        float fit = Math.min(view.getWidth() / (float) view.getDrawable().getIntrinsicWidth(),
                view.getHeight() / (float) view.getDrawable().getIntrinsicHeight());
        assertEquals(fit, scaleOf(view), 0.01);

        long t = SystemClock.uptimeMillis();
        tap(view, t, MotionEvent.ACTION_DOWN);
        tap(view, t + 50, MotionEvent.ACTION_UP);
        tap(view, t + 120, MotionEvent.ACTION_DOWN);
        tap(view, t + 170, MotionEvent.ACTION_UP);
        assertEquals(2 * fit, scaleOf(view), 0.01);

        tap(view, t + 600, MotionEvent.ACTION_DOWN);
        tap(view, t + 650, MotionEvent.ACTION_UP);
        tap(view, t + 720, MotionEvent.ACTION_DOWN);
        tap(view, t + 770, MotionEvent.ACTION_UP);
        assertEquals(fit, scaleOf(view), 0.01);
    }

    @Test
    public void theBannerTurnsByItselfAndATapOpensItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Proceeds.Data.Banner[] banners = new Gson().fromJson(
                "[{url:'http://127.0.0.1/a.html'},{url:'http://127.0.0.1/b.html'}]", Proceeds.Data.Banner[].class);
        LinearLayout root = new LinearLayout(activity);
        ViewFlow flow = new ViewFlow(activity, null);
        root.addView(flow, 200, 100);
        activity.setContentView(root);
        ImagePagerAdapter adapter = new ImagePagerAdapter(activity, banners);
        adapter.setInfiniteLoop(true);
        flow.setAdapter(adapter);
        flow.setmSideBuffer(2);
        flow.setTimeSpan(4000);
        flow.setSelection(2000);
        flow.setFlowIndicator(new CircleFlowIndicator(activity, null));
        flow.startAutoFlowTimer();

        flow.getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ew.qaa.activity.WebActivity", page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.html", page.getStringExtra("PARAM_URL"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        flow.getChildAt(0).performClick();
        assertEquals("http://127.0.0.1/b.html", shadowOf(activity).getNextStartedActivity().getStringExtra("PARAM_URL"));
    }
}
