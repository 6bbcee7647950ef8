/*
 * Event pairing an experiment name with a Context; the constructor keeps the application context
 * instead of the one passed in, so holding the event does not keep an Activity alive.
 */
package co.miravio.events;

import android.content.Context;

public class ExperimentMetaDataUpdated {

    private Context appContext;
    private String experimentName;

    public ExperimentMetaDataUpdated(Context context, String experimentName){
        this.appContext = context.getApplicationContext();
        this.experimentName = experimentName;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public Context getAppContext() {
        return appContext;
    }
}
