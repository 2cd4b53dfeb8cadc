// Stand-in for the Facebook SDK 3.x Response: the outcome of a Request.
package com.facebook;

/**
 * Holds only the error, unlike the SDK's Response, which also gives the graph object.
 */
public class Response {
    private final FacebookRequestError mError;

    Response(FacebookRequestError error) {
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
