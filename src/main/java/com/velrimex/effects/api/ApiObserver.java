/*
 * Adapts an RxJava Observer to two callbacks: each emitted value goes to onSuccess, and an error
 * is turned into one message string for onFailure. Subscription and completion do nothing, so
 * nothing here disposes the request.
 */
package com.velrimex.effects.api;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import http.api.client.ApiException;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Hands a request's payload to onSuccess. A refused call gives the server's msg to onFailure;
 * any other error gives a readable message instead.
 */
public abstract class ApiObserver<T> implements Observer<T> {

    protected abstract void onSuccess(T data);

    protected abstract void onFailure(String msg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(messageOf(e));
    }

    @Override
    public void onComplete() {
    }

    /**
     * The checks run from most to least specific: SocketTimeoutException, ConnectException and
     * UnknownHostException are all IOExceptions, so they must come before the general IOException
     * branch. Anything unmatched, such as a parse failure, falls through to the last message.
     */
    private static String messageOf(Throwable e) {
        if (e instanceof ApiException) {
            return e.getMessage();
        }
        if (e instanceof HttpException) {
            return "服务器错误（" + ((HttpException) e).code() + "）";
        }
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "无法连接服务器，请检查网络";
        }
        if (e instanceof IOException) {
            return "网络异常，请稍后重试";
        }
        return "数据解析失败";
    }
}
