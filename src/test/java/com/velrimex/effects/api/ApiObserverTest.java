/*
 * Checks the failure messages an ApiObserver subscriber gets, and the loading callback that
 * RxSchedulers.applySchedulers wraps around a request. lookup() fires a real getLookup call
 * through ApiClient to the Backend rule's MockWebServer. It records "success" or the failure
 * message in calls. Backend.await idles the main looper, where observeOn delivers results, until
 * calls reaches the expected size.
 */
package com.velrimex.effects.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrimex.effects.Backend;
import com.velrimex.effects.bean.Lookup;

import http.api.client.ApiClient;
import http.api.client.rx.RxSchedulers;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import network.http.request.callback.LoadingCallback;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules every call rests on: failure messages, and the loading shown and hidden. */
@RunWith(RobolectricTestRunner.class)
public class ApiObserverTest {
    @Rule
    public Backend backend = new Backend();

    private final List<String> calls = new CopyOnWriteArrayList<>();

    private void lookup() {
        // A null callback applies only the io-to-main switch and shows no loading.
        ApiClient.create(ApiService.class).getLookup("x").compose(RxSchedulers.applySchedulers(null))
                .subscribe(new ApiObserver<Lookup>() {
                    @Override
                    protected void onSuccess(Lookup data) {
                        calls.add("success");
                    }

                    @Override
                    protected void onFailure(String msg) {
                        calls.add(msg);
                    }
                });
    }

    @Test
    public void refusedCallGivesServerMessageAndNetworkErrorAReadableOne() throws Exception {
        // A code-1 envelope makes ApiClient's converter throw ApiException with this msg, which
        // reaches onFailure unchanged.
        backend.refuse("/lookup", "未找到配置：x");
        lookup();
        Backend.await(() -> calls.size() == 1);
        // With the server down the second call cannot connect. The observer reports that network
        // error with its own fixed message, not the exception's text.
        backend.server.shutdown();
        lookup();
        Backend.await(() -> calls.size() == 2);
        assertEquals("[未找到配置：x, 无法连接服务器，请检查网络]", calls.toString());
    }

    @Test
    public void loadingShownOnMainThreadWhileRunningAndHiddenWhenItEndsEitherWay() {
        LoadingCallback loading = new LoadingCallback() {
            @Override
            public void showLoading() {
                calls.add("show" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void hideLoading() {
                calls.add("hide" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        // Emits nothing until told, so the request stays running between the show and the forced
        // error.
        PublishSubject<Integer> failing = PublishSubject.create();
        failing.compose(RxSchedulers.applySchedulers(loading)).subscribe(v -> { }, e -> { });
        // The extra subscribeOn(main) runs doOnSubscribe on the main looper, so one idle shows the
        // loading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[showtrue]", calls.toString());
        // The error ends the stream and doFinally hides the loading. The empty error handler keeps
        // the exception from being rethrown.
        failing.onError(new IOException());
        Backend.await(() -> calls.size() == 2);
        // An empty Observable completes at once, covering the success path: a second show and
        // hide, both on the main thread.
        Observable.empty().compose(RxSchedulers.applySchedulers(loading)).subscribe();
        Backend.await(() -> calls.size() == 4);
        assertEquals("[showtrue, hidetrue, showtrue, hidetrue]", calls.toString());
    }
}
