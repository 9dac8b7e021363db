/*
 * Receives the raw response body: onSuccess on success, onField on failure.
 */
package com.cyvenor.haicheng.http;

public interface OnResponsListener {
    void onSuccess(String content);

    void onField(String content);
}
