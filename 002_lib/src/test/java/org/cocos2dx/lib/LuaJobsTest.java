package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.AndroidKeyStoreStub;
import stubs.GameGateway;
import stubs.StubHttps;
import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LuaJobsTest {
    private static UpdateServer updates;
    private static GameGateway gateway;
    private Activity activity;

    @BeforeClass public static void servers() throws Exception {
        updates = new UpdateServer(Files.createTempDirectory("updates").toFile());
        gateway = new GameGateway();
    }

    @AfterClass public static void stop() throws Exception {
        updates.close();
        gateway.close();
    }

    @Before public void start() throws Exception {
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[] {new Signature(StubHttps.certificate().getEncoded())};
        info.versionCode = 968;
        if (java.security.Security.getProvider("AndroidKeyStore") == null)
            java.security.Security.addProvider(new AndroidKeyStoreStub());
    }

    private static String await(Supplier<String> poll) throws Exception {
        String value = poll.get();
        for (int i = 0; i < 400 && (value.startsWith("waiting") || value.matches("(checking|downloading|verifying|installing|apkdownloading|apkverifying)\\|.*")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            value = poll.get();
        }
        return value;
    }

    @Test public void apkUpdateDownloadsVerifiesAsksForInstallPermissionThenInstalls() throws Exception {
        byte[] apk = "signed client 975".getBytes(StandardCharsets.UTF_8);
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.versionCode = 975;
        archive.signatures = new Signature[] {new Signature(StubHttps.certificate().getEncoded())};
        // The device's package parser: the archive the download writes is this build.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(
                new File(activity.getFilesDir(), "apk-updates/client-975.apk.part").getAbsolutePath(), archive);
        updates.publishApk(activity.getPackageName(), 970, 975, apk);
        Cocos2dxLuaJavaBridge.checkTrustedUpdate();
        assertEquals("apkavailable|975|" + apk.length, await(Cocos2dxLuaJavaBridge::getTrustedUpdateState));
        Cocos2dxLuaJavaBridge.startApkUpdate();
        assertEquals("apkpermission|0|0", await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            String state = Cocos2dxLuaJavaBridge.getTrustedUpdateState();
            return state.startsWith("apkinstall") ? "waiting" : state;
        }));
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(new File(activity.getFilesDir(), "apk-updates/client-975.apk").isFile());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        Cocos2dxLuaJavaBridge.installApkUpdate();
        assertEquals("apkinstall|0|0", await(Cocos2dxLuaJavaBridge::getTrustedUpdateState));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().startsWith("content://org.cocos2dx.lib.jyFileProvider/"));
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertEquals("signed client 975", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test public void trustedPatchUpdateRefusesTamperingThenInstallsTheSignedRevision() throws Exception {
        Map<String, byte[]> files = new TreeMap<>();
        files.put("scripts/app/main.lua", "print('patched')".getBytes(StandardCharsets.UTF_8));
        files.put("res/ui/a.png", new byte[] {1, 2, 3});
        updates.publishApk(activity.getPackageName(), 900, 968, null);
        updates.publishPatch(2026122401L, 968, files);
        updates.replace("manifest.properties", "revision=2026122402\napkBuild=968\nfiles=0\n".getBytes(StandardCharsets.UTF_8));
        Cocos2dxLuaJavaBridge.checkTrustedUpdate();
        assertEquals("error|integrity|0", await(Cocos2dxLuaJavaBridge::getTrustedUpdateState));
        assertEquals("", Cocos2dxLuaJavaBridge.getVerifiedPatchRoot());

        updates.publishPatch(2026122401L, 968, files);
        Cocos2dxLuaJavaBridge.checkTrustedUpdate();
        assertEquals("available|2026122401|19", await(Cocos2dxLuaJavaBridge::getTrustedUpdateState));
        Cocos2dxLuaJavaBridge.startTrustedUpdate();
        assertEquals("ready|0|0", await(Cocos2dxLuaJavaBridge::getTrustedUpdateState));
        String root = Cocos2dxLuaJavaBridge.getVerifiedPatchRoot();
        assertTrue(root, root.endsWith("/trusted-updates-v1/2026122401/"));
        assertEquals("print('patched')", Files.readString(new File(root, "scripts/app/main.lua").toPath()));
    }

    @Test public void realmRequestsReachTheGatewayAndResultsAreReadOnce() throws Exception {
        String body = Base64.encodeToString("{\"realm\":1}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        int posted = Cocos2dxLuaJavaBridge.startRealmRequest("visible", "POST", body);
        assertEquals("ready|200|" + body, await(() -> Cocos2dxLuaJavaBridge.getRealmRequestResult(posted)));
        assertEquals("error|0|expired", Cocos2dxLuaJavaBridge.getRealmRequestResult(posted));
        int servers = Cocos2dxLuaJavaBridge.startRealmRequest("servers", "GET", "");
        assertTrue(await(() -> Cocos2dxLuaJavaBridge.getRealmRequestResult(servers)).startsWith("ready|200|"));
        assertEquals(-1, Cocos2dxLuaJavaBridge.startRealmRequest("admin", "GET", ""));
        assertEquals(-1, Cocos2dxLuaJavaBridge.startRealmRequest("servers", "PUT", ""));
    }

    @Test public void trialTransportRelaysTheUpgradedGameStream() throws Exception {
        try (Socket game = new Socket("127.0.0.1", TrialTransport.open())) {
            game.setSoTimeout(10_000);
            OutputStream out = game.getOutputStream();
            out.write("hello".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = game.getInputStream();
            assertEquals("hello", new String(in.readNBytes(5), StandardCharsets.US_ASCII));
        }
    }

    @Test public void commanderVaultStoresReadsAndRemovesSecrets() {
        assertTrue(CommanderVault.available());
        assertEquals("ok", CommanderVault.store("token", "s3cret"));
        assertEquals("s3cret", CommanderVault.read("token"));
        String envelope = activity.getSharedPreferences("tianqi.commander.v1", 0).getString("token", "");
        activity.getSharedPreferences("tianqi.commander.v1", 0).edit().putString("other", envelope).commit();
        assertEquals("", CommanderVault.read("other"));
        assertEquals("ok", CommanderVault.remove("token"));
        assertEquals("", CommanderVault.read("token"));
    }

    @Test public void groupChatImagesPickUploadDownloadAndForget() throws Exception {
        File photo = new File(activity.getCacheDir(), "camera.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (OutputStream out = Files.newOutputStream(photo.toPath())) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        int picked = GroupChatImages.pick();
        assertEquals(0, GroupChatImages.pick());
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String chosen = await(() -> GroupChatImages.result(picked));
        assertTrue(chosen, chosen.startsWith("ok|"));
        String token = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG";
        String address = "https://gateway.example:20824/spark/game-chat/v1/media";
        int upload = GroupChatImages.transfer(address, token, chosen.substring(3));
        assertEquals("ok", await(() -> GroupChatImages.result(upload)));
        int download = GroupChatImages.transfer(address, token, "");
        String fetched = await(() -> GroupChatImages.result(download));
        assertTrue(fetched, fetched.startsWith("ok|"));
        File copy = new File(fetched.substring(3));
        assertEquals(new File(chosen.substring(3)).length(), copy.length());
        GroupChatImages.discard(copy.getPath());
        assertTrue(!copy.exists());
        int refused = GroupChatImages.transfer("https://gateway.example:20824/other", token, "");
        assertEquals("error", await(() -> GroupChatImages.result(refused)));
        int cancelled = GroupChatImages.pick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", GroupChatImages.result(cancelled));
        GroupChatImages.forget(cancelled);
        assertEquals("error", GroupChatImages.result(cancelled));
    }

    @Test public void chatScreenProtectionHoldsTheSecureFlagWhileLeased() {
        int first = ChatScreenProtection.acquire();
        int second = ChatScreenProtection.acquire();
        assertNotEquals(0, first);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, ChatScreenProtection.status(first));
        ChatScreenProtection.release(first);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ChatScreenProtection.release(second);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(-1, ChatScreenProtection.status(second));
    }
}
