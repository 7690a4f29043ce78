/*
 * Activity that checks whether the user holds the prodId subscription and offers to buy it.
 * onCreate builds and initializes a BillingProcessor, queries it, and either shows a toast or
 * opens a dialog whose buttons recheck the subscription or start the purchase. The purchase result
 * comes back through onActivityResult, which hands it to the processor first. The processor is
 * released in onDestroy. The purchase callbacks only write to the log.
 */
package ru.renvalia.googlebillingapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private  String TAG = "happy";
    /**
     * Shared billing processor, created in onCreate and used by the dialog listeners,
     * onActivityResult and onDestroy.
     */
    BillingProcessor bp;

    private String prodId = "test_billing";
    private String KEY = "YOUR_LICENSE_KEY";

    String testPurchase = "android.test.purchased";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bp = new BillingProcessor(this, KEY, this);
        bp.initialize();
        // The ownership check runs straight after initialize(). If the subscription is owned, only
        // a toast appears; otherwise a toast is followed by the subscribe dialog.
        if( bp.isSubscribed(prodId)) {
            Toast.makeText(this, "Куплено", Toast.LENGTH_SHORT).show();
        }   else {
            Toast.makeText(this, " Не Куплено", Toast.LENGTH_SHORT).show();
            subscribeAlert();
        }

    }

    private void subscribeAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Because setCancelable(false) is set, the dialog can be closed only through one of its
        // two buttons, not by back or an outside tap.
        builder.setTitle("А ты подписался?")
                .setMessage("Подпишись!")
                .setIcon(R.drawable.ic_launcher_background)
                .setCancelable(false)
                .setPositiveButton("У меня уже есть подписка",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if( bp.isSubscribed(prodId)) {
                                    Toast.makeText(MainActivity.this, "Куплено", Toast.LENGTH_SHORT).show();
                                }   else {
                                    Toast.makeText(MainActivity.this, " Не Куплено", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .setNegativeButton("Купить подписку",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts the subscription purchase for prodId from this activity;
                                // the outcome is delivered via onActivityResult below.
                                bp.subscribe(MainActivity.this, prodId);
                            }
                        });

        builder.create().show();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails transactionDetails) {
        // Purchase and history-restore callbacks both only log under TAG; nothing in the UI is
        // refreshed.
        Log.d(TAG, "Подписка приобретена");
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "Подписка приобретена");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets first claim on the result; only results it does not handle go
        // to the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The null check skips release when onCreate never assigned the processor.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    /**
     * Its public View-parameter signature matches a click handler; it reopens the same subscribe
     * dialog.
     */
    public void press(View view) {
        subscribeAlert();
    }
}
