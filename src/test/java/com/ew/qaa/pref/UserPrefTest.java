package com.ew.qaa.pref;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ew.qaa.application.BaseApplication;

import com.ew.qaa.AppTestCase;

import org.junit.Test;

public class UserPrefTest extends AppTestCase {

    @Test
    public void keepsTheUserInTheAppsPreferenceFile() {
        UserPref pref = UserPref.getInstance();
        pref.setToken("t-1");
        pref.setMobile("13800000000");

        Context context = BaseApplication.getAppContext();
        assertEquals("t-1", context.getSharedPreferences("UserPref", Context.MODE_PRIVATE).getString("token", null));
        assertEquals("13800000000", pref.getMobile());
        pref.clear();
        assertEquals("", pref.getToken());
    }
}
