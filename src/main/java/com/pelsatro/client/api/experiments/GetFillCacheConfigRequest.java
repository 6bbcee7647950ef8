/*
 * Requests the fill-cache configuration from the get_fill_cache_config endpoint through the signed
 * request base class, and wraps the HTTP response in an inner response type. That type's
 * parseExtra reads two nested maps from the response data. It marks the response unsuccessful when
 * either map is absent, then extracts five typed settings from them for the getters to return.
 */
package com.pelsatro.client.api.experiments;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.util.MapUtil;

import java.util.HashMap;

import okhttp3.Response;

public class GetFillCacheConfigRequest extends SignedFIBRequest {

  /**
   * These two keys name the nested maps in the response data. The other keys are looked up inside
   * those maps, not at the top level.
   */
  private static final String FILL_CACHE_CONFIG = "fill_cache_config";
  private static final String TARGET_CACHE_CONFIG = "target_cache_config";
  private static final String CACHE_ON_POWER = "power";
  private static final String CACHE_ON_WIFI = "wifi";
  private static final String ADS_TO_LOAD = "ads_to_load";
  private static final String TARGET_CACHE_SIZE = "target_cache_size";
  private static final String REFILL_THRESHOLD = "refill_threshold";

  @Override protected String endpoint() {
    return "get_fill_cache_config";
  }

  @Override public FIBResponse getResponse() {
    // The response object is built from the inherited response field, so it wraps whatever
    // response the base class holds when this is called.
    return new GetFillCacheConfigResponse(response);
  }

  public class GetFillCacheConfigResponse extends FIBResponse {

    private HashMap fillCacheConfig;
    private HashMap targetCacheConfig;

    private Boolean cacheOnPower;
    private Boolean cacheOnWifi;
    private Integer adsToLoad;
    private Integer targetCacheSize;
    private Integer refillThreshold;

    public GetFillCacheConfigResponse(Response response) {
      super(response);
    }

    @Override protected void parseExtra() {
      fillCacheConfig = getResponseDataItem(HashMap.class, FILL_CACHE_CONFIG);
      targetCacheConfig = getResponseDataItem(HashMap.class, TARGET_CACHE_CONFIG);

      // If either map is missing, the response is flagged unsuccessful, but parsing does not stop.
      // The lookups below still run and receive the null map.
      if (fillCacheConfig == null || targetCacheConfig == null) {
        setSuccessful(false);
      }

      // Power, wifi and ads to load are read from the fill map, and the last two settings from the
      // target map. The final argument differs by field: false for both flags, 0 for ads to load,
      // and 10 for both target size and refill threshold.
      cacheOnPower = MapUtil.getResponseDataItem(fillCacheConfig, Boolean.class, CACHE_ON_POWER, false);
      cacheOnWifi = MapUtil.getResponseDataItem(fillCacheConfig, Boolean.class, CACHE_ON_WIFI, false);
      adsToLoad = MapUtil.getResponseDataItem(fillCacheConfig, Integer.class, ADS_TO_LOAD, 0);
      targetCacheSize = MapUtil.getResponseDataItem(targetCacheConfig, Integer.class, TARGET_CACHE_SIZE, 10);
      refillThreshold = MapUtil.getResponseDataItem(targetCacheConfig, Integer.class, REFILL_THRESHOLD, 10);
    }

    public Boolean getCacheOnPower() {
      return cacheOnPower;
    }

    public Boolean getCacheOnWifi() {
      return cacheOnWifi;
    }

    public Integer getAdsToLoad() {
      return adsToLoad;
    }

    public Integer getTargetCacheSize() {
      return targetCacheSize;
    }

    public Integer getRefillThreshold() {
      return refillThreshold;
    }
  }
}
