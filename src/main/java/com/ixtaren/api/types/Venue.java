package com.ixtaren.api.types;

import java.util.List;

/**
 * A place as the server sends it: its id, its categories, the places it stands in (hierarchy)
 * and the chains it belongs to.
 */
public class Venue {
    private String id;
    private List<Category> categories;
    private List<VenueParent> hierarchy;
    private List<VenueChain> venueChains;

    public String getId() {
        return id;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<VenueParent> getHierarchy() {
        return hierarchy;
    }

    public List<VenueChain> getVenueChains() {
        return venueChains;
    }

    public static class Category {
        private String id;

        public String getId() {
            return id;
        }
    }

    /** A place this venue stands in, with its own categories. */
    public static class VenueParent {
        private List<Category> categories;

        public List<Category> getCategories() {
            return categories;
        }
    }

    public static class VenueChain {
        private String id;

        public String getId() {
            return id;
        }
    }
}
