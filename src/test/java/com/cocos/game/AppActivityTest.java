/*
 * Robolectric tests for AppActivity: one launches it and checks the identity values
 * ApplicationUtil derives during init, the other registers two recording proxies ahead of the real
 * SDKs and drives the activity through its whole lifecycle, checking that each forwarded call
 * reaches both proxies, first before second, in callback order.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.utils.ApplicationUtil;
import com.game.utils.SDKInterface;
import com.game.utils.SDKManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchInitialisesApplicationUtil() {
        // The manager is shared across tests, so it is emptied before launching to keep earlier
        // registrations out.
        SDKManager.shared().clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(ApplicationUtil.getDeviceId().matches("[0-9a-f]{32}"));
        assertEquals("4.0.0", ApplicationUtil.getAppVersion());
        assertEquals(activity.getString(R.string.app_name), ApplicationUtil.getAppName());
    }

    @Test
    public void lifecycleCallsReachEachSdkInOrder() {
        SDKManager.shared().clear();
        List<String> calls = new ArrayList<>();
        for (String name : new String[]{"first", "second"}) {
            // Each proxy appends name.method for any SDKInterface call and returns null, which
            // suffices because every interface method is void.
            SDKManager.shared().addSDK((SDKInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{SDKInterface.class}, (proxy, method, args) -> calls.add(name + "." + method.getName()) ? null : null));
        }
        // Passing a saved-state Bundle makes Robolectric call onRestoreInstanceState between
        // onStart and onResume, matching the expected list.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup(new Bundle());
        AppActivity activity = controller.get();
        activity.onSaveInstanceState(new Bundle());
        activity.onActivityResult(1, 0, null);
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onNewIntent(new Intent());
        activity.onConfigurationChanged(new Configuration());
        activity.onLowMemory();
        activity.onBackPressed();
        // Robolectric's restart runs onRestart then onStart without resuming, which is why
        // onDestroy follows onStart directly in the expected list.
        controller.pause().stop().restart().destroy();
        List<String> expected = new ArrayList<>();
        for (String call : new String[]{"init", "onStart", "onRestoreInstanceState", "onResume", "onSaveInstanceState",
                "onActivityResult", "onRequestPermissionsResult", "onNewIntent", "onConfigurationChanged", "onLowMemory",
                "onBackPressed", "onPause", "onStop", "onRestart", "onStart", "onDestroy"}) {
            expected.add("first." + call);
            expected.add("second." + call);
        }
        assertEquals(expected, calls);
    }
}
