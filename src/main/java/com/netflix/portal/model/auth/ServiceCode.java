/*
 * Wraps a single service code string that only the constructor sets; the no-arg constructor leaves
 * it null.
 */
package com.netflix.portal.model.auth;

public class ServiceCode {
	private String serviceCode;

	public ServiceCode() {}

	public ServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getServiceCode() {
		return serviceCode;
	}
}
