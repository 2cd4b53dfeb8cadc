// Stand-in for the Facebook SDK 3.x SessionState (the SDK is served only as an AAR with its own
// resources): the states a Session passes through.
package com.facebook;

public enum SessionState {
    /**
     * Lacks the SDK's OPENING state, so a session goes straight to opened or failed.
     */
    CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
