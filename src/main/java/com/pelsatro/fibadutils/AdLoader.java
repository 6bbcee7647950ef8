package com.pelsatro.fibadutils;

/**
 * Decides when a {@link FibAdPool} loads ads and how many.
 */
public interface AdLoader {

    /**
     * Whether the pool should load more ads now.
     */
    boolean needsLoad(FibAdPool pool);

    /**
     * How many ads the pool should load now; zero or less loads none.
     */
    int load(FibAdPool pool);
}
