package com.dorvenor.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorvenor.plugin.R;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class DemoJobsTest {
    private static SdkServer server;

    @BeforeClass public static void servers() throws Exception {
        server = new SdkServer();
    }

    @AfterClass public static void stop() throws Exception {
        server.close();
    }

    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(ShadowDialog.getShownDialogs()), done.getAsBoolean());
    }

    static Dialog awaitDialog(String name) throws Exception {
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.getClass().getSimpleName().equals(name)));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.getClass().getSimpleName().equals(name)).findFirst().get();
    }

    /** The shown view with this id: the dialogs' pages reuse ids. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(Dialog dialog, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(dialog.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view.getId() == id && view.isShown()) return (T) view;
            if (view instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) views.add(((android.view.ViewGroup) view).getChildAt(i));
        }
        throw new AssertionError("no shown view " + id);
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) find(dialog, id)).setText(text);
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    static MainGameActivity start() throws Exception {
        ShadowLog.stream = System.out;
        MainGameActivity activity = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        awaitDialog("GameLoginDialog");
        return activity;
    }

    @Test public void initShowsLoginThenRegisterAndEnterGameGiveTheGameAUserId() throws Exception {
        start();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.wan91_pwd_login).performClick();
        find(login, R.id.tv_wan91_login_register).performClick();
        Dialog register = awaitDialog("RegisterAccountDialog");
        type(register, R.id.jy_register_account, "player01");
        type(register, R.id.jy_register_pwd1, "secret01");
        type(register, R.id.jy_register_pwd2, "secret01");
        ((CheckBox) find(register, R.id.cb_jy_agree_agreement)).setChecked(true);
        find(register, R.id.btn_platform_register).performClick();
        find(awaitDialog("AccountChooseDialog"), R.id.jy_btn_goto_game).performClick();
        await(() -> logged("sdk登录成功, uid："));
    }
}
