/*
 * Robolectric tests that drive the demo game activity, and a host that launches the plug-in,
 * through the SDK's dialogs against one SdkServer shared by every test in the class. Each test
 * starts the game, usually registers a fresh account with enterGame, then taps and types into
 * dialogs found by class name and view id. Helpers wait for results by pumping the main looper and
 * checking a condition, reading log lines, toasts, shown dialogs or the server's recorded state.
 * Server flags changed by one test are restored in finally blocks, and a static counter keeps
 * account names and phone numbers unique.
 */
package com.dorvenor.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.EditText;



import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.dorvenor.bridge.LaunchParameter;
import com.dorvenor.bridge.SDKInterface;
import com.dorvenor.plugin.api.DorveNorPlugin;
import com.dorvenor.plugin.simo.wan91.lib.constant.GameSDKConstant;
import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;
import com.dorvenor.plugin.simo.windows.H5GameJsInterface;
import com.dorvenor.plugin.simo.windows.Splash91WanActivity;

import stubs.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class DemoJobsTest {
    /**
     * One server for the whole class, so accounts, roles and inbox entries from earlier tests are
     * still there in later ones.
     */
    private static SdkServer server;

    @BeforeClass public static void servers() throws Exception {
        server = new SdkServer();
    }

    @AfterClass public static void stop() throws Exception {
        server.close();
    }

    /** Each test is a fresh start of the app: the SDK's process-wide login flags begin cleared. */
    @Before public void freshProcess() {
        // The flags are static and survive between tests in the same JVM, so a login left over
        // from an earlier test would otherwise change which dialog appears.
        GameSDKConstant.isLogining = false;
        GameSDKConstant.isLogin = false;
    }

    static void await(BooleanSupplier done) throws Exception {
        // Up to 400 rounds of 25 ms, about ten seconds of real time. Each round lets background
        // work progress and then runs whatever it posted to the main thread.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more here. On failure, the message lists the shown dialogs
        // and the latest toast text.
        assertTrue(ShadowDialog.getShownDialogs() + " " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    static Dialog awaitDialog(String name) throws Exception {
        // Matched by simple class name and showing state, so a dismissed dialog of the same class
        // is skipped.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.getClass().getSimpleName().equals(name)));
        // When several of that class are showing, the first in shown order is returned.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.getClass().getSimpleName().equals(name)).findFirst().get();
    }

    /** The shown view with this id: the dialogs' pages reuse ids. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(Dialog dialog, int id) {
        // Runs pending main-thread work first, so views added by posted tasks are already in the
        // tree.
        shadowOf(Looper.getMainLooper()).idle();
        // A breadth-first search from the decor view, so the shallowest shown match wins.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(dialog.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.poll();
            // isShown requires every ancestor to be visible, which skips hidden pages that reuse
            // the same id.
            if (view.getId() == id && view.isShown()) return (T) view;
            if (view instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) views.add(((android.view.ViewGroup) view).getChildAt(i));
        }
        // Fails the test instead of returning null, so a missing control is reported at the step
        // that needed it.
        throw new AssertionError("no shown view " + id);
    }

    /** A tap a second after the last: a control with the id just tapped takes no second tap sooner. */
    static void tapLater(View view) throws InterruptedException {
        Thread.sleep(1000);
        // performClick runs on the calling thread, so the listener has finished before this
        // returns.
        view.performClick();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) find(dialog, id)).setText(text);
    }

    static boolean logged(String text) {
        // True once any captured log line contains the text.
        return count(text) > 0;
    }

    static long count(String text) {
        // Counts every captured log entry containing the text, so a message logged twice counts 2.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.contains(text)).count();
    }

    /** The system web view inside the X5 web view with this id. */
    static WebView web(Dialog dialog, int id) {
        // The first child of the container with this id is taken to be the web view.
        return (WebView) ((ViewGroup) dialog.findViewById(id)).getChildAt(0);
    }

    static MainGameActivity start() throws Exception {
        // Sends SDK log lines to standard output as well as the captured list.
        ShadowLog.stream = System.out;
        // setup() runs the activity through create, start and resume, which makes the SDK show its
        // first dialog.
        MainGameActivity activity = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        awaitDialog("GameLoginDialog");
        return activity;
    }

    /**
     * Static, so it keeps growing across every test in the class; it numbers accounts and phone
     * numbers.
     */
    private static int players;

    /** From the login dialog: registers a new account and enters the game; returns the account. */
    static String enterGame() throws Exception {
        // Waits for the login success line the game logs with the user id.
        return enterGame(() -> logged("sdk登录成功, uid："));
    }

    static String enterGame(BooleanSupplier gameHasUser) throws Exception {
        String account = register();
        // Registration leads to the account choice dialog, and entering the game from there
        // completes the login.
        find(awaitDialog("AccountChooseDialog"), R.id.jy_btn_goto_game).performClick();
        await(gameHasUser);
        return account;
    }

    /** From the login dialog: registers a new account, up to the small-account choice. */
    static String register() throws Exception {
        // The first call gives "player10", the next "player11", so each test registers an unused
        // name on the shared server.
        String account = "player" + (10 + players++);
        Dialog login = awaitDialog("GameLoginDialog");
        // Switches the login dialog to its password page, which holds the register link.
        find(login, R.id.wan91_pwd_login).performClick();
        find(login, R.id.tv_wan91_login_register).performClick();
        Dialog register = awaitDialog("RegisterAccountDialog");
        type(register, R.id.jy_register_account, account);
        type(register, R.id.jy_register_pwd1, "secret01");
        type(register, R.id.jy_register_pwd2, "secret01");
        ((CheckBox) find(register, R.id.cb_jy_agree_agreement)).setChecked(true);
        // Does not wait for the reply; callers wait for the next dialog instead.
        find(register, R.id.btn_platform_register).performClick();
        return account;
    }

    @Test public void initShowsLoginThenRegisterAndEnterGameGiveTheGameAUserIdAndReportTheRole() throws Exception {
        start();
        String account = enterGame();
        // Passes once the server's recorded roles include one with id 651324.
        await(() -> server.roles.stream().anyMatch(role -> "651324".equals(role.get("role_id"))));
    }

    @Test public void logoutCallsBackTheGameThenAWrongPasswordShowsTheServersMessage() throws Exception {
        MainGameActivity activity = start();
        String account = enterGame();
        activity.findViewById(R.id.btn_logout).performClick();
        // Waits for the game's logout callback log line, which carries the code and message.
        await(() -> logged("1, sdk注销回调：注销成功"));
        Dialog login = awaitDialog("GameLoginDialog");
        find(login, R.id.wan91_pwd_login).performClick();
        type(login, R.id.edt_jy_platform_login_account, account);
        type(login, R.id.edt_jy_platform_login_pwd, "wrong-pass");
        ((CheckBox) find(login, R.id.cb_jy_agree_agreement)).setChecked(true);
        find(login, R.id.btn_platform_login).performClick();
        // The toast shows the text of the server's refusal.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test public void alipayEndsUnpaidAndABalancePayReachesTheGame() throws Exception {
        MainGameActivity activity = start();
        String account = enterGame();
        activity.findViewById(R.id.btn_pay).performClick();
        Dialog pay = awaitDialog("JYPayDialog");
        // Without the payment app installed, this choice leads to a QR code dialog.
        find(pay, R.id.jy_pay_alipay).performClick();
        find(pay, R.id.jy_btn_pay).performClick();
        Dialog qr = awaitDialog("PayQrCodeDialog");
        // The QR image must actually be drawn.
        assertTrue(((ImageView) find(qr, R.id.jy_iv_pay_QrCode)).getDrawable() != null);
        find(qr, R.id.jy_btn_tv_back).performClick();

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Once the package is installed, the same button takes the app route instead of the QR
        // code.
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        // The pay button was tapped less than a second ago, so the tap must wait.
        tapLater(find(pay, R.id.jy_btn_pay));
        // String.valueOf turns a missing toast into "null", so the check does not throw before any
        // toast has appeared.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付宝支付失败"));

        // Gives the account a balance of 100 before paying from it.
        server.credit(account, 100);
        find(pay, R.id.jy_pay_9bi).performClick();
        find(pay, R.id.jy_btn_pay).performClick();
        // The confirm button in the second dialog has the same id as the one just tapped, so this
        // tap waits a second too.
        tapLater(find(awaitDialog("Pay91WanDialog"), R.id.jy_btn_pay));
        // Waits for the game's success log line.
        await(() -> logged("支付成功"));
    }

    @Test public void bindPhoneThenAForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        MainGameActivity activity = start();
        String account = enterGame();
        // Uses the counter already raised by register. With players at 1, the phone is
        // "13800000001".
        String phone = String.format("1380000%04d", players);
        // After registration, the bind phone dialog appears on its own.
        Dialog bind = awaitDialog("BindPhoneDialog");
        type(bind, R.id.jy_et_bind_phone, phone);
        find(bind, R.id.tv_jy_verify_code).performClick();
        // Waits until the server has recorded a code for this phone. The code is then read from
        // the server and typed in.
        await(() -> server.inbox.containsKey(phone));
        type(bind, R.id.jy_et_verify_code, server.inbox.get(phone));
        find(bind, R.id.jy_tv_bind_phone).performClick();
        await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));

        // The dialogs are then cleared, and the login dialog is used again for the forgotten
        // password path.
        activity.findViewById(R.id.btn_logout).performClick();
        Dialog login = awaitDialog("GameLoginDialog");
        find(login, R.id.wan91_pwd_login).performClick();
        find(login, R.id.tv_wan91_login_forget).performClick();
        Dialog forget = awaitDialog("PwdForgetDialog");
        type(forget, R.id.jy_forget_account, account);
        type(forget, R.id.jy_forget_phone, phone);
        find(forget, R.id.tv_jy_verify_code).performClick();
        await(() -> server.inbox.containsKey(phone));
        // Reads the new code the server recorded for this phone.
        type(forget, R.id.jy_forget_verify_code, server.inbox.get(phone));
        find(forget, R.id.jy_btn_next).performClick();
        Dialog reset = awaitDialog("ResetPwdDialog");
        type(reset, R.id.et_jy_reset_pwd_first, "newpass01");
        type(reset, R.id.et_jy_reset_pwd_second, "newpass01");
        find(reset, R.id.jy_btn_confirm).performClick();
        // Waits for the reset dialog to close before using the login dialog underneath it.
        await(() -> !reset.isShowing());

        type(login, R.id.edt_jy_platform_login_account, account);
        type(login, R.id.edt_jy_platform_login_pwd, "newpass01");
        ((CheckBox) find(login, R.id.cb_jy_agree_agreement)).setChecked(true);
        // The account must now log in with the new password.
        find(login, R.id.btn_platform_login).performClick();
        find(awaitDialog("AccountChooseDialog"), R.id.jy_btn_goto_game).performClick();
        // Two success lines in total: one from the first login, one from this one.
        await(() -> count("sdk登录成功") == 2);
    }

    @Test public void certificateDialogShowsTheServersRefusalThenVerifies() throws Exception {
        // The shared server's real-name flag is turned on only for this test and restored in
        // finally.
        server.realNameRequired = true;
        try {
            start();
            enterGame();
            Dialog certificate = awaitDialog("CertificateDialog");
            type(certificate, R.id.et_name, "张三");
            type(certificate, R.id.et_id_card, "123");
            find(certificate, R.id.btn_platform_realname).performClick();
            // The toast shows the server's refusal of the short id number.
            await(() -> "身份证号格式错误".equals(ShadowToast.getTextOfLatestToast()));
            type(certificate, R.id.et_id_card, "11010519491231002X");
            // The same button was just tapped, so the retry waits a second.
            tapLater(find(certificate, R.id.btn_platform_realname));
            await(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.realNameRequired = false;
        }
    }

    @Test public void backOpensTheExitDialogAndCancelTellsTheGame() throws Exception {
        MainGameActivity activity = start();
        activity.onBackPressed();
        View cancel = find(awaitDialog("DorveNorExitDialog"), R.id.cancel);
        // Of this delayed tap and the immediate one after it, only one may count.
        tapLater(cancel);
        // The second tap comes less than a second after the first, so it must be ignored.
        cancel.performClick();
        await(() -> logged("取消退出"));
        // Exactly one cancel log line proves the second tap was dropped.
        assertEquals(1, count("取消退出"));
    }

    /**
     * Stands in for the host's event channel.
     */
    static class HostEvents extends Observable {
        void post(String json) {
            // java.util.Observable delivers nothing unless setChanged is called before
            // notifyObservers.
            setChanged();
            notifyObservers(json);
        }
    }

    @Test public void aHostLaunchesThePluginAndDrivesItWithEvents() throws Exception {
        ShadowLog.stream = System.out;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HostEvents events = new HostEvents();
        List<String> results = new CopyOnWriteArrayList<>();
        // Records each plug-in callback as a short string, so the test can wait for a result in
        // the list.
        SDKInterface sdk = new SDKInterface() {
            @Override public void initSuccess() { results.add("init"); }
            @Override public void initFail() { results.add("initFail"); }
            // Also records the timestamp sent with the login, so it can be checked against the
            // clock.
            @Override public void loginResult(int code, String msg, Bundle data) { results.add("login " + code + " " + data.getString("plugin_userId")); results.add("stamp " + data.getString("plugin_timeStamp")); }
            @Override public void logoutResult(int code, String msg) { results.add("logout " + code); }
            @Override public void exitResult(int code) { results.add("exit " + code); }
            @Override public void payResult(int code, String msg, Bundle data) { results.add("pay " + code); }
        };
        // The host places the plug-in's resources where ResHelper reads them.
        java.io.File res = new java.io.File(host.getFilesDir(), "sdk/res");
        res.getParentFile().mkdirs();
        // Copies the resource package over any earlier copy, so reruns do not fail.
        java.nio.file.Files.copy(java.nio.file.Paths.get("target/dorvenor-res.apk"), res.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Launching must return a non-null result; the plug-in then reports init through the
        // callback.
        assertTrue(DorveNorPlugin.launch(new LaunchParameter(host, host.getClassLoader(), events, sdk, true)) != null);
        await(() -> results.contains("init"));
        events.post("{\"eventName\":\"Login91wan\"}");
        // Login counts as done once a result with code 1 and a numeric user id arrives.
        String account = enterGame(() -> results.stream().anyMatch(r -> r.matches("login 1 \\d+")));
        // The login timestamp is in seconds and must be within 60 seconds of now.
        assertTrue(results.stream().anyMatch(r -> r.matches("stamp \\d+") && Math.abs(Long.parseLong(r.substring(6)) - System.currentTimeMillis() / 1000) < 60));
        // An unknown event is posted here, and the events after it must still be handled.
        events.post("{\"eventName\":\"Unknown91wan\"}");
        events.post("{\"eventName\":\"GameAccount91wan\",\"data\":{\"role_id\":\"777\",\"role_name\":\"host\",\"server_id\":\"9\",\"server_name\":\"s9\",\"role_level\":\"1\"}}");
        events.post("{\"eventName\":\"Pay91wan\",\"data\":{\"cpOrderId\":\"c1\",\"money\":\"5\",\"productId\":\"p1\",\"productName\":\"gem\"}}");
        Dialog pay = awaitDialog("JYPayDialog");
        // Credits exactly the 5 the pay event asks for, so the balance payment can go through.
        server.credit(account, 5);
        find(pay, R.id.jy_pay_9bi).performClick();
        find(pay, R.id.jy_btn_pay).performClick();
        tapLater(find(awaitDialog("Pay91WanDialog"), R.id.jy_btn_pay));
        await(() -> results.contains("pay 1"));
        events.post("{\"eventName\":\"Exit91wan\"}");
        find(awaitDialog("DorveNorExitDialog"), R.id.cancel).performClick();
        // Cancelling the exit dialog reports exit code -1 to the host.
        await(() -> results.contains("exit -1"));
        events.post("{\"eventName\":\"RoleCreate91wan\",\"data\":{\"role_id\":\"777\",\"role_name\":\"host\",\"server_id\":\"9\"}}");
        // Role creation is shown by the server recording role 777.
        await(() -> server.roles.stream().anyMatch(role -> "777".equals(role.get("role_id"))));
        events.post("{\"eventName\":\"Logout91wan\"}");
        await(() -> results.contains("logout 1"));
    }

    @Test public void aNewerSdkDownloadsFromTheServerAndTheInstallIntentServesIt() throws Exception {
        byte[] apk = "sdk build 2".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // The server publishes version 1 before the game starts.
        server.publishSdk(1, apk);
        MainGameActivity activity = start();
        // Version 2 is published with no file, so the first download fails.
        server.publishSdk(2, null);
        // Lets the download write to external storage.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This button triggers the update check, which finds version 2 and shows the dialog.
        activity.findViewById(R.id.btn_test).performClick();
        Dialog update = awaitDialog("SDKUpdateDialog");
        find(update, R.id.jy_btn_update_ok).performClick();
        // Waits until the download fails and the retry text appears.
        await(() -> "下载失败，点击重试".equals(((android.widget.TextView) update.findViewById(R.id.iy_tv_re_download)).getText().toString()));
        // Now that a file is published, the retry can succeed.
        server.publishSdk(2, apk);
        tapLater(find(update, R.id.jy_btn_update_ok));
        org.robolectric.shadows.ShadowApplication app = shadowOf(activity.getApplication());
        await(() -> {
            android.content.Intent next = app.peekNextStartedActivity();
            // Pops any started intent that is not a view intent, so the next peek can reach the
            // install intent behind it.
            if (next != null && !android.content.Intent.ACTION_VIEW.equals(next.getAction())) app.getNextStartedActivity();
            return next != null && android.content.Intent.ACTION_VIEW.equals(next.getAction());
        });
        android.content.Intent install = app.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's uri comes from the demo app's FileProvider authority.
        assertEquals("com.dorvenor.demo.jyFileProvider", install.getData().getAuthority());
        // Reading the uri back must give exactly the bytes published as version 2.
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertEquals("sdk build 2", new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    @Test public void theFloatPageOpensOnItsUrlSwitchesToASmallAccountAndReportsAnInvalidToken() throws Exception {
        MainGameActivity activity = start();
        enterGame();
        // Pulls the numeric user id out of the first login success line.
        String uid = ShadowLog.getLogs().stream().filter(log -> log.msg.contains("sdk登录成功, uid："))
                .findFirst().get().msg.replaceAll(".*uid：(\\d+),.*", "$1");
        activity.findViewById(R.id.wan91_float_icon).performClick();
        // The float page is taken to be the most recently created dialog.
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = web(page, R.id.wb_wan91_float);
        assertEquals("https://api.gamesdk.example/h5/float", shadowOf(web).getLastLoadedUrl());
        H5GameJsInterface js = (H5GameJsInterface) shadowOf(web).getJavascriptInterface(H5GameJsInterface.INTERFACE_NAME);
        // A type 3 call whose msg is JSON with the current user id switches to that small account.
        js.jsCallAndroid("{\"type\":3,\"msg\":\"{\\\"id\\\":" + uid + ",\\\"nickname\\\":\\\"first\\\"}\"}");
        await(() -> logged("sdk注销回调：切换小号"));
        assertTrue(!page.isShowing());
        // The switch logs the same uid in again, so its success line appears twice.
        await(() -> count("sdk登录成功, uid：" + uid) == 2);

        activity.findViewById(R.id.wan91_float_icon).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        WebView web2 = web(again, R.id.wb_wan91_float);
        ((H5GameJsInterface) shadowOf(web2).getJavascriptInterface(H5GameJsInterface.INTERFACE_NAME)).jsCallAndroid("{\"type\":10}");
        // The game must log the token logout, and the page must close.
        await(() -> logged("sdk注销回调：token失效") && !again.isShowing());
    }

    @Test public void aSmallAccountAddedInTheChooseDialogJoinsTheList() throws Exception {
        start();
        register();
        Dialog choose = awaitDialog("AccountChooseDialog");
        // Opens the add account dialog over the choice dialog, which stays open.
        find(choose, R.id.jy_btn_tv_add_account).performClick();
        Dialog add = awaitDialog("AddAccountDialog");
        type(add, R.id.jy_edt_account_name, "second");
        find(add, R.id.jy_tv_add_account).performClick();
        ListView list = find(choose, R.id.rv_account_list);
        // The list then holds the first account and the new one.
        await(() -> list.getAdapter().getCount() == 2);
    }

    @Test public void aPhoneAndItsSmsCodeLogIn() throws Exception {
        start();
        Dialog login = awaitDialog("GameLoginDialog");
        // Uses and raises the shared counter. With players at 3, the phone is "13900000003".
        String phone = String.format("1390000%04d", players++);
        type(login, R.id.edt_jy_login_phone, phone);
        ((CheckBox) find(login, R.id.cb_jy_agree_agreement)).setChecked(true);
        // Asks for an SMS code; the server then records it under this phone.
        find(login, R.id.tv_jy_verify_code).performClick();
        await(() -> server.inbox.containsKey(phone));
        type(login, R.id.edt_jy_login_verify, server.inbox.get(phone));
        find(login, R.id.btn_platform_login).performClick();
        find(awaitDialog("AccountChooseDialog"), R.id.jy_btn_goto_game).performClick();
        await(() -> logged("sdk登录成功, uid："));
    }

    @Test public void theNextStartLogsTheSavedAccountInAutomatically() throws Exception {
        start();
        String account = enterGame();
        // Clears the login flags as a new process would. The saved settings stay, so the next
        // start offers auto login.
        freshProcess();
        Robolectric.buildActivity(MainGameActivity.class).setup();
        // Tapping switch here cancels the automatic login.
        find(awaitDialog("AutoLoginDialog"), R.id.jy_auto_switch_tv).performClick();
        // Advances the looper clock past the auto login delay, then leaves real time for any
        // request that might still go out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // No log line may name the login path, so the cancelled auto login sent no request to it.
        assertEquals(0, count("/api/user/login"));

        freshProcess();
        Robolectric.buildActivity(MainGameActivity.class).setup();
        Dialog auto = awaitDialog("AutoLoginDialog");
        // The dialog greets the saved account by name.
        assertEquals(account + "，欢迎回来", ((android.widget.TextView) find(auto, R.id.jy_auto_account_tv)).getText().toString());
        // Letting the delay pass without a tap continues to the account choice dialog.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        tapLater(find(awaitDialog("AccountChooseDialog"), R.id.jy_btn_goto_game));
        // The registration login and this automatic one make two success lines.
        await(() -> count("sdk登录成功") == 2);
    }

    @Test public void theSplashHandsOnToTheGamesMainActivity() throws Exception {
        // The splash needs the game's main activity class set before it starts.
        DorveNorSDK.getInstance().setCPMainActivity(MainGameActivity.class);
        Splash91WanActivity splash = Robolectric.buildActivity(Splash91WanActivity.class).setup().get();
        // Within two seconds of looper time, the splash starts the game and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(MainGameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test public void aWechatPayOpensItsPageAndAnUnpaidOrderClosesItOnReturn() throws Exception {
        MainGameActivity activity = start();
        enterGame();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With the package installed, this pay choice opens its web page.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        activity.findViewById(R.id.btn_pay).performClick();
        Dialog pay = awaitDialog("JYPayDialog");
        find(pay, R.id.jy_pay_wechat).performClick();
        find(pay, R.id.jy_btn_pay).performClick();
        Dialog dialog = awaitDialog("Pay91WanWebViewDialog");
        WebView page = find(dialog, R.id.jy_pay_wv);
        // The page URL ends with pay_way=2 for this choice.
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("pay_way=2"));
        // Calling onResume acts as the return from the payment app. The order is unpaid, so a
        // failure toast appears and the dialog closes.
        DorveNorSDK.getInstance().onResume();
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()) && !dialog.isShowing());
    }

    @Test public void theLoginPrivacyLinkAndTheNoticeAfterLoginShowTheirPages() throws Exception {
        // The shared server's notice flag is turned on only here and restored in finally.
        server.noticeOn = true;
        try {
            MainGameActivity activity = start();
            // The app's flags are saved here to be compared after the notice shows.
            int flags = activity.getApplicationInfo().flags;
            Dialog login = awaitDialog("GameLoginDialog");
            find(login, R.id.tv_jy_privacy).performClick();
            Dialog privacy = awaitDialog("PravacyDialog");
            WebView privacyPage = web(privacy, R.id.wb_jy_privacy);
            assertEquals("https://api.gamesdk.example/h5/privacy", shadowOf(privacyPage).getLastLoadedUrl());
            // The privacy dialog is closed before registering, so it does not cover the login
            // dialog.
            privacy.dismiss();

            enterGame();
            // Skips the bind phone step so the notice can show.
            find(awaitDialog("BindPhoneDialog"), R.id.jy_tv_cancel).performClick();
            Dialog notice = awaitDialog("NoticeWebDialog");
            WebView page = web(notice, R.id.jy_web_notice);
            assertEquals("https://api.gamesdk.example/h5/notice", shadowOf(page).getLastLoadedUrl());
            // Showing the notice must leave the app's flags as they were.
            assertEquals(flags, activity.getApplicationInfo().flags);
            // A link to another host opens an outside activity with that URL, and the notice page
            // stays where it was.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/");
            assertEquals("https://elsewhere.example/", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
            assertEquals("https://api.gamesdk.example/h5/notice", shadowOf(page).getLastLoadedUrl());
            // A link on the SDK's own host is loaded in the same page.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://api.gamesdk.example/h5/next");
            assertEquals("https://api.gamesdk.example/h5/next", shadowOf(page).getLastLoadedUrl());
            ((H5GameJsInterface) shadowOf(page).getJavascriptInterface(H5GameJsInterface.INTERFACE_NAME)).jsCallAndroid("{\"type\":12}");
            await(() -> !notice.isShowing());
        } finally {
            server.noticeOn = false;
        }
    }
}
