/*
 * Runs the SDK's two server calls, third-party login and order creation, through
 * WebApi.startThreadRequest. Each result is moved back to a UI thread before any listener is
 * touched: login uses the shared Handler, orders use activity.runOnUiThread. A successful login
 * stores the account and sets AppConfig.openid and AppConfig.Token, which RequestUtils later puts
 * into every order request, so login has to succeed before createOrder builds meaningful
 * parameters. Order creation then picks a payment path from the otype the server returns.
 */
package com.elletra.sdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fenletix.common.ApiListenerInfo;
import com.fenletix.common.FENLETIX;
import com.fenletix.common.JiMiSDK;
import com.fenletix.common.LoginListener;
import com.fenletix.config.AppConfig;
import com.fenletix.config.WebApi;
import com.fenletix.http.ApiRequestListener;
import com.fenletix.model.LoginMessageinfo;
import com.fenletix.model.MobileUser;
import com.fenletix.model.PayData;
import com.fenletix.model.PaymentInfo;
import com.fenletix.sdk.PayDataRequest;
import com.fenletix.utils.DialogUtils;
import com.fenletix.utils.Seference;
import com.fenletix.utils.Utils;

public class BusinessUtils {
	private static final String TAG = BusinessUtils.class.getSimpleName();

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * initialises this class; login callbacks run there.
	 */
	private static Handler handler = new Handler();

	/**
	 * SDK用户登录
	 */
	public static void thirdPlatformLogin(String uid, String session,
										  final LoginListener loginListener) {

		WebApi.startThreadRequest(WebApi.THIRD_PLATFORM_LOGIN,
				new ApiRequestListener() {
					@Override
					public void onSuccess(final Object result) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The cast relies on the login request delivering a MobileUser as
								// its result.
								MobileUser user = (MobileUser) result;
								Log.d(TAG, "login onSuccess = " + user.toString());
								LoginMessageinfo loginMessageinfo = new LoginMessageinfo();
								loginMessageinfo.setMsg(user.getMessage());

								// Only code "0" is success; any other code, including null, is
								// reported to the caller as onCancel rather than as an error.
								if (TextUtils.equals(user.getCode(), "0")) {
									loginMessageinfo.setResult("success");
									Seference sf = new Seference(FENLETIX.context);
									// The same account triple is written both to preferences and
									// to AppConfig's map, with the literal "~~test" in the middle
									// slot.
									sf.saveAccount(user.getUnname(), "~~test",
											user.getLogin_token());

									AppConfig.saveMap(user.getUnname(), "~~test",
											user.getLogin_token());
									AppConfig.openid = user.getOpenid();
									// These two fields feed RequestUtils: Token becomes
									// access_token and openid goes into each order's context.
									AppConfig.Token = user.getLogin_token();

									Utils.saveUserToSd(FENLETIX.context);

									loginMessageinfo.setGametoken(user.getGame_token());
									loginMessageinfo.setUname(user.getUnname());
									loginMessageinfo.setOpenid(user.getOpenid());

									JiMiSDK.getStatisticsSDK().onLogin(user.getOpenid());

									loginListener.onSuccess(loginMessageinfo);
								} else {
									loginMessageinfo.setResult("fail");
									loginListener.onCancel();
								}
							}
						});
					}

					@Override
					public void onError(int code) {
						Log.e(TAG, "login onError = " + code);
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Network errors also end as onCancel, so the caller sees the same
								// outcome as a rejected login.
								loginListener.onCancel();
							}
						});
					}
				}, RequestUtils.toRequestParams(uid, session),
				AppConfig.appKey);
	}

	/**
	 * 创建订单
	 *
	 * @param activity
	 * @param payInfo
	 */
	public static void createOrder(final Activity activity,
			final PaymentInfo payInfo, final ApiListenerInfo listener) {
		// Order results come back on the given activity's UI thread, so activity must still be
		// alive when the request finishes.
		WebApi.startThreadRequest(WebApi.ACTION_CREATE,
				new ApiRequestListener() {
					@Override
					public void onSuccess(final Object result) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PayData payData = (PayData) result;
								Log.d(TAG,
										"create order onSuccess = "
												+ payData.toString());
								// With code "0", otype "1" hands the order to
								// FENLETIX.payWithThirdPlatform; any other otype stores payInfo on
								// PayDataRequest and pays through JiMiSDK.payment.
								if (TextUtils.equals(payData.getCode(), "0")) {
									if (TextUtils.equals(payData.getOtype(), "1")) {
										// 第三方支付
										FENLETIX.payWithThirdPlatform(activity, payInfo,
												payData, listener);
									} else {
										// 米币支付
										PayDataRequest.setmPayInfo(payInfo);
										JiMiSDK.payment(activity, payData, listener);
									}
								} else {
									// A non-zero code only shows the server message; the listener
									// is not called on this path.
									DialogUtils.showTip(activity,
											payData.getMessage());
								}
							}
						});
					}

					@Override
					public void onError(int code) {
						Log.e(TAG, "create order onError = " + code);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A failed request is reported through onSuccess with the value
								// "close", not through an error callback.
								listener.onSuccess("close");
							}
						});
					}
				}, RequestUtils.toRequestParams(payInfo), AppConfig.appKey);
	}

}
