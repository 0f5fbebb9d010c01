/*
 * Receives the outcome of a typed request, either a result or an Error.
 */
package com.ralnozo.template.base.http;

public interface Callback<T> {
    Object onSucceed(T result);

    void onFail(Error e);
}
