/*
 * Routes the game's SDK calls to one of two back ends, JiMiSDK or the MiCommplatform SDK, chosen
 * on each call by useJiMiSDK from AppConfig.switch_login. initInterface must run first, on a
 * thread with a Looper: it creates the shared Handler and stores the application context. Init
 * success and JiMi login results are posted to that Handler. setExtData sends role data to both
 * back ends and caches balance and VIP level in static fields, which payWithThirdPlatform later
 * copies into the Mi payment extras. The lifecycle methods only forward to JiMiSDK and log.
 */
package com.fenletix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fenletix.config.AppConfig;
import com.fenletix.model.LoginMessageinfo;
import com.fenletix.model.PayData;
import com.fenletix.model.PaymentInfo;
import com.fenletix.utils.ConfigUtils;
import com.elletra.sdk.activity.GsUseragrementActivity;
import com.elletra.sdk.utils.BusinessUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class FENLETIX {
    private static final String TAG = "kk";
    /**
     * Created by initInterface and posted to by login's JiMi path, so initInterface must have run
     * before login in JiMi mode.
     */
    private static Handler handler;//用于把回调切回创建它的线程
    public static String mbalance;//余额
    public static String mvip; //vip等级
    public static String mpartyName;//帮派
    /**
     * Filled from the config key "xieyi" in MiApplication.onCreate; nothing in this class reads
     * it.
     */
    public static String xieyi;
    public static Context context;//上下文
    /**
     * Filled from the config key "appid" in MiApplication.onCreate, before any activity starts;
     * initInterface compares it with a literal id to choose its path.
     */
    public static String miappid;//小米应用ID

    /**
     * Each lifecycle method below calls the JiMiSDK method of the same name and logs. BaseActivity
     * calls them after the framework's own handling.
     */
    public static void onCreate(Activity activity) {
        JiMiSDK.onCreate(activity);
        Log.i(TAG, "onCreate");
    }

    /**
     * Activity 的生命周期
     * 应在宿主 Activity onStop() 方法内添加此接口。
     */
    public static void onStop(Activity activity) {
        JiMiSDK.onStop(activity);
        Log.i(TAG, "onStop");
    }

    public static void onStart(Activity activity) {
        JiMiSDK.onStart(activity);
        Log.i(TAG, "onStart");
    }

    public static void onDestroy(Activity activity) {
        JiMiSDK.onDestroy(activity);
        Log.i(TAG, "onDestroy");
    }

    public static void onResume(Activity activity) {
        JiMiSDK.onResume(activity);
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        JiMiSDK.onPause(activity);
        Log.i(TAG, "onPause");
    }

    public static void onRestart(Activity activity) {
        JiMiSDK.onRestart(activity);
        Log.i(TAG, "onRestart");
    }

    public static void onNewIntent(Intent intent) {
        JiMiSDK.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
    }

    public static void onActivityResult(Activity activity, int requestCode,
                                        int resultCode, Intent data) {
        JiMiSDK.onActivityResult(activity, requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
    }
    //初始化api
    public static void initInterface(final Context context, final InitListener listener) {
        // The Handler binds to the calling thread's Looper, so calling from the main thread makes
        // the posted success callbacks run there.
        handler = new Handler();
        // The application context is kept for the process, while the raw context is still used
        // below for the Activity cast.
        FENLETIX.context = context.getApplicationContext();
        Log.i(TAG, "initInterface");
        // For this id, MiApplication already requested the agreement at startup, so init starts at
        // once; any other id shows the agreement first.
        if (miappid.equals("YOUR_MI_APP_ID")) {//判定当前是否为该小米应用ID
            //初始化api
            JiMiSDK.initInterface(context, new InitListener() {
                @Override
                public void Success(final String url) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The login mode is read when init succeeds. In Mi mode the Mi SDK is
                            // told the user agreed before the game hears of success, and the cast
                            // requires the context passed in to be an Activity.
                            if (useJiMiSDK()) {
                                listener.Success(url);
                            } else {//使用小米登录时，需告知小米SDK用户已同意隐私政策
                                MiCommplatform.getInstance().onUserAgreed((Activity) context);
                                listener.Success(url);
                            }
                        }
                    });
                }

                @Override
                public void fail(String fail) {
                    // Failures are not posted to the handler, so fail runs on whatever thread
                    // JiMiSDK reports it from.
                    listener.fail(fail);
                }
            });
        } else {
            // The agreement result is ignored: init starts once the screen reports, whether the
            // user accepted or not.
            GsUseragrementActivity.requestAgrement(context, new GsUseragrementActivity.AgrementResultListener() {//同意协议
                @Override
                public void onAgrementResult(boolean result) {
                    JiMiSDK.initInterface(context, new InitListener() {
                        @Override
                        public void Success(final String url) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (useJiMiSDK()) {
                                        listener.Success(url);
                                    } else {
                                        MiCommplatform.getInstance().onUserAgreed((Activity) context);
                                        listener.Success(url);
                                    }
                                }
                            });
                        }

                        @Override
                        public void fail(String fail) {
                            listener.fail(fail);
                        }
                    });
                }
            });
        }
    }
    /**
     * 登录
     */
    public static void login(final Activity activity, final LoginListener loginListener) {
        Log.i(TAG, "login");
        // In JiMi mode a result counts as success only when it is a non-null LoginMessageinfo
        // whose result is "success"; anything else becomes onCancel.
        if (useJiMiSDK()) {
            JiMiSDK.login(activity, new ApiListenerInfo() {
                @Override
                public void onSuccess(final Object o) {//成功
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (o != null) {
                                LoginMessageinfo loginMessageinfo = (LoginMessageinfo) o;
                                if (TextUtils.equals(loginMessageinfo.getResult(), "success")) {
                                    loginListener.onSuccess(o);
                                    // The float is shown after the listener has returned, and only
                                    // when the config flag is "1".
                                    if (TextUtils.equals(AppConfig.is_sdk_float_on, "1")) {
                                        JiMiSDK.showFloat();
                                    }
                                } else {
                                    loginListener.onCancel();
                                }
                            } else {
                                loginListener.onCancel();
                            }
                        }
                    });
                }
            });
        } else {
            MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                    //根据返回码判断登录结果
                    switch (code) {
                        // Codes -102, -12 and -18006 report a cancel, and code 0 hands off to the
                        // server login. Any other code ends with no listener call at all.
                        case -102:
                            loginListener.onCancel();
                            break;
                        case -12:
                            loginListener.onCancel();
                            break;
                        case -18006:
                            loginListener.onCancel();
                            break;
                        case 0: // code为0，成功，然后使用MiAccountInfo类获取必须的参数（UID，sessionId）。进行认证。
                            String uid = accountInfo.getUid(); //传给服务器,认证访问.
                            String session = accountInfo.getSessionId(); //传给服务器,认证访问.
                            // uid and session go to BusinessUtils.thirdPlatformLogin on the UI
                            // thread; it receives loginListener and reports the result itself.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BusinessUtils.thirdPlatformLogin(uid, session, loginListener);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 支付接口
     */
    public static void payment(Activity activity, PaymentInfo paymentInfo, ApiListenerInfo infoListener) {
        Log.i(TAG, "payment");
        // The login mode is not checked here: order creation goes through BusinessUtils, which
        // receives the listener and reports the outcome.
        BusinessUtils.createOrder(activity, paymentInfo, infoListener);//创建订单
    }
    /**
     * 退出
     */
    public static void exit(final Activity activity, final ExitListener listener) {
        Log.i(TAG, "exit");
        if (useJiMiSDK()) {
            JiMiSDK.exit(activity, listener);
        } else {
            MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
                @Override
                public void onExit(int code) {
                    // Only code 10001 calls ExitSuccess; other codes leave the listener uncalled
                    // and the game keeps running.
                    if (code == 10001) {
                        listener.ExitSuccess("exit");
                    }
                }
            });
        }
    }

    /**
     * 注销按钮回调
     */
    public static void setUserListener(LogoutListenerInfo outLogOutListener) {
        // Registered with JiMiSDK alone, in either login mode.
        JiMiSDK.setUserListener(outLogOutListener);
    }

    /**
     * 切换账号
     */
    public static void switchAccount(Context context) {
        Log.i(TAG, "switchAccount");
        // In Mi mode this method does nothing beyond the log.
        if (useJiMiSDK()) {
            JiMiSDK.switchAccount(context);
        }
    }

    /**
     * @param type        调用角色信息接口时的操作
     * @param roleid      角色id
     * @param rolename    角色名称
     * @param level       角色级别
     * @param gender      角色的性别
     * @param serverno    服务器编号/分区编号
     * @param zoneName    服务器/分区 名称
     * @param balance     金币数量
     * @param power       角色战斗力
     * @param viplevel    角色的VIP等级
     * @param roleCTime   角色创建的时间
     * @param roleLevelMTime  角色最后一次升级的时间
     */

    public static void setExtData(final Context context, final String type, final String roleid,
                                  final String rolename, final String level, final String gender, final String serverno,
                                  final String zoneName, final String balance, final String power, final String viplevel, final String roleCTime, final String roleLevelMTime, String ext) {

        Log.i(TAG, "setExtData type=" + type + ",roleid=" + roleid + ",rolename=" + rolename + ",level=" + level + ",gender=" + gender + ",serverno=" + serverno + ",zoneName=" + zoneName + ",balance=" + balance + ",power=" + power + ",viplevel=" + viplevel + ",roleCTime=" + roleCTime + ",roleLevelMTime=" + roleLevelMTime + ",ext=" + ext);
        // Sent to JiMiSDK in every mode, then also to the Mi platform below.
        JiMiSDK.setExtData(context, type, roleid, rolename, level, gender, serverno, zoneName, balance, power, viplevel, roleCTime, roleLevelMTime, ext);//设置扩充数据

        // These cached values feed the extras in payWithThirdPlatform, so setExtData must run
        // before a Mi payment for them to be set. The party name is always the same fixed value.
        mpartyName = "无";
        mbalance = balance;
        mvip = viplevel;
        RoleData data = new RoleData();
        data.setLevel(level);
        data.setRoleId(roleid);
        data.setRoleName(rolename);
        // serverno fills both the server and zone ids, and zoneName fills both names.
        data.setServerId(serverno);
        data.setServerName(zoneName);
        data.setZoneId(serverno);
        data.setZoneName(zoneName);
        // The cast needs context to be an Activity.
        MiCommplatform.getInstance().submitRoleData((Activity) context, data);
    }

    private static void getConfig(Context context) {
        ConfigUtils.getConfigData(context);
    }
    /**
     * 判断是否使用JiMi SDK登录
     */
    private static boolean useJiMiSDK() {
        // Read on each call, so a change to AppConfig.switch_login takes effect on the next init,
        // login, exit or switch.
        return TextUtils.equals(AppConfig.switch_login, "1");//等于1时使用JiMi SDK登录
    }

    public static void payWithThirdPlatform(Activity activity, PaymentInfo paymentInfo, PayData payData, final ApiListenerInfo infoListener) {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // The order id from payData serves as both the order id and the user info of the Mi
        // purchase.
        miBuyInfo.setCpOrderId(payData.getOrderid());
        miBuyInfo.setCpUserInfo(payData.getOrderid());//用获取到的订单号，进行充值
        // The amount is trimmed by subZeroAndDot, then divided by 100 with integer division:
        // "1000.00" becomes "1000" and gives 10, and "150" gives 1. A value that still has a
        // fraction, such as "12.5", makes parseInt throw.
        miBuyInfo.setAmount(Integer.parseInt(subZeroAndDot(paymentInfo.getAmount())) / 100);//金额
        Bundle bundle = new Bundle();
        // mbalance, mvip and mpartyName come from the last setExtData call; the level, role and
        // server fields come from this payment's PaymentInfo.
        bundle.putString("balance", mbalance); //用户余额
        bundle.putString("vip", mvip);//用户vip等级
        bundle.putString("lv", paymentInfo.getLevel());//用户角色等级
        bundle.putString("partyName", mpartyName);//用户所属帮派
        bundle.putString("roleName", paymentInfo.getRolename());//用户角色名
        bundle.putString("roleId", paymentInfo.getRoleid());//用户角色id
        bundle.putString("serverName", paymentInfo.getZoneName());//用户所在服务器
        miBuyInfo.setExtraInfo(bundle);
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {//无论返回码如何，都回调"close"
                // Every return code, the default included, reports "close" through onSuccess, so
                // the caller cannot tell paid from cancelled here.
                switch (code) {
                    case 0:
                        infoListener.onSuccess("close");
                        break;
                    case -18003:
                        infoListener.onSuccess("close");
                        break;
                    case -18004:
                        infoListener.onSuccess("close");
                        break;
                    case -18006:
                        infoListener.onSuccess("close");
                        break;
                    default:
                        infoListener.onSuccess("close");
                        break;
                }
            }
        });
    }

    public static String subZeroAndDot(String s) {
        // Trailing zeros are cut only when a dot appears after the first character. "100.00"
        // becomes "100." and then "100", while "100" has no dot and keeps its zeros. ".50" has its
        // dot at index 0 and is returned unchanged, and null throws.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    public static void setXieYi(final Activity activity) {
        // Shows the agreement screen and ignores the result.
        GsUseragrementActivity.requestAgrement(activity, new GsUseragrementActivity.AgrementResultListener() {//同意协议
            @Override
            public void onAgrementResult(boolean result) {

            }
        });
    }

}
