package com.pelsatro.fibadutils;

/**
 * Settings of the ad cache.
 */
public class AdCacheConfig {

    /**
     * Keeps a pool near targetSize ads: once fewer than refillThreshold are left, the pool loads
     * what it lacks to reach targetSize again.
     */
    public static class Limits implements AdLoader {
        private final int targetSize;
        private final int refillThreshold;

        /**
         * @throws IllegalArgumentException unless 1 <= targetSize and 0 <= refillThreshold <= targetSize
         */
        public Limits(int targetSize, int refillThreshold) {
            if (targetSize < 1 || refillThreshold < 0 || refillThreshold > targetSize) {
                throw new IllegalArgumentException("Ad cache limits out of range: target size " + targetSize
                        + ", refill threshold " + refillThreshold);
            }
            this.targetSize = targetSize;
            this.refillThreshold = refillThreshold;
        }

        @Override
        public boolean needsLoad(FibAdPool pool) {
            return pool.availableCount(null) < refillThreshold;
        }

        @Override
        public int load(FibAdPool pool) {
            return targetSize - pool.availableCount(null);
        }
    }
}
