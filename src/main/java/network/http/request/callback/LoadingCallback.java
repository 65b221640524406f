package network.http.request.callback;

/**
 * Shown while a request runs and hidden when it ends, whether it succeeded or failed.
 */
public interface LoadingCallback {
    void showLoading();

    void hideLoading();
}
