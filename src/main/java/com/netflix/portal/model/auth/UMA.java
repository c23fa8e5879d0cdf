/*
 * Pairs one of eight Type categories with a free-form hold type string; both are null after the
 * no-arg constructor until set.
 */
package com.netflix.portal.model.auth;

public class UMA {
	private Type type;
	private String holdType;
	
	public enum Type {
		GENERAL, CANCELED, CUST_STOP_SHIP, ADDRESS, EMAIL, CC_EXPIRATION, CC, HUB
	}
	
	public UMA() {}
	
	public UMA(Type type, String holdType) {
		this.type = type;
		this.holdType = holdType;
	}
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public String getHoldType() {
		return holdType;
	}
	
	public void setHoldType(String holdType) {
		this.holdType = holdType;
	}	
}
