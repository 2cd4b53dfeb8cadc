// Stand-in for the Facebook SDK 3.x GraphUser: a user's id and name.
package com.facebook.model;

/**
 * Only id and name, unlike the SDK's fuller GraphUser.
 */
public interface GraphUser {
    String getId();

    String getName();
}
