/*
 * One selectable filter option: an id, a display name, whether it can still be chosen
 * (applicable), and whether it is chosen (applied). Two match counters are also kept. FilterGroup
 * creates these and bumps the counters through incrementMatches and incrementFilteredMatches.
 * Equality and hashing use id and name, while ordering compares only the id's string form.
 */
package com.netflix.portal.model.movie;

import java.util.Objects;

public class Filter implements Comparable<Filter> {

    private boolean applicable;
    private boolean applied;
    private int numFilteredMatches;
    private int numMatches;
    private Object id;
    private String name;

    /**
     * Defaults are applicable true and applied false; id stays null, so getId and compareTo need
     * an id set first.
     */
    public Filter() {
        this.applicable = true;
        this.applied = false;
    }

    public Filter(Object id, String name, boolean applicable, boolean applied) {
    	this();
        // Null ids are refused because getId and compareTo call toString on the id.
        if (id == null)
            throw new IllegalArgumentException("A filter ID cannot be null");
        this.id = id;
        setName(name);
        setApplicable(applicable);
        setApplied(applied);
    }

    public Object getId() {
        // Returns the id's string form, not the stored object, so an Integer id 7 comes back as
        // "7".
        return id.toString();
    }

    /**
     * Takes only a String, while the constructor accepts any object.
     */
    public void setId(String id) {
        if (id == null)
            throw new IllegalArgumentException("A filter ID cannot be null");
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isApplicable() {
        return applicable;
    }

    public void setApplicable(boolean applicable) {
        this.applicable = applicable;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public int getNumMatches() {
        return numMatches;
    }

    public void setNumMatches(int numMatches) {
        this.numMatches = numMatches;
    }

    public void incrementMatches() {
        ++numMatches;
    }
    public void decrementMatches() {
        // Only when the count lands exactly on 0 is applicable reset to match applied: an
        // unapplied filter with no matches becomes not applicable, while an applied one stays
        // applicable.
        --numMatches;
        if(numMatches==0)
            setApplicable(applied);
    }

    public int getNumFilteredMatches() {
        return numFilteredMatches;
    }

    public void setNumFilteredMatches(int numFilteredMatches) {
        this.numFilteredMatches = numFilteredMatches;
    }

    public void incrementFilteredMatches() {
        ++numFilteredMatches;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Filter filter = (Filter) o;

        // The same id with a different name is a different filter.
        if (Objects.equals(id, filter.id) && Objects.equals(name, filter.name)) return true;
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public int compareTo(Filter o) {
        // Ignores the name and compares text, so ids 10 and 9 order as "10" before "9".
        return id.toString().compareTo(o.id.toString());
    }
}
