package ak.presenter;

import android.text.SpannableString;

/**
 * Finding an enterprise (by ID or by server data) and choosing it.
 */
public interface IChooseEnterprisePresenter {
    void init();

    /**
     * Looks the enterprise up by its ID through discovery.
     */
    void queryEnterprise(String id);

    /**
     * Takes the enterprise from server configuration data (JSON).
     */
    void loadServer(String serverData);

    /**
     * Chooses the enterprise found last.
     */
    void chooseEnterprise();

    /**
     * Back from the found enterprise to the search.
     */
    void chooseEnterpriseAgain();

    /**
     * The "click here for the trial server" text.
     */
    SpannableString getTrailServerSpannableString();
}
