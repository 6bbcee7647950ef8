package co.miravio.listeners;

/**
 * runs actions when the rate this app dialog is closed after user has rated
 * and any other actions that need to be taken on events like rate or dont ask again
 */
public interface RateAppListener {

    /**
     * Called when feedback is submitted; dontAskAgain says whether to stop prompting.
     */
    void onSubmitFeedback(boolean dontAskAgain);

    void onRateStarsClick(float rating);

    void onMaybeLaterClick();
}
