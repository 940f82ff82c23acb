// Stand-in for Play Billing: the versions served lack Purchase.getSku(), which InAppManager calls; billing is not rebuilt and answers unpaid.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
