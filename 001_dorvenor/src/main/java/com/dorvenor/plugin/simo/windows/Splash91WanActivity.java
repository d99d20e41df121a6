/*
 * Full-screen splash activity that waits two seconds and then starts the game's main activity,
 * which it gets from DorveNorSDK. onCreate calls initSplashImageView, which goes through
 * showXiaoyPricacy. That listener runs at once: it records storage sizes, finds the splash image
 * and posts toMain on it with a delay. Back presses do nothing here.
 */
package com.dorvenor.plugin.simo.windows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.wan91.api.DorveNorSDK;

public class Splash91WanActivity extends Activity {

    private ImageView iv_splash;
    private long availableSpace;
    private long totalSpace;
    private int isForced;
    private int startType;
    /**
     * Delay in milliseconds before toMain runs, which gives a 2-second splash.
     */
    private static final int DURATION = 2000;
    private String mAppId;
    private String mChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before setContentView because requestWindowFeature
        // must be called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wan91_act_splash);
        initSplashImageView();
    }

    private void initSplashImageView() {
        showXiaoyPricacy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDeviceInfo();
                // Must be set before toLoadingGame, which posts its delayed task on this view.
                iv_splash = findViewById(R.id.iv_splash);
                toLoadingGame();
            }
        });
    }

    private void toLoadingGame() {
        // Posting on the view runs toMain on the UI thread after DURATION milliseconds.
        iv_splash.postDelayed(new Runnable() {
            @Override
            public void run() {
                toMain();
            }
        }, DURATION);
    }

    private void toMain() {
        // When the SDK has no main-activity intent, the splash stays open with a long toast and is
        // not retried.
        Intent intent = DorveNorSDK.getInstance().getCPMainActivity();
        if (intent != null) {
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "请设置MainActivity后，重试", Toast.LENGTH_LONG).show();
        }
    }

    private void initDeviceInfo() {
        try {
            // Any exception while reading file-system stats is swallowed, so the storage fields
            // stay 0 and startup continues.
            initSpace();
        } catch (Exception e) {

        }
    }

    private void initSpace() {
        String path = Environment.getDataDirectory().getPath();
        StatFs sf = new StatFs(path);
        //获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        //空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        //获取所有数据块数
        long allBlocks = sf.getBlockCount();

        //使用MB为单位
        availableSpace = freeBlocks * blockSize / 1024 / 1024;
        // Sizes are in whole MB: with 4096-byte blocks and 262,144 free blocks, 262,144 × 4096 =
        // 1,073,741,824 bytes, and two divisions by 1024 give 1024; any fraction is dropped.
        totalSpace = allBlocks * blockSize / 1024 / 1024;
    }

    private void onErrorRetry() {

    }

    private void showXiaoyPricacy(View.OnClickListener onClickListener) {
        // The listener is called right away with a null view, so the splash continues without any
        // user tap.
        onClickListener.onClick(null);
    }

    @Override
    public void onBackPressed() {

    }

}
