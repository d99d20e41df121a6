/*
 * Reference-counts the secure flag on the game activity's window so chat code can request it by
 * lease id and poll whether it took effect. acquire registers a Lease and posts activate to the UI
 * thread, which shares one Protection per Window and later records the status. release drops the
 * lease and posts deactivate, which clears the flag once no users remain, and only if this class
 * set it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Keeps the secure window flag on the game window while at least one lease is held. */
public final class ChatScreenProtection {
    private static final int SECURE = WindowManager.LayoutParams.FLAG_SECURE;
    /**
     * Starts at 1 so that 0 stays free as the failure result of acquire.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(1);
    private static final ConcurrentHashMap<Integer, Lease> LEASES = new ConcurrentHashMap<>();
    /**
     * Read and written only from UI-thread code (activate, deactivate and the frames they post),
     * since WeakHashMap is not synchronized; weak keys let an entry vanish with its window.
     */
    private static final WeakHashMap<Window, Protection> WINDOWS = new WeakHashMap<>();

    private ChatScreenProtection() {}

    /** @return lease id, or zero when the game activity is unavailable. */
    public static int acquire() {
        final Activity activity;
        try {
            activity = (Activity) Class.forName("org.cocos2dx.lib.Cocos2dxActivity").getMethod("getContext").invoke(null);
        } catch (Exception ignored) {
            return 0;
        }
        if (activity == null) {
            return 0;
        }

        final int id = NEXT.getAndIncrement();
        final Lease lease = new Lease(activity);
        // The lease is registered before posting, so a release arriving first removes it and
        // activate then returns at its identity check.
        LEASES.put(id, lease);
        try {
            activity.runOnUiThread(() -> activate(id, activity, lease));
            return id;
        } catch (RuntimeException ignored) {
            LEASES.remove(id);
            return 0;
        }
    }

    private static void activate(int id, Activity activity, Lease lease) {
        if (LEASES.get(id) != lease) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            lease.status = -1;
            return;
        }

        try {
            final Window window = activity.getWindow();
            Protection protection = WINDOWS.get(window);
            if (protection == null) {
                // ownsFlag is true only if the flag was clear, so a flag set by other code is
                // never cleared here.
                protection = new Protection((window.getAttributes().flags & SECURE) == 0);
                if (protection.ownsFlag) {
                    window.addFlags(SECURE);
                }
                WINDOWS.put(window, protection);
            }
            protection.users++;
            lease.window = new WeakReference<>(window);
            // Status stays 0 until two frames after the flag change, then becomes 1 if the flag
            // reads back set, else -1; a lease released meanwhile is left alone.
            afterWindowFrame(window, () -> {
                if (LEASES.get(id) == lease) {
                    lease.status = (window.getAttributes().flags & SECURE) != 0 ? 1 : -1;
                }
            });
        } catch (RuntimeException ignored) {
            lease.status = -1;
        }
    }

    /** @return 0 pending, 1 secure, -1 failed or unknown id. */
    public static int status(int id) {
        final Lease lease = LEASES.get(id);
        return lease == null ? -1 : lease.status;
    }

    public static void release(int id) {
        final Lease lease = LEASES.remove(id);
        if (lease == null) {
            return;
        }
        final Activity activity = lease.activity.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> deactivate(lease));
    }

    private static void deactivate(Lease lease) {
        final Window window = lease.window == null ? null : lease.window.get();
        if (window == null) {
            return;
        }
        final Protection protection = WINDOWS.get(window);
        // Only the last user continues; earlier releases just decrement the count.
        if (protection == null || --protection.users > 0) {
            return;
        }
        afterWindowFrame(window, () -> {
            // Rechecked after the two frames: an acquire on the same window during the wait raises
            // users again, and the clear is skipped.
            if (WINDOWS.get(window) != protection || protection.users != 0) {
                return;
            }
            if (protection.ownsFlag) {
                window.clearFlags(SECURE);
            }
            WINDOWS.remove(window);
        });
    }

    private static void afterWindowFrame(Window window, Runnable action) {
        final View decor = window.getDecorView();
        // Nesting postOnAnimation delays the action until the frame after the next one.
        decor.postOnAnimation(() -> decor.postOnAnimation(action));
    }

    private static final class Lease {
        final WeakReference<Activity> activity;
        volatile int status;
        WeakReference<Window> window;

        Lease(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }
    }

    private static final class Protection {
        final boolean ownsFlag;
        int users;

        Protection(boolean ownsFlag) {
            this.ownsFlag = ownsFlag;
        }
    }
}
