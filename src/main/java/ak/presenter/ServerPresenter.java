package ak.presenter;

/**
 * The server list screen's presenter: loads the servers this one is connected with.
 */
public interface ServerPresenter {
    void loadServers();

    /**
     * Cancels a load still running.
     */
    void destroy();
}
