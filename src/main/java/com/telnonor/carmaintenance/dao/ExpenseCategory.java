/*
 * Entity for an expense category with a nullable Long id, a required name, a long colour and an
 * optional icon URI, which ExpenseCategoryDao maps to the EXPENSE_CATEGORY table.
 * Expense.setExpenseCategory reads the id, so a category must have one before it is linked.
 */
package com.telnonor.carmaintenance.dao;

public class ExpenseCategory {

    public ExpenseCategory(Long id, String name, long color, String uri_icon) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.uri_icon = uri_icon;
    }

    public ExpenseCategory() {
    }

    public Long getId() {
        return id;
    }

    public void setColor(long color) {
        this.color = color;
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

    public long getColor() {
        return color;
    }

    public String getUriIcon() {
        return uri_icon;
    }
    public void setUriIcon(String uri_icon){ this.uri_icon = uri_icon;}

    /**
     * Null until ExpenseCategoryDao.updateKey sets the row id of an insert.
     */
    private Long id;

    /** Name of the category of expenses*/
    private String name;

    /** Numeric color identifier*/
    private long color;

    /** URI of the icon used to represent this category*/
    private String uri_icon;
}
