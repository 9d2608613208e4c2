/*
 * Gives xUtils CommonCallback empty onCancelled and onFinished, so subclasses implement only
 * onSuccess and onError.
 */
package com.galriro.maitexi.http;

import org.xutils.common.Callback;

/**
 * 请求返回监听类
 */
public abstract class ServerCallback<ResultType> implements Callback.CommonCallback<ResultType> {

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
