package com.dorvenor.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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
        assertTrue(done.getAsBoolean());
    }

    @Test public void startShowsLoginDialog() throws Exception {
        ShadowLog.stream = System.out;
        MainGameActivity activity = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("GameLoginDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
    }
}
