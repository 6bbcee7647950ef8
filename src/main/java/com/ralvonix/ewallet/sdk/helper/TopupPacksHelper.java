/*
 * Keeps the stored top-up products in step with the server, one phone number at a time.
 * fetchTopupProducts sends one asynchronous request for a single number and reports back through
 * TopupPacksCallback, while syncTopupPacks walks every enabled number with blocking requests. Both
 * routes end in saveProducts, which tags each product with the response's mobile brand, saves it,
 * records the brand with the current clock time and links the number to that brand. In the sync
 * loop, a failure for one number is logged and the loop moves on to the next.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.topup.TopupProductsRequest;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.util.StringUtils;

/**
 * Fetches the top-up products offered for a number and stores them under the number's mobile
 * brand, with the time the brand's products were refreshed.
 */
public class TopupPacksHelper {

    private static final String TAG = TopupPacksHelper.class.getSimpleName();

    /**
     * onError covers a missing client, a transport failure, an unsuccessful response and a
     * response without a brand.
     */
    public interface TopupPacksCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Fetches in the background; the callback is called on the client's thread.
     */
    public static void fetchTopupProducts(Context context, String phoneNumber, TopupPacksCallback callback) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            callback.onError();
            return;
        }
        // The response callback holds the application context, so an activity passed in is not
        // kept alive past the request.
        client.sendWithErrorCallback(new TopupProductsRequest(phoneNumber),
                new ProductsResponseCallback(context.getApplicationContext(), phoneNumber, callback),
                new ProductsFailureCallback(callback));
    }

    /**
     * Refreshes the products of every enabled number. Blocks: call it off the main thread.
     */
    public static void syncTopupPacks(Context context) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return;
        }
        // Requests run one after another, so the call takes as long as all of them together.
        for (PhoneNumber number : AccountStore.getInstance(context).getEnabledPhoneNumbers()) {
            JanaApiResponse response = client.execute(new TopupProductsRequest(number.getNumber())).getResponse();
            if (!saveProducts(context, number.getNumber(), (TopupProductsRequest.TopupProductsResponse) response)) {
                Log.w(TAG, "Failed to sync the products of " + number.getNumber());
            }
        }
    }

    /**
     * Returns false, storing nothing, for a failed response or one without a mobile brand.
     */
    static boolean saveProducts(Context context, String phoneNumber, TopupProductsRequest.TopupProductsResponse response) {
        // The brand is read before the success check. Every product in one response gets this same
        // brand.
        String brand = response.getMobileBrand();
        if (!response.isSuccessful() || StringUtils.isEmpty(brand)) {
            return false;
        }
        AccountStore store = AccountStore.getInstance(context);
        for (Object item : response.getProducts()) {
            TopupProduct product = (TopupProduct) item;
            // The brand is set on each product before it is saved, so stored products carry the
            // brand of the response they came in.
            product.setMobileBrand(brand);
            store.saveTopupProduct(product);
        }
        // The brand's time is written on every successful save, even when the product list is
        // empty, so it shows when the brand was last refreshed.
        store.saveMobileBrand(new MobileBrand(brand, Clock.getInstance().getMillis()));
        // The number is linked to the brand only after that brand's products are stored.
        store.setPhoneNumberMobileBrand(phoneNumber, brand);
        return true;
    }

    private static class ProductsResponseCallback implements JanaApiResponse.ResponseCallback {
        private final Context context;
        private final String phoneNumber;
        private final TopupPacksCallback callback;

        ProductsResponseCallback(Context context, String phoneNumber, TopupPacksCallback callback) {
            this.context = context;
            this.phoneNumber = phoneNumber;
            this.callback = callback;
        }

        @Override
        public void onResponse(JanaApiResponse response) {
            // This runs on the client's callback thread, so the store writes in saveProducts
            // happen on that thread as well.
            if (saveProducts(context, phoneNumber, (TopupProductsRequest.TopupProductsResponse) response)) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }
    }

    private static class ProductsFailureCallback implements JanaApiResponse.FailureCallback {
        private final TopupPacksCallback callback;

        ProductsFailureCallback(TopupPacksCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure() {
            callback.onError();
        }
    }
}
