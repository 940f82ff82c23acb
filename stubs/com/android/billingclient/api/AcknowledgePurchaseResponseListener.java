// Stand-in for Play Billing: the versions served lack Purchase.getSku(), which InAppManager calls; billing is not rebuilt and answers unpaid.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
