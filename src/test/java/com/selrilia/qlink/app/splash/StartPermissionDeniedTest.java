/*
 * Checks that when the splash screen's storage-permission request is answered with a denial, it
 * shows the denial toast, finishes, and, after a longer wait, has started no activity aimed at a
 * component. The service starts first and then the splash is launched. The permission request the
 * splash made is read back from its shadow and answered directly, just as the system would.
 */
package com.selrilia.qlink.app.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPermissionDeniedTest {

    @Test
    public void deniedStoragePermissionToastsAndClosesTheSplash() throws Exception {
        AppHost.startService();
        Activity splash = AppHost.start(new Intent(AppHost.app(), SplashActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle(200);
        assertEquals(splash.getString(R.string.permission_is_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        AppHost.idle(3500);
        // Drains every intent started so far. Each must have no component, because one with a
        // component would mean the splash went on to an explicit screen despite the denial.
        for (Intent next; (next = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }
}
