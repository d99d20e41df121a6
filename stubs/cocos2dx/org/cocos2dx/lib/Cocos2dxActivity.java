/*
 * Stand-in for cocos2d-x's engine activity (not served by any registry): it only keeps the running
 * activity for getContext() and hands activity results to GroupChatImages, as the game's activity does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Activity context;

    public static Activity getContext() { return context; }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!GroupChatImages.onActivityResult(this, requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
