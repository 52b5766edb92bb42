package com.telnonor.carmaintenance.dao;

/**
 * Row of MAINTENANCE_CATEGORY. A null id lets SQLite assign one, and uri_icon is the only other
 * field that may be null.
 */
public class MaintenanceCategory {

    /**
     * name must be non-null before saving, because the DAO binds it with bindString.
     */
    public MaintenanceCategory(Long id, String name, String uri_icon) {
        this.id = id;
        this.name = name;
        this.uri_icon = uri_icon;
    }

    public MaintenanceCategory() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUriIcon() {
        return uri_icon;
    }

    public void setUriIcon(String uri_icon){ this.uri_icon = uri_icon;}

    private Long id;

    /** Name of the category of maintenance*/
    private String name;

    /** URI of the icon used to represent this category*/
    private String uri_icon;
}
