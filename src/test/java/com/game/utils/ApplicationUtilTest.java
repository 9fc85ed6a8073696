/*
 * Robolectric tests for ApplicationUtil's static helpers, launching AppActivity so init runs with
 * a chosen ANDROID_ID. They check that the device id is the MD5 of ANDROID_ID plus package name,
 * with a pseudo id fallback. They also check the build and manifest values, clipboard reading,
 * orientation switching, recursive file deletion and the empty advertising id.
 */
package com.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.cocos.game.AppActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUtilTest {
    /**
     * Writes ANDROID_ID and clears the shared SDKManager before launching, so a fresh
     * ApplicationUtil init sees this id and no earlier SDKs linger.
     */
    private AppActivity launch(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        SDKManager.shared().clear();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        // BigInteger(1, ...) reads the digest as positive and %032x left-pads with zeros, so a
        // digest starting with byte 0x0a still gives 32 hex digits beginning 0a.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void identityComesFromManifestAndAndroidId() throws Exception {
        launch("0123456789abcdef");
        assertEquals("com.cocos.game", ApplicationUtil.getPackage());
        // With ANDROID_ID 0123456789abcdef the device id is the md5 of
        // 0123456789abcdefcom.cocos.game, id and package joined with no separator.
        assertEquals(md5("0123456789abcdefcom.cocos.game"), ApplicationUtil.getDeviceId());
        assertEquals("4.0.0", ApplicationUtil.getAppVersion());
        assertEquals("Game", ApplicationUtil.getAppName());
        assertEquals(1, ApplicationUtil.getCoreVersion());
    }

    @Test
    public void missingOrRejectedAndroidIdFallsBackToPseudoId() throws Exception {
        // Computed before any launch; getPseudoID is static and the test expects it to stay the
        // same across launches.
        String pseudo = md5(ApplicationUtil.getPseudoID() + "com.cocos.game");
        // This ANDROID_ID value and a missing one both fall back to the pseudo id, while a normal
        // one does not.
        launch("9774d56d682e549c");
        assertEquals(pseudo, ApplicationUtil.getDeviceId());
        launch(null);
        assertEquals(pseudo, ApplicationUtil.getDeviceId());
        launch("0123456789abcdef");
        assertNotEquals(pseudo, ApplicationUtil.getDeviceId());
        assertTrue(ApplicationUtil.getDeviceId().matches("[0-9a-f]{32}"));
    }

    @Test
    public void buildValuesAndBuglyId() {
        launch("0123456789abcdef");
        assertEquals("1000", ApplicationUtil.getChanel());
        assertTrue(ApplicationUtil.getObfuscation());
        assertEquals("bugly-app-id", ApplicationUtil.getBuglyID());
    }

    @Test
    public void clipboardTextIsFirstClipOrEmpty() {
        AppActivity activity = launch("0123456789abcdef");
        // An empty clipboard gives an empty string, not null.
        assertEquals("", ApplicationUtil.getClipboardText());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "CODE42"));
        assertEquals("CODE42", ApplicationUtil.getClipboardText());
    }

    @Test
    public void setOrientationPortraitOnlyForV() {
        AppActivity activity = launch("0123456789abcdef");
        // V requests sensor portrait; H is expected to switch back to sensor landscape.
        ApplicationUtil.setOrientation("V");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        ApplicationUtil.setOrientation("H");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void deleteRemovesFilesAndNestedFolders() throws Exception {
        File root = Files.createTempDirectory("game").toFile();
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "save.dat").createNewFile());
        File single = new File(root, "single.txt");
        assertTrue(single.createNewFile());

        assertTrue(ApplicationUtil.deleteFile(single.getPath()));
        assertFalse(single.exists());
        // DeleteFolder removes root together with a/b and save.dat; once root is gone, all three
        // helpers report false for its path.
        assertTrue(ApplicationUtil.DeleteFolder(root.getPath()));
        assertFalse(root.exists());
        assertFalse(ApplicationUtil.DeleteFolder(root.getPath()));
        assertFalse(ApplicationUtil.deleteFile(root.getPath()));
        assertFalse(ApplicationUtil.deleteDirectory(root.getPath()));
    }

    @Test
    public void advertisingIdIsEmptyWithoutPlayServices() {
        launch("0123456789abcdef");
        assertEquals("", ApplicationUtil.getGPS_ADID());
    }
}
