/*
 * Contract for responses that parse and then expose experiment data.
 */
package com.pelsatro.client.api.experiments;

import com.pelsatro.client.models.experiments.ExperimentData;

public interface ResponseWithExperimentData {
    public void parseExperimentData();
    public ExperimentData getExperimentData();
}
