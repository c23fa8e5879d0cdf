package com.netflix.portal.model.auth;

/**
 * A hold on the account. Its fields are not read by the client.
 */
public class Hold {
}
