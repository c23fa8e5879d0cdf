/*
 * Holds a payment card's holder name, last four digits, expiry month and year, CVV and ZIP as
 * strings, with null-safe value equality over all seven fields.
 */
package com.netflix.portal.model.account;

/**
 * Simple data bean for credit card
 * info.
 * 
 */
public class CreditCard {
	private String firstName;
	private String lastName;
	private String lastFour;
	private String expirationMonth;
	/**
	 * The field name is used as it stands; its accessors are getGetExpirationYear and
	 * setGetExpirationYear, so bean introspection names the property getExpirationYear.
	 */
	private String getExpirationYear;
	private String cvv;
	private String zip;

	public CreditCard() {
	}

	/**
	 * Takes the year as its fifth argument, before zip; swapping these two arguments still
	 * compiles, since both are String.
	 */
	public CreditCard(String firstName, String lastName, String lastFour, String expirationMonth, String getExpirationYear, String zip) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.lastFour = lastFour;
		this.expirationMonth = expirationMonth;
		this.getExpirationYear = getExpirationYear;
		this.zip = zip;
	}
	
	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(String string) {
		this.lastName = string;
	}

	public String getLastFour() {
		return this.lastFour;
	}

	public void setLastFour(String lastFour) {
		this.lastFour = lastFour;
	}

	public String getExpirationMonth() {
		return this.expirationMonth;
	}

	public void setExpirationMonth(String expirationMonth) {
		this.expirationMonth = expirationMonth;
	}

	public String getGetExpirationYear() {
		return this.getExpirationYear;
	}

	public void setGetExpirationYear(String getExpirationYear) {
		this.getExpirationYear = getExpirationYear;
	}

	public String getZip() {
		return this.zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * Compares field by field, null-safely: two null fields match, while a null and a non-null do
	 * not. The getClass check rejects subclasses.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		CreditCard that = (CreditCard) o;

		if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null)
			return false;
		if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null)
			return false;
		if (lastFour != null ? !lastFour.equals(that.lastFour) : that.lastFour != null)
			return false;
		if (expirationMonth != null ? !expirationMonth.equals(that.expirationMonth) : that.expirationMonth != null)
			return false;
		if (getExpirationYear != null ? !getExpirationYear.equals(that.getExpirationYear) : that.getExpirationYear != null)
			return false;
		if (cvv != null ? !cvv.equals(that.cvv) : that.cvv != null)
			return false;
		if (zip != null ? !zip.equals(that.zip) : that.zip != null)
			return false;

		return true;
	}

	/**
	 * Combines the same fields as equals, each step multiplying by 31 and adding the field hash,
	 * or 0 for null, with int overflow wrapping. A card with every field null hashes to 0.
	 */
	@Override
	public int hashCode() {
		int result = firstName != null ? firstName.hashCode() : 0;
		result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
		result = 31 * result + (lastFour != null ? lastFour.hashCode() : 0);
		result = 31 * result + (expirationMonth != null ? expirationMonth.hashCode() : 0);
		result = 31 * result + (getExpirationYear != null ? getExpirationYear.hashCode() : 0);
		result = 31 * result + (cvv != null ? cvv.hashCode() : 0);
		result = 31 * result + (zip != null ? zip.hashCode() : 0);
		return result;
	}
}
