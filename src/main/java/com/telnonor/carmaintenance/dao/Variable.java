package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Variable {
	
	/**
	 * Object mapped from table
	 * <b>VARIABLE</b> Table entity is used for storing variable for calculating app summary.
	 */

    private Long id;
    /**
     * Element counter.
     * Not-null value.
     */
    private Integer count;
    /**
     * Type code for variable.
     * Not-null value.
     */
    private long typeCode;
    /**
     * Optional label for different type 
     */
    private String label;
    /**
     * Link to owner element or 0 if not used.  
     */
    private Long refId;
    /**
     * Last used event
     * Not-null value.
     */
    private Date lastUsed;
    /**
     * Of progress between 2 last events
     * Not-null value.
     */
    private Integer progress;
    /**
     * Summary events value.
     * Not-null value.
     */
    private Integer total;
    
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VariableDao variableDao;

    public Variable() {
    }

    public Variable(Long id, Integer count, long typeCode, String label, Long refId, Date lastUsed, Integer progress, Integer total) {
        this.id = id;
        this.count = count;
        this.typeCode = typeCode;
        this.label = label;
        this.refId = refId;
        this.lastUsed = lastUsed;
        this.progress = progress;
        this.total = total;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Element counter.
     * Not-null value.
     */
    public Integer getCount() {
        return count;
    }
    public void setCount(Integer count){ this.count = count;}


    /**
     * Type code for variable.
     * Not-null value.
     */
    public long getTypeCode() {
        return typeCode;
    }
    public void setTypeCode(long typeCode){ this.typeCode = typeCode;}


    /**
     * Optional label for different type 
     */
    public String getLabel() {
        return label;
    }
    public void setLabel(String label){ this.label = label;}

    /**
     * Link to owner element.  
     */
    public Long getRefId() {
        return refId;
    }


    /**
     * Link to owner element.  
     */
    public void setRefId(Long refId) {
        this.refId = refId;
    }

    /**
     * Last used event
     * Not-null value.
     */
    public Date getLastUsed() {
        return lastUsed;
    }


    /**
     * Last used event
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setLastUsed(Date lastUsed) {
        this.lastUsed = lastUsed;
    }

    /**
     * Of progress between 2 last events
     * Not-null value.
     */
    public Integer getProgress() {
        return progress;
    }


    /**
     * Of progress between 2 last events
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    /**
     * Summary events value.
     * Not-null value.
     */
    public Integer getTotal() {
        return total;
    }


    /**
     * Summary events value.
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setTotal(Integer total) {
        this.total = total;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession session) {
        this.daoSession = session;
        variableDao = daoSession != null ? daoSession.getVariableDao() : null;
    }

    /**
     * Updates this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (variableDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        variableDao.update(this);
    }
    public void addToProgress(int direct){
    	progress+=direct;
    }
    
    public void addToTotal(int direct){
    	total +=direct;
    }
    
}
