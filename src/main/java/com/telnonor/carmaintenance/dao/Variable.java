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
     * What the reading counts (an index of AppConfig.unitNames).
     * Not-null value.
     */
    private Integer basedOn;
    /**
     * The vehicle of the reading.
     * Not-null value.
     */
    private long vehicleId;
    /**
     * Optional label for different type 
     */
    private String label;
    /**
     * The current reading.
     */
    private Long value;
    /**
     * Last used event
     * Not-null value.
     */
    private Date lastUsed;
    /**
     * Maintenances of the vehicle in the notification state.
     * Not-null value.
     */
    private Integer notifications;
    /**
     * Maintenances of the vehicle in the overdue state.
     * Not-null value.
     */
    private Integer overdues;
    
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VariableDao variableDao;

    public Variable() {
    }

    public Variable(Long id, Integer basedOn, long vehicleId, String label, Long value, Date lastUsed, Integer notifications, Integer overdues) {
        this.id = id;
        this.basedOn = basedOn;
        this.vehicleId = vehicleId;
        this.label = label;
        this.value = value;
        this.lastUsed = lastUsed;
        this.notifications = notifications;
        this.overdues = overdues;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * What the reading counts (an index of AppConfig.unitNames).
     * Not-null value.
     */
    public Integer getBasedOn() {
        return basedOn;
    }
    public void setBasedOn(Integer basedOn){ this.basedOn = basedOn;}


    /**
     * The vehicle of the reading.
     * Not-null value.
     */
    public long getVehicleId() {
        return vehicleId;
    }
    public void setVehicleId(long vehicleId){ this.vehicleId = vehicleId;}


    /**
     * Optional label for different type 
     */
    public String getLabel() {
        return label;
    }
    public void setLabel(String label){ this.label = label;}

    /**
     * The current reading.
     */
    public Long getValue() {
        return value;
    }


    /**
     * The current reading.
     */
    public void setValue(Long value) {
        this.value = value;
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
     * Maintenances of the vehicle in the notification state.
     * Not-null value.
     */
    public Integer getNotifications() {
        return notifications;
    }


    /**
     * Maintenances of the vehicle in the notification state.
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setNotifications(Integer notifications) {
        this.notifications = notifications;
    }

    /**
     * Maintenances of the vehicle in the overdue state.
     * Not-null value.
     */
    public Integer getOverdues() {
        return overdues;
    }


    /**
     * Maintenances of the vehicle in the overdue state.
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setOverdues(Integer overdues) {
        this.overdues = overdues;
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
    public void addToNotifications(int direct){
    	notifications+=direct;
    }
    
    public void addToOverdues(int direct){
    	overdues +=direct;
    }
    
}
