/*
 * Groups the filters of one Type, keyed by id, and writes them to JSON in a fixed property order.
 * getOrCreateFilter is the counting path: it finds or adds the filter for an id, refreshes its
 * name, makes it applicable if asked, and bumps its counters. addActiveFilter inserts an applied
 * filter and marks the group active. getFilters returns the values unsorted, or sorted by
 * comparator when one is set. The group id is the Type's ordinal, so reordering the Type constants
 * changes every id.
 */
package com.netflix.portal.model.movie;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@JsonPropertyOrder({ "id", "type", "name", "hasActiveFilters", "filters"})
public class FilterGroup {

    // Each constant's display name is its own name unless one is given, e.g. Stars shows as "Star
    // Rating" and Genre as "Genre".
    public enum Type {
        Genre,
        Subgenre,
        Moods("Mood"),
        Year,
        Years("Release Date"),
        Stars("Star Rating"),
        Rating("Parental"),
        Format("Disc Format"),
        Type,
        CC("Closed Captions and SDH"),
        Language("Languages"),
        Audio,
        Subtitles,
        Seen("Not Seen or Rated"),
        ReleaseYear;

        private final String name;

        Type() {
            name = name();
        }

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private Type type;

    // <id, entity>
    protected Map<Object, Filter> filters = new HashMap<>();

    protected Comparator<? super Filter> comparator; // Used to sort filters to get them in a particular order if so desired.

    // True if one of the filters has been activated.
    private boolean hasActiveFilters;

    public FilterGroup() {
    }

    public FilterGroup(Type type) {
        this.type = type;
    }

    public int getId() {
        // The Type's ordinal, e.g. Genre 0 and Moods 2; a null type throws a NullPointerException.
        return type.ordinal();
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getName() {
        return type.getName();
    }

    public boolean isHasActiveFilters() {
        return hasActiveFilters;
    }

    public void setHasActiveFilters(boolean hasActiveFilters) {
        this.hasActiveFilters = hasActiveFilters;
    }

    public Collection<Filter> getFilters() {
        if (filters.isEmpty() || comparator == null)
            return filters.values();

        // A TreeSet keeps only one of any filters the comparator ranks equal, so such ties drop
        // entries from the result.
        Set<Filter> sortedFilters = new TreeSet<>(comparator);
        sortedFilters.addAll(filters.values());
        return sortedFilters;
    }

    public void setFilters(Collection<Filter> filters) {
        // Keys come from getId, the id's string form, so a filter with Integer id 5 is then found
        // by getFilter("5") but not getFilter(5). Later filters with the same string id replace
        // earlier ones, and insertion order is kept.
        this.filters = new LinkedHashMap<>();
        for (Filter filter : filters)
            this.filters.put(filter.getId(), filter);
    }

    public Filter getFilter(Object id) {
        return filters.get(id);
    }

    public void addActiveFilter(Object id) {
        // Empty name, applicable and applied; any filter already under this id is replaced along
        // with its counts.
        Filter filter = new Filter(id, "", true, true);
        filters.put(id, filter);
        hasActiveFilters = true;
    }

    protected void addFilter(Object id, Filter filter) {
        filters.put(id, filter);
    }

    protected Filter getOrCreateFilter(Object id, String name, boolean isApplicable) {
        Filter filter = getFilter(id);

        if (filter == null) {
            filter = new Filter(id, name, isApplicable, false);
            filters.put(id, filter);
        }
        filter.setName(name);    // Update in case changed.
        // Applicability only turns on here: once true, a later call with false leaves it true.
        filter.setApplicable(isApplicable || filter.isApplicable());
        // For a new filter, three calls with isApplicable true, false, true give numMatches 3 and
        // numFilteredMatches 2.
        filter.incrementMatches();
        if (isApplicable)
            filter.incrementFilteredMatches();

        return filter;
    }
}
