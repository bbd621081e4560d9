/*
 * Signs in on the Mi path against a loopback SdkServer whose pay type the test picks, then calls
 * FENLETIX.payment and checks where the order goes. With pay type "1" the order is expected on
 * MiCommplatform, with the amount in yuan and role values in its extra bundle. With any other type
 * it goes to JiMiSDK.payment. Server refusals show as dialogs without answering the listener, and
 * a failed request answers "close". answers collects every result the listener receives, in order.
 */
package com.jalvator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.fenletix.common.FENLETIX;
import com.fenletix.common.JiMiSDK;
import com.fenletix.config.AppConfig;
import com.fenletix.model.PaymentInfo;
import com.fenletix.server.SdkServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private SdkServer server;
    private InitActivity activity;
    private final List<Object> answers = new ArrayList<>();

    /** Signs in through the launch screen against a server that answers payType. */
    private void signIn(String payType) throws Exception {
        server = Driver.startServer(payType);
        Driver.agreed();
        MiCommplatform.getInstance().account = new MiAccountInfo("2002", "session-2");
        // Cleared so that a later non-null buyInfo can only come from this test's payment.
        MiCommplatform.getInstance().buyInfo = null;
        activity = Driver.launch().get();
        // Sign-in goes through the server, so the test waits for the game page before any payment.
        Driver.waitFor(() -> shadowOf(Driver.webView(activity)).getLastLoadedUrl() != null);
    }

    private void pay(String amount) {
        PaymentInfo payment = new PaymentInfo();
        payment.setCporderid("cp-1");
        payment.setAmount(amount);
        payment.setRoleid("r1");
        payment.setRolename("hero");
        payment.setLevel("30");
        payment.setZoneName("zone 7");
        FENLETIX.payment(activity, payment, answers::add);
    }

    @After
    public void tearDown() {
        // server is set only by signIn, so the subZeroAndDot test, which never launches, skips
        // this; activity is null there too.
        if (server != null) {
            activity.finish();
            server.stop();
        }
    }

    @Test
    public void roleDataReachesBothAndMiPayGetsYuanAndCachedBundle() throws Exception {
        signIn("1");
        FENLETIX.setExtData(activity, "enterServer", "r1", "hero", "30", "m", "7", "zone 7", "500", "9000", "3", "0", "0", "");
        // setExtData hands its arguments to JiMiSDK unchanged, so index 0 is "enterServer" and
        // index 1 is the role id.
        assertEquals("r1", JiMiSDK.extData[1]);
        RoleData role = MiCommplatform.getInstance().roleData;
        assertEquals("7|7|zone 7|zone 7|hero|30", role.getServerId() + "|" + role.getZoneId() + "|"
                + role.getServerName() + "|" + role.getZoneName() + "|" + role.getRoleName() + "|" + role.getLevel());

        pay("600.00");
        Driver.waitFor(() -> !answers.isEmpty());
        assertEquals("[close]", answers.toString());
        MiBuyInfo buy = MiCommplatform.getInstance().buyInfo;
        // 600.00 is expected to reach Mi pay as 6 yuan, a hundredth of the amount given.
        assertEquals(6, buy.getAmount());
        assertEquals(buy.getCpOrderId(), buy.getCpUserInfo());
        Bundle extra = buy.getExtraInfo();
        assertEquals("500|3|无|30|hero|r1|zone 7", extra.getString("balance") + "|" + extra.getString("vip") + "|"
                + extra.getString("partyName") + "|" + extra.getString("lv") + "|" + extra.getString("roleName") + "|"
                + extra.getString("roleId") + "|" + extra.getString("serverName"));
    }

    @Test
    public void otherPayTypeGoesToJiMiCoinPay() throws Exception {
        signIn("2");
        pay("600");
        Driver.waitFor(() -> !answers.isEmpty());
        // JiMiSDK.payment always answers UNPAID and keeps the PayData. Its order id begins with
        // "JM" because that is how the server issues it.
        assertEquals("[" + JiMiSDK.UNPAID + "]", answers.toString());
        assertTrue(JiMiSDK.payData.getOrderid().startsWith("JM"));
        assertNull(MiCommplatform.getInstance().buyInfo);
    }

    @Test
    public void refusedOrderShowsServerMessageAndFailedRequestCloses() throws Exception {
        signIn("1");
        pay("0");
        Driver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("bad amount: 0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AppConfig.Token = "not-issued";
        pay("600");
        // A dialog from the previous payment is still the latest, so the wait matches on the new
        // message rather than on any dialog.
        Driver.waitFor(() -> "unknown token".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("[]", answers.toString());

        // Paths under /missing match neither registered context, so the server answers 404, and
        // that failed request is expected to answer "close".
        AppConfig.sdkUrl = server.url() + "/missing";
        pay("600");
        Driver.waitFor(() -> !answers.isEmpty());
        assertEquals("[close]", answers.toString());
    }

    @Test
    public void subZeroAndDotDropsTrailingZerosAfterAPointOnly() {
        assertEquals("600", FENLETIX.subZeroAndDot("600.00"));
        assertEquals("6.5", FENLETIX.subZeroAndDot("6.50"));
        assertEquals("600", FENLETIX.subZeroAndDot("600"));
        // Nothing stands before the point here, and the value is expected back unchanged.
        assertEquals(".50", FENLETIX.subZeroAndDot(".50"));
    }
}
