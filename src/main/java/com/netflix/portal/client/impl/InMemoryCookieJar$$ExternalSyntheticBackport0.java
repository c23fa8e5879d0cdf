/*
 * Declares an empty final class with no members, state or behavior.
 */
package com.netflix.portal.client.impl;

public final class InMemoryCookieJar$$ExternalSyntheticBackport0 {
}
