/*
 * Fetches the ad rotation settings from the get_rotate_ads_config endpoint through the signed
 * request base class. Its inner response type reads one nested map from the response data and
 * flags the response unsuccessful when that map is absent. It then pulls the rotation interval and
 * the per-cycle maximum from the map.
 */
package com.pelsatro.client.api.experiments;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.util.MapUtil;

import java.util.HashMap;

import okhttp3.Response;

public class GetRotateAdsConfigRequest extends SignedFIBRequest {

  private static final String ROTATE_ADS_CONFIG = "rotate_ads_config";
  private static final String INTERVAL = "interval";
  private static final String MAX_ADS_PER_CYCLE = "max_ads_per_cycle";

  @Override protected String endpoint() {
    return "get_rotate_ads_config";
  }

  @Override public FIBResponse getResponse() {
    return new GetRotateAdsConfigResponse(response);
  }

  public class GetRotateAdsConfigResponse extends FIBResponse {

    private HashMap rotateAdsConfig;

    private Integer rotationInterval;
    private Integer maxAdsPerCycle;

    public GetRotateAdsConfigResponse(Response response) {
      super(response);
    }

    @Override protected void parseExtra() {
      rotateAdsConfig = getResponseDataItem(HashMap.class, ROTATE_ADS_CONFIG);

      // The unsuccessful flag does not end parsing, so both lookups below still run with the null
      // map.
      if (rotateAdsConfig == null) {
        setSuccessful(false);
      }

      // Both lookups pass null as the final argument, unlike the fixed numbers used by the
      // fill-cache request.
      rotationInterval = MapUtil.getResponseDataItem(rotateAdsConfig, Integer.class, INTERVAL, null);
      maxAdsPerCycle = MapUtil.getResponseDataItem(rotateAdsConfig, Integer.class, MAX_ADS_PER_CYCLE, null);
    }

    public Integer getRotationInterval() {
      return rotationInterval;
    }

    public Integer getMaxAdsPerCycle() {
      return maxAdsPerCycle;
    }
  }
}
