/*
 * Declares an empty public class with no fields or methods, only the implicit constructor.
 */
package com.netflix.portal.client.impl;

public class InMemoryCookieJarHelper {
}
