/*
 * Each test starts LauncherActivity with no stored serial, answers its storage permission request
 * with a grant or a refusal, and checks what the launcher does next. answerStoragePermission
 * asserts that the request asks for exactly WRITE_EXTERNAL_STORAGE. On a grant, it grants the
 * permission to the shadow application before delivering the result, so the permission check and
 * the callback agree.
 */
package mm.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import mm.host.Start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private LauncherActivity answerStoragePermission(int grant) {
        Start.online();
        ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        if (grant == PackageManager.PERMISSION_GRANTED) {
            // Only a grant is registered with the shadow application, so the permission state the
            // launcher can query matches the answer passed to onRequestPermissionsResult.
            shadowOf(Start.app()).grantPermissions(asked.requestedPermissions);
        }
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {grant});
        // Idling runs whatever the callback posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void firstRunWithoutSerialOpensTheFirstActionChooser() {
        LauncherActivity launcher = answerStoragePermission(PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult next = Start.next(launcher);
        assertEquals(FirstActionChooserActivity.class.getName(), next.intent.getComponent().getClassName());
        // The chooser must be started with exactly these actions and request code 1.
        assertArrayEquals(new int[] {1, 2}, next.intent.getIntArrayExtra("actions"));
        assertEquals(1, next.requestCode);
    }

    @Test
    public void refusedStoragePermissionFinishesTheLauncher() {
        LauncherActivity launcher = answerStoragePermission(PackageManager.PERMISSION_DENIED);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void chooserCancelledFinishesTheLauncher() {
        LauncherActivity launcher = answerStoragePermission(PackageManager.PERMISSION_GRANTED);
        // A RESULT_CANCELED reply to the chooser's request ends the launcher.
        shadowOf(launcher).receiveResult(Start.next(launcher).intent, android.app.Activity.RESULT_CANCELED, new Intent());
        assertTrue(launcher.isFinishing());
    }
}
