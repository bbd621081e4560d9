/*
 * Ties an Activity's lifecycle to FENLETIX, so JiMiSDK sees each event the framework delivers
 * here. Each override calls super first and then the FENLETIX method of the same name, passing
 * this. The exception is onNewIntent, which passes only the intent.
 */
package com.jalvator.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.common.FENLETIX;

/**
 * Forwards each lifecycle callback to FENLETIX after the framework's own handling. Subclasses that
 * override these must call super, or JiMiSDK misses the event.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FENLETIX.onCreate(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        FENLETIX.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FENLETIX.onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FENLETIX.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FENLETIX.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FENLETIX.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FENLETIX.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches JiMiSDK unchanged, whatever its request code, after the framework
        // has handled it.
        FENLETIX.onActivityResult(this, requestCode, resultCode, data);
    }
}
