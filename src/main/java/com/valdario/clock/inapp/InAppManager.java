/*
 * Wraps the Play Billing client for in-app products: the constructor connects at once, and a
 * successful setup loads details for the one product id read from resources and replays owned
 * purchases. Each purchase seen, whether from a billing flow or from that replay, writes a per-sku
 * boolean to a package-specific preferences file, and purchased items are acknowledged. Connection
 * results go to an optional listener; if setup finishes before one is registered, the stored
 * result is delivered on registration. The most recently constructed manager is reachable
 * statically until destroy clears it.
 */
package com.valdario.clock.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.valdario.clock.R;

import java.util.ArrayList;
import java.util.List;

public class InAppManager {

    private BillingClient billingClient;

    private InAppConnectionListener inAppConnectionListener;

    /**
     * isBillingConnectionFinished marks a setup result not yet delivered to a late listener;
     * isBillingFlowLaunched and finishedLoading together decide whether an acknowledgement shows a
     * toast.
     */
    private boolean isBillingClientConnected, isBillingConnectionFinished, isBillingFlowLaunched, finishedLoading;

    private String removeAdsID;

    /**
     * Filled asynchronously after setup, so it is empty until the details query answers;
     * beginPurchase indexes into it.
     */
    private ArrayList<SkuDetails> skuDetailsArrayList;

    private SharedPreferences inAppSharedPreferences;

    private Context mContext;

    private Activity mActivity;

    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;

    public interface InAppConnectionListener {

        void connectionStatus(boolean connected);
    }

    public void setInAppConnectionListener(InAppConnectionListener inAppListener) {

        inAppConnectionListener = inAppListener;

        // Setup already finished with no listener attached: hand over the stored status once and
        // clear the flag so a later registration does not repeat it.
        if (isBillingConnectionFinished && inAppConnectionListener != null) {

            isBillingConnectionFinished = false;
            inAppConnectionListener.connectionStatus(isBillingClientConnected);
        }
    }

    /**
     * Overwritten by every constructor call, so it refers to the latest manager; null before any
     * construction and after destroy.
     */
    public static InAppManager instance;

    public static InAppManager getInstance() {

        return instance;
    }

    public InAppManager(Context context, Activity activity) {

        instance = this;
        mContext = context;
        mActivity = activity;

        removeAdsID = mContext.getResources().getString(R.string.no_ads_id);

        isBillingClientConnected = false;

        isBillingConnectionFinished = false;

        isBillingFlowLaunched = false;

        skuDetailsArrayList = new ArrayList<>();

        // File name is the package name followed by a resource string; keys are sku ids, values
        // whether the item is owned.
        inAppSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + mContext.getResources().getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);

        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                // Acknowledgements from the startup replay stay silent: after a restart an owned
                // item is acknowledged with isBillingFlowLaunched false, so no toast appears.
                if (finishedLoading && isBillingFlowLaunched) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.purchase_successful), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.purchase_unsuccessful), Toast.LENGTH_LONG).show();

                    // Cleared so only the first acknowledgement after a launched flow shows a
                    // toast.
                    isBillingFlowLaunched = false;
                }
            }
        };

        // Connection starts immediately, so setup callbacks may arrive after the constructor has
        // returned.
        buildClient();
    }

    private void buildClient() {

        billingClient = BillingClient.newBuilder(mActivity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
                // Non-OK results, such as a cancelled flow, or a null list leave stored ownership
                // untouched.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        updateSP(purchase);
                    }
                }
            }
        }).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Set on failure too, so a listener registered later still receives the outcome.
                isBillingConnectionFinished = true;

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    isBillingClientConnected = true;
                    // Both queries need a ready client, so they run only after a successful setup.
                    initSkuDetailsResponse();
                    queryPurchases();
                } else {

                    isBillingClientConnected = false;
                }

                if (inAppConnectionListener != null) {
                    inAppConnectionListener.connectionStatus(isBillingClientConnected);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                // Only the flag and the listener are updated here.
                isBillingClientConnected = false;

                if (inAppConnectionListener != null) {

                    inAppConnectionListener.connectionStatus(isBillingClientConnected);
                }
            }
        });
    }

    private void initSkuDetailsResponse() {

        SkuDetailsParams.Builder params;
        params = SkuDetailsParams.newBuilder();

        List<String> skuList = new ArrayList<>();
        skuList.add(removeAdsID);
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // When the client is not ready no query is sent, and the details list stays empty.
        if (billingClient != null && billingClient.isReady()) {

            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                // Appended in response order; with the single requested id, index
                                // 0 is that product.
                                skuDetailsArrayList.addAll(skuDetailsList);
                            }
                        }
                    });
        }
    }

    private void queryPurchases() {

        if (billingClient != null && billingClient.isReady()) {

            // Unlike the details query, this returns its result directly rather than through a
            // callback.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

            if (purchasesResult.getPurchasesList() != null && purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    updateSP(purchase);
                }
            }
        }
    }

    /**
     * pos is an index into skuDetailsArrayList and must not be negative; a pos at or past the size
     * is ignored, e.g. before details arrive the size is 0, so beginPurchase(0) does nothing.
     */
    public void beginPurchase(int pos) {

        if (skuDetailsArrayList != null && pos < skuDetailsArrayList.size()) {

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsArrayList.get(pos)).build();

            if (billingClient != null && billingClient.isReady()) {
                // Set before launching so the acknowledgement callback for this purchase shows its
                // toast.
                isBillingFlowLaunched = true;
                billingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        }
    }

    private void updateSP(Purchase purchase) {

        // Any other state, such as pending, stores false for that sku.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            inAppSharedPreferences.edit().putBoolean(purchase.getSku(), true).apply();

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // Runs for every purchased item seen, including ones replayed at startup.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {

            inAppSharedPreferences.edit().putBoolean(purchase.getSku(), false).apply();
        }
    }

    /**
     * Returns the live list, so changes by the caller affect which product beginPurchase uses.
     */
    public ArrayList<SkuDetails> getSkuDetailsArrayList() {

        return skuDetailsArrayList;
    }

    /**
     * Must be set to true for acknowledgement toasts to appear.
     */
    public void setFinishedLoading(boolean finish) {

        finishedLoading = finish;
    }

    public void destroy() {

        // The connection is ended and the client released only when it is ready; the static
        // instance is cleared either way, so getInstance then returns null.
        if (billingClient != null && billingClient.isReady()) {

            billingClient.endConnection();
            billingClient = null;
        }

        instance = null;
    }
}
