// Stand-in for the Facebook SDK 3.x FacebookRequestError: a Request failed.
package com.facebook;

/**
 * Carries no details here, unlike the SDK class, which gives the error's code and message.
 */
public class FacebookRequestError {
}
