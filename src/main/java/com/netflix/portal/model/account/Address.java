/*
 * Mutable bean for a postal address whose eight string fields are set one by one and compared by
 * value, so two instances with the same contents are equal and hash alike; any field may be null.
 */
package com.netflix.portal.model.account;

import java.util.Objects;

/**
 * A postal address, with the fields of the address form.
 */
public class Address {
	private String firstName;
	private String lastName;
	private String streetAddress1;
	private String streetAddress2;
	private String company;
	private String city;
	private String state;
	private String zip;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getStreetAddress1() {
		return streetAddress1;
	}

	public void setStreetAddress1(String streetAddress1) {
		this.streetAddress1 = streetAddress1;
	}

	public String getStreetAddress2() {
		return streetAddress2;
	}

	public void setStreetAddress2(String streetAddress2) {
		this.streetAddress2 = streetAddress2;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Address))
			return false;
		Address a = (Address) o;
		// Uses Objects.equals so that two null fields count as equal instead of throwing; all
		// eight fields must match.
		return Objects.equals(firstName, a.firstName) && Objects.equals(lastName, a.lastName)
				&& Objects.equals(streetAddress1, a.streetAddress1) && Objects.equals(streetAddress2, a.streetAddress2)
				&& Objects.equals(company, a.company) && Objects.equals(city, a.city) && Objects.equals(state, a.state)
				&& Objects.equals(zip, a.zip);
	}

	@Override
	public int hashCode() {
		// Hashes the same eight fields that equals compares. If a field changes after the object
		// is stored in a HashSet or used as a map key, the entry stays filed under its old hash.
		return Objects.hash(firstName, lastName, streetAddress1, streetAddress2, company, city, state, zip);
	}
}
