package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Maintenance {
	/**
	 * Object mapped from table
	 * "MAINTENANCE"
	 * Local tasks for vehicle which not related with expenses
	 */

    private Long id;
    /** Not-null value. */
    private String name;
    /**
     * Date of this maintenance created.
     * Not-null value.
     */
    private Date created;
    /** Closed date, mean date when maintenance complite successfully. */
    private Date closed;
    /**
     * State field [canceled/ok/inprogress]
     * Not-null value.
     */
    private int state;
    /**
     * Maintenance based on value.
     * 0 - Expense
     * 1 - Vehicle value.
     *  Not-null value.
     */
    
    
    private int basedOn;
    /**
     * Stop maintenance value.  For maintenance based on expense, the same thing with cycleValue.
     * Not-null value.
     */
    private long stopValue;
    /**
     * Cycle period for maintenance in meter of miles.
     * Not-null value.
     */
    private long cycleValue;
    /**
     * Value for notification threshold in km/m of miles.
     * Not-null value.
     */
    private long notificationThreshold;
    /**
     * Link to maintenance category.
     * Not-null value.
     */
    private long maintenanceCategoryId;
    /**
     * Link to owner vehicle.
     * Not-null value
     */
    private long vehicleId;
    /**
     * Link to result expense.
     * Null mean no relations with expense.
     */
    private Long expenseId;
    
    /**
     * Mapped relations data value
     */
    private MaintenanceCategory maintenanceCategory;
    private Long maintenanceCategoryIdKey;
    private VehicleInfo vehicleInfo;
    private Long vehicleIdKey;
    private Expense expense;
    private Long expenseIdKey;
    
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MaintenanceDao maintenanceDao;
    
    public Maintenance() {
       
    }

    public Maintenance(Long id, String name, Date created, Date closed, int state, int basedOn, long stopValue, long cycleValue, long notificationThreshold, long maintenanceCategoryId, long vehicleId, Long expenseId) {
        this.id = id;
        this.name = name;
        this.created = created;
        this.closed = closed;
        this.state = state;
        this.basedOn = basedOn;
        this.stopValue = stopValue;
        this.cycleValue = cycleValue;
        this.notificationThreshold = notificationThreshold;
        this.maintenanceCategoryId = maintenanceCategoryId;
        this.vehicleId = vehicleId;
        this.expenseId = expenseId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getName() {
        return name;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Date of this maintenance created.
     * Not-null value.
     */
    public Date getCreated() {
        return created;
    }

    /**
     * Date of this maintenance created.
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    /** Closed date, mean date when maintenance complite successfully. */
    public Date getClosed() {
        return closed;
    }

    /** Closed date, mean date when maintenance complite successfully. */
    public void setClosed(Date closed) {
        this.closed = closed;
    }

    /**
     * State field [canceled/ok/inprogress]
     * Not-null value.
     */
    public int getState() {
        return state;
    }

    /**
     * State field [canceled/ok/inprogress]
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Maintenance based on value.
     * 0 - Expense
     * 1 - Vehicle value.
     *  Not-null value.
     */
    public int getBasedOn() {
        return basedOn;
    }

    /**
     * Maintenance based on value.
     * 0 - Expense
     * 1 - Vehicle value.
     *  Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setBasedOn(int basedOn) {
        this.basedOn = basedOn;
    }

    /**
     * Stop maintenance value.  For maintenance based on expense, the same thing with cycleValue.
     * Not-null value.
     */
    public long getStopValue() {
        return stopValue;
    }

    /**
     * Stop maintenance value.  For maintenance based on expense, the same thing with cycleValue.
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setStopValue(long stopValue) {
        this.stopValue = stopValue;
    }

    /**
     * Cycle period for maintenance in meter of miles.
     * Not-null value.
     */
    public long getCycleValue() {
        return cycleValue;
    }

    /**
     * Cycle period for maintenance in meter of miles.
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setCycleValue(long cycleValue) {
        this.cycleValue = cycleValue;
    }

    /**
     * Value for notification threshold in km/m of miles.
     * Not-null value.
     */
    public long getNotificationThreshold() {
        return notificationThreshold;
    }

    /**
     * Value for notification threshold in km/m of miles.
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setNotificationThreshold(long notificationThreshold) {
        this.notificationThreshold = notificationThreshold;
    }

    /**
     * Link to maintenance category.
     * Not-null value.
     */
    public long getMaintenanceCategoryId() {
        return maintenanceCategoryId;
    }
    public void setMaintenanceCategoryId(long maintenanceCategoryId){ this.maintenanceCategoryId = maintenanceCategoryId;}


    /**
     * Link to owner vehicle.
     * Not-null value.
     */
    public long getVehicleId() {
        return vehicleId;
    }
    public void setVehicleId(long vehicleId){ this.vehicleId = vehicleId;}


    /**
     * Link to result expense.
     * Null mean no relations with expense.
     */
    public Long getExpenseId() {
        return expenseId;
    }
    public void setExpenseId(Long expenseId){ this.expenseId = expenseId;}

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession session) {
        this.daoSession = session;
        maintenanceDao = daoSession != null ? daoSession.getMaintenanceDao() : null;
    }

    /**
     * To-one relationship, resolved based on a non-null relation key.
     */
    public MaintenanceCategory getMaintenanceCategory() {
        long __key = this.maintenanceCategoryId;
        if (maintenanceCategoryIdKey == null || !maintenanceCategoryIdKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MaintenanceCategoryDao targetDao = daoSession.getMaintenanceCategoryDao();
            MaintenanceCategory maintenanceCategoryNew = (MaintenanceCategory) targetDao.load(__key);
            synchronized (this) {
                maintenanceCategory = maintenanceCategoryNew;
            	maintenanceCategoryIdKey = __key;
            }
        }
        return maintenanceCategory;
    }

    public void setMaintenanceCategory(MaintenanceCategory maintenanceCategory) {
        if (maintenanceCategory == null) {
            throw new DaoException("To-one property 'maintenanceCategoryId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.maintenanceCategory = maintenanceCategory;
            maintenanceCategoryId = maintenanceCategory.getId();
            maintenanceCategoryIdKey = maintenanceCategoryId;
        }
    }

    /**
     * To-one relationship, resolved based on a non-null relation key.
     */
    public VehicleInfo getVehicle() {
        long __key = this.vehicleId;
        if (vehicleIdKey == null || !vehicleIdKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VehicleInfoDao targetDao = daoSession.getVehicleInfoDao();
            VehicleInfo vehicleInfoNew = (VehicleInfo) targetDao.load(__key);
            synchronized (this) {
                vehicleInfo = vehicleInfoNew;
            	vehicleIdKey = __key;
            }
        }
        return vehicleInfo;
    }

    public void setVehicle(VehicleInfo vehicleInfo) {
        if (vehicleInfo == null) {
            throw new DaoException("To-one property 'vehicleId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.vehicleInfo = vehicleInfo;
            vehicleId = vehicleInfo.getId();
            vehicleIdKey = vehicleId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Expense getExpense() {
        Long __key = this.expenseId;
        if (expenseIdKey == null || !expenseIdKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ExpenseDao targetDao = daoSession.getExpenseDao();
            Expense expenseNew = (Expense) targetDao.load(__key);
            synchronized (this) {
                expense = expenseNew;
            	expenseIdKey = __key;
            }
        }
        return expense;
    }

    public void setExpense(Expense expense) {
        synchronized (this) {
            this.expense = expense;
            expenseId = expense == null ? null : expense.getId();
            expenseIdKey = expenseId;
        }
    }

    
}
