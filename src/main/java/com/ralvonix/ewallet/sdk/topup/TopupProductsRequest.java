/*
 * Looks up the top-up products available for a phone number through the signed request base, with
 * no session token. It parses the reply's mobile brand, phone number and product list. Parsing
 * runs only if the base response already reports success, so a failed reply leaves all three
 * getters returning null. Products that TopupProduct.fromMap rejects are logged as warnings and
 * skipped.
 */
package com.ralvonix.ewallet.sdk.topup;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class TopupProductsRequest
    extends SignedJanaApiRequest
{
    private static final String TAG = TopupProductsRequest.class.getSimpleName();

    @Override
    public JanaApiResponse getResponse()
    {
        return createResponse();
    }

    @Override
    protected String endpoint()
    {
        return "topup/get_products";
    }

    public TopupProductsRequest(String phoneNumber)
    {
        postArgs.put("phone_number", phoneNumber);
    }

    public TopupProductsResponse createResponse()
    {
        return new TopupProductsResponse(response);
    }

    public static class TopupProductsResponse
        extends JanaApiResponse
    {
        private String mobileBrand;
        private String phoneNumber;
        private List products;

        public TopupProductsResponse(Response response)
        {
            super(response);
        }

        @Override protected void parseExtra()
        {
            // On an already failed response no field is set and nothing else is checked.
            if(isSuccessful())
            {
                mobileBrand = (String)getResponseDataItem(String.class, "mobile_brand");
                // mobile_brand and phone_number are not checked, so either may be null even on
                // success, and only the products list is required.
                phoneNumber = (String)getResponseDataItem(String.class, "phone_number");
                List responseProducts = (List)getResponseDataItem(List.class, "products");
                if( responseProducts == null ) { setSuccessful(false); return; }
                else
                {
                    products = new ArrayList();
                    for(Map m: (List<Map>)responseProducts)
                    {
                        TopupProduct p = TopupProduct.fromMap(m);
                        // An invalid entry is skipped with a warning rather than failing the
                        // response, so three products with one invalid leave getProducts with two.
                        if( p == null ) { Log.w(TopupProductsRequest.TAG, "Ignoring invalid product record"); continue; }
                        products.add(p);
                    }
                }
            }
        }

        public String getMobileBrand()
        {
            return mobileBrand;
        }

        public String getPhoneNumber()
        {
            return phoneNumber;
        }

        public List getProducts()
        {
            return products;
        }
    }
}
