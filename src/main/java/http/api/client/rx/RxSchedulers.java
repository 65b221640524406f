package http.api.client.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import network.http.request.callback.LoadingCallback;

/**
 * Thread switching shared by every request: the work runs on the io scheduler and the results
 * arrive on the main thread.
 */
public class RxSchedulers {

    /**
     * A non-null callback is shown on the main thread when the request is subscribed and hidden
     * when it completes, fails or is disposed. A null callback shows nothing.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers(final LoadingCallback callback) {
        return upstream -> {
            Observable<T> observable = upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            if (callback == null) {
                return observable;
            }
            return observable.doOnSubscribe(disposable -> callback.showLoading())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doFinally(callback::hideLoading);
        };
    }
}
