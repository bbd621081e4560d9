/*
 * Launch activity that runs SDK init, then login, then loads the game page. A static reference
 * keeps one live instance: a duplicate passes its intent on and closes. The static init flag
 * outlives instances, so a later instance goes straight to login, and a tap on the loading cover
 * repeats whichever step is due. Init and login callbacks check a weak reference and stop once the
 * activity is gone.
 */
package com.jalvator.game;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletix.common.FENLETIX;
import com.fenletix.common.InitListener;
import com.fenletix.common.LoginListener;
import com.fenletix.config.AppConfig;
import com.fenletix.model.LoginMessageinfo;

import java.lang.ref.WeakReference;

public class InitActivity extends GameActivity {

    private static final String TAG = "InitActivity";
    /**
     * Read by every callback before it touches the UI, so it can bail out once the activity is
     * collected.
     */
    private WeakReference<Activity> reference;

    /**
     * Blocks a second init while one is running, for example after repeated taps; both init
     * callbacks clear it.
     */
    private boolean doing;

    /**
     * Static, so once any instance's init succeeds, every later instance in the process skips
     * straight to login.
     */
    private static boolean init;

    private TextView tip;

    /**
     * The live instance. Its finish or destroy clears it, so the next onCreate counts as new.
     */
    private static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // A second instance passes its intent to FENLETIX and closes without animation, leaving the
        // first one in place.
        if (mActivity != null && !mActivity.equals(this)) {
            Log.i(TAG, "Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            FENLETIX.onNewIntent(getIntent());
            overridePendingTransition(0, 0);
            finish();
        } else {
            Log.i(TAG, "onCreate new");
            FENLETIX.onCreate(this);
            // mActivity is set before doInit, because showLogin passes this static reference to
            // FENLETIX.login.
            mActivity = this;

            tip = findViewById(AppConfig.resourceId(this, "tip", "id"));

            // A tap retries the due step: init while init is false, otherwise login.
            loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doInit();
                }
            });
            reference = new WeakReference<>(this);
            setTipText();
            doInit();
        }
    }

    private void setTipText() {
        if (init) {
            tip.setText(R.string.click_to_login);
        } else {
            tip.setText(R.string.init);
        }
    }

    private void doInit() {
        if (!init) {
            init();
        } else {
            showLogin();
        }
    }

    private void init() {
        Log.i(TAG, "init");
        if (doing) {
            Log.i(TAG, "init doing");
            return;
        }
        doing = true;
        tip.setText(R.string.init);
        FENLETIX.initInterface(this, new InitListener() {
            @Override
            public void Success(String url) {
                Log.i(TAG, "init success url = " + AppConfig.h5GameUrl);
                // init is set before the activity check, so even if this instance is gone, the
                // next one goes straight to login.
                init = true;
                doing = false;
                Activity activity = reference.get();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTipText();
                        showLogin();
                    }
                });
            }

            @Override
            public void fail(final String message) {
                // doing is cleared so a tap can retry. The tip asks for a tap, which reaches init
                // again because init is still false.
                doing = false;
                Log.w(TAG, "init failure");
                Activity activity = reference.get();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tip.setText(R.string.click_to_login);
                        Toast.makeText(getApplicationContext(), R.string.init_failure, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void showLogin() {
        Log.i(TAG, "showLogin");
        Activity activity = reference.get();
        if (activity == null) {
            Log.i(TAG, "activity is null");
            return;
        }
        // The static mActivity is the activity handed to the SDK; it is this instance after
        // onCreate's new-instance branch.
        FENLETIX.login(mActivity, new LoginListener() {
            @Override
            public void onSuccess(Object obj) {
                Activity activity = reference.get();
                if (activity == null) {
                    return;
                }
                if (obj != null) {
                    LoginMessageinfo loginMessageinfo =(LoginMessageinfo)obj;
                    // Only a "success" result loads the game. Other results and onCancel leave the
                    // tip showing, so a tap runs login again.
                    if (TextUtils.equals(loginMessageinfo.getResult(), "success")) {
                        Log.i(TAG, "login success");
                        loginSuccess(loginMessageinfo.getOpenid(), loginMessageinfo.getGametoken());
                    }
                }

            }
                    @Override
            public void onCancel() {

            }
                });
    }

    private void loginSuccess(String openId, String token) {
        Activity activity = reference.get();
        if (activity == null) {
            return;
        }

        // The tip is hidden before the game page starts loading over the cover.
        tip.setVisibility(View.GONE);

        loadUrl(openId, token);
    }

    public static void exit() {
        // Clearing the static reference lets the next onCreate take the new-instance branch.
        mActivity = null;
    }

    @Override
    public void finish() {
        // Only the live instance clears the reference, so finishing a duplicate leaves the
        // original registered.
        if (mActivity == this) {
            exit();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The same check covers destruction without finish, for example when the system reclaims
        // the activity.
        if (mActivity == this) {
            exit();
        }
        super.onDestroy();
    }
}
