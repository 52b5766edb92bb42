/*
 * Plain entity holding a nullable Long id and a name, which CurrencyDao reads and writes as the
 * _id and NAME columns of table CURRENCY.
 */
package com.telnonor.carmaintenance.dao;

public class Currency {

    public Currency(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Currency() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id){ this.id = id;}
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null until CurrencyDao.updateKey copies in the row id of an insert.
     */
    private Long id;

    /** Name of the currency. Not null.*/
    private String name;
}
