/*
 * Robolectric tests that drive MainActivity against the billing stub. launch runs AsyncTask work
 * inline and drains the main looper so startup dialogs and toasts exist before asserting. click
 * presses a button on the newest dialog and drains again. One test covers an unpaid start and a
 * rejected unsigned purchase; the other covers a subscription owned before launch.
 */
package ru.renvalia.googlebillingapp;

import android.content.Intent;
import android.view.ViewGroup;
import com.android.vending.billing.InAppBillingService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Building the stub registers it for binding in Robolectric, so each test's activity binds to
     * this instance.
     */
    private final InAppBillingService playStore = new InAppBillingService();

    private ActivityController<MainActivity> launch() {
        // Runs AsyncTask work on the calling thread, so billing setup finishes before the looper
        // is drained.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unpaidLaunchAsksToSubscribeAndRefusesUnsignedPurchase() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertEquals(" Не Куплено", ShadowToast.getTextOfLatestToast());
        click(android.R.id.button1);
        assertEquals(2, ShadowToast.shownToastCount());

        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(android.R.id.button2);
        assertEquals(32459, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // Result code -1 is Activity.RESULT_OK, and the signature "x" has to fail verification, so
        // the product stays unsubscribed.
        shadowOf(activity).callOnActivityResult(32459, -1, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"test_billing\"}").putExtra("INAPP_DATA_SIGNATURE", "x"));
        assertFalse(activity.bp.isSubscribed("test_billing"));
        assertTrue(ShadowLog.getLogsForTag("iabv3").stream().anyMatch(log -> log.msg.contains("signature")));

        controller.destroy();
        // Destroying the activity should release exactly one billing service connection.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void ownedSubscriptionIsRestoredAndNotSoldAgain() {
        // Owning the product before launch lets getPurchases report it during startup.
        playStore.own("test_billing", "subs");
        MainActivity activity = launch().get();
        click(android.R.id.button1);
        assertEquals("Куплено", ShadowToast.getTextOfLatestToast());

        activity.press(null);
        click(android.R.id.button2);
        assertEquals(3, ShadowLog.getLogsForTag("happy").size());

        launch();
        assertEquals("Куплено", ShadowToast.getTextOfLatestToast());
    }
}
