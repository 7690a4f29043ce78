// Stand-in for Google Play's billing service, bound to BillingProcessor under Robolectric.
// Nothing is owned (unpaid) until a test calls own().
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import java.lang.reflect.Proxy;
import java.util.*;
import org.json.JSONObject;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class InAppBillingService extends Binder {

    private final Map<String, String> owned = new HashMap<>();

    public InAppBillingService() {
        attachInterface((IInAppBillingService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInAppBillingService.class}, (proxy, method, args) -> answer(method.getName(), args)),
                IInAppBillingService.class.getName());
        shadowOf(getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), this);
    }

    public void own(String sku, String type) {
        owned.put(sku, type);
    }

    private Bundle answer(String method, Object[] args) throws Exception {
        Bundle answer = new Bundle();
        // Unlike Play's service, the getPurchases answer in this stub holds only the purchase data
        // list, with no response code, item list, signatures or continuation token.
        if (method.equals("getPurchases")) {
            ArrayList<String> purchases = new ArrayList<>();
            for (String sku : owned.keySet())
                if (owned.get(sku).equals(args[2]))
                    purchases.add(new JSONObject().put("productId", sku).put("purchaseToken", sku + args[2]).toString());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        } else if (args[3].equals(owned.get(args[2]))) { // getBuyIntent(api, package, sku, type, payload)
            answer.putInt("RESPONSE_CODE", 7);
        } else {
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(getApplication(), 0,
                    new Intent().putExtra("sku", (String) args[2]), PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }
}
