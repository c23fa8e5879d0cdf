/*
 * A search result for a person, typed PEOPLE by the full constructor, with lists of crew types and
 * headshot ids that stay null until their setters are called.
 */
package com.netflix.portal.model.search;

import java.util.List;

public class PersonResult extends SearchResult {
    private List<String> crewTypes;
    private List<Integer> headshots;
    
    public PersonResult() {
        super();
    }
    public PersonResult(int id, String name) {
        super(id, name, ResultType.PEOPLE);
    }
    public List<String> getCrewTypes() {
        return crewTypes;
    }

    public void setCrewTypes(List<String> crewTypes) {
        this.crewTypes = crewTypes;
    }
	public List<Integer> getHeadshots() {
		return headshots;
	}
	public void setHeadshots(List<Integer> headshots) {
		this.headshots = headshots;
	}
}
