// Stand-in for the JS side of React Native's Promise: it keeps the outcome for the caller to read.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private boolean settled;
    private Object value;
    private String errorCode;

    @Override
    public void resolve(Object value) {
        settle(value, null);
    }

    @Override
    public void reject(String code, String message) {
        settle(message, code);
    }

    private void settle(Object value, String errorCode) {
        if (settled) throw new IllegalStateException("Promise already settled");
        settled = true;
        this.value = value;
        this.errorCode = errorCode;
    }

    public boolean isSettled() {
        return settled;
    }

    /** The resolved value, or the rejection's message. */
    public Object getValue() {
        return value;
    }

    /** The rejection's code; null when resolved. */
    public String getErrorCode() {
        return errorCode;
    }
}
