// Stand-in for the Play Store's billing service (the host's part that these machines lack): a plain
// Binder answering the billing library's service interface, only for the calls that billing 5.1.0
// makes on this app's paths. Billing is supported for subs and inapp; SKU details come from the
// catalogue (catalogue.json beside this file) for the queried ids of the queried type; nothing is
// owned; a buy intent is always refused, so nothing can ever be bought through it.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public final class PlayStoreBillingService extends Binder {

    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    // Transaction codes and argument orders as billing 5.1.0's service proxy writes them.
    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_SKU_DETAILS = 2;
    private static final int GET_BUY_INTENT = 3;
    private static final int GET_PURCHASES = 4;
    private static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    private static final int IS_BILLING_SUPPORTED_EXTRA_PARAMS = 10;
    private static final int GET_PURCHASES_EXTRA_PARAMS = 11;
    private static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;

    private final JSONArray catalogue;

    /** The store's products: a JSON array of SKU details (productId, type, title, price, ...). */
    public PlayStoreBillingService(File catalogue) throws IOException, JSONException {
        this.catalogue = new JSONArray(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case IS_BILLING_SUPPORTED:
            case IS_BILLING_SUPPORTED_EXTRA_PARAMS: {
                String type = readCall(data, reply);
                reply.writeInt("subs".equals(type) || "inapp".equals(type) ? OK : BILLING_UNAVAILABLE);
                return true;
            }
            case GET_SKU_DETAILS:
            case GET_SKU_DETAILS_EXTRA_PARAMS: {
                String type = readCall(data, reply);
                writeBundle(reply, skuDetails(type, readBundle(data).getStringArrayList("ITEM_ID_LIST")));
                return true;
            }
            // Always reports nothing owned, unlike the Play Store, which lists the account's
            // purchases of the queried type.
            case GET_PURCHASES:
            case GET_PURCHASES_EXTRA_PARAMS: {
                readCall(data, reply);
                Bundle owned = response(OK);
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                writeBundle(reply, owned);
                return true;
            }
            // Always answers BILLING_UNAVAILABLE with no BUY_INTENT, unlike the Play Store, which
            // returns a purchase intent for a product it sells.
            case GET_BUY_INTENT:
            case GET_BUY_INTENT_EXTRA_PARAMS: { // payment is refused
                readCall(data, reply);
                Bundle refused = response(BILLING_UNAVAILABLE);
                refused.putString("DEBUG_MESSAGE", "This store takes no payment.");
                writeBundle(reply, refused);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Reads the arguments every call starts with (API version, package name), answers "no exception"
     * and returns the third argument: the product type, or a buy intent's SKU.
     */
    private static String readCall(Parcel data, Parcel reply) {
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // API version
        data.readString(); // package name
        reply.writeNoException();
        return data.readString();
    }

    /** The catalogue's details of each queried id that it holds as a product of [type]. */
    private Bundle skuDetails(String type, ArrayList<String> ids) {
        ArrayList<String> details = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject product = catalogue.optJSONObject(i);
            if (ids != null && ids.contains(product.optString("productId")) && type.equals(product.optString("type"))) {
                details.add(product.toString());
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }

    private static void writeBundle(Parcel reply, Bundle bundle) {
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
    }
}
