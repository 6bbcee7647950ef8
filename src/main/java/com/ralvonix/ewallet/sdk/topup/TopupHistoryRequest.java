/*
 * Requests a session's top-up history and turns each map in the reply's topups list into a
 * TopupRecord. The one-argument constructor sends only the session token. The three-argument one
 * chains to it and adds the since and limit bounds. A missing topups list fails the response,
 * while malformed records are logged and skipped.
 */
package com.ralvonix.ewallet.sdk.topup;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class TopupHistoryRequest
    extends SessionRequest
{
    private static final String TAG = TopupHistoryRequest.class.getSimpleName();

    @Override
    public JanaApiResponse getResponse()
    {
        return createResponse();
    }

    public TopupHistoryRequest(String sessionToken)
    {
        setSessionToken(sessionToken);
    }

    /**
     * Chaining sets the session token first, then since is posted as a long and limit as an int,
     * unchanged.
     */
    public TopupHistoryRequest(String sessionToken, long since, int limit)
    {
        this(sessionToken);
        postArgs.put("since", since);
        postArgs.put("limit", limit);
    }

    @Override
    protected String endpoint()
    {
        return "history/topup_history";
    }

    public TopupHistoryResponse createResponse()
    {
        return new TopupHistoryResponse(response);
    }

    public static class TopupHistoryResponse
            extends JanaApiResponse
    {
        private List records;

        public TopupHistoryResponse(Response response)
        {
            super(response);
        }

        @Override protected void parseExtra()
        {
            super.parseExtra();
            List topups = (List)getResponseDataItem(List.class, "topups");
            // records stays null in this case, so getRecords returns null rather than an empty
            // list.
            if( topups  == null ) { setSuccessful(false); return; }
            else
            {
                records = new ArrayList();
                for(Map record: (List<Map>)topups)
                {
                    TopupRecord tr = TopupRecord.fromMap(record);
                    // Skipped entries only shrink the list and never mark the response
                    // unsuccessful, so three topups with one malformed yield two records.
                    if( tr == null ) { Log.e(TopupHistoryRequest.TAG, "Ignoring malformed topup object"); continue; }
                    records.add(tr);
                }
            }
        }

        public List getRecords()
        {
            return records;
        }
    }
}
