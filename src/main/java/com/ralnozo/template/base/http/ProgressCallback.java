/*
 * Reports success, failure and progress given as current out of total.
 */
package com.ralnozo.template.base.http;

public interface ProgressCallback {
    void onSucceed();

    void onFail();

    void onProgress(long total, long current);
}
