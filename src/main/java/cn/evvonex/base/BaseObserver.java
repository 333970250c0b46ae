package cn.evvonex.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.evvonex.utils.CommonUtils;

import io.reactivex.observers.DisposableObserver;

import retrofit2.HttpException;

/**
 * Sorts the server's answers: code 200 goes to onSuccess, any other code or a failed call to onError.
 */
public abstract class BaseObserver<T> extends DisposableObserver<T> {

    public BaseObserver() {
    }

    public BaseObserver(boolean showLoading) {
    }

    public abstract void onSuccess(T o);

    public abstract void onError(int code, String msg);

    @Override
    public void onNext(T o) {
        JsonObject body = CommonUtils.getGson().toJsonTree(o).getAsJsonObject();
        JsonElement code = body.get("code");
        JsonElement msg = body.get("msg");
        if (code != null && code.getAsInt() == 200) {
            onSuccess(o);
        } else {
            onError(code == null ? 0 : code.getAsInt(), msg == null || msg.isJsonNull() ? null : msg.getAsString());
        }
    }

    /**
     * A call that brings no answer gives its HTTP status and reason, or 0 and no message.
     */
    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            onError(((HttpException) e).code(), ((HttpException) e).message());
        } else {
            onError(0, null);
        }
    }

    @Override
    public void onComplete() {
    }
}
