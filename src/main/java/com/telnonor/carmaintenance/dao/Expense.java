/*
 * Entity for one expense, filled through its constructor or setters, with cycle, flags, value and
 * image path kept as plain fields. Each of its three relation getters caches the loaded object
 * together with the id it was loaded for. A getter reloads through the attached DaoSession
 * whenever the foreign-key field no longer matches that id. attach must be called with a session
 * before a relation needs loading, or the getter throws DaoException. The object setters update
 * the id and the cache together, so no load follows them.
 */
package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * Expense row with three required to-one relations (vehicle, category, payment info). Each is held
 * as a primitive id plus a lazily loaded object.
 */
public class Expense{

    /**
     * The relation caches start empty, so the first call to each relation getter loads from the
     * database.
     */
    public Expense(Long id, String comment, Date date, Date closedDate, Long cycle, int flags, float value, long vehicleId, long expenseCategoryId, long paymentInfoId, String shotURI) {
        this.id = id;
        this.comment = comment;
        this.date = date;
        this.closedDate = closedDate;
        this.cycle = cycle;
        this.flags = flags;
        this.value = value;
        this.vehicleId = vehicleId;
        this.expenseCategoryId = expenseCategoryId;
        this.paymentInfoId = paymentInfoId;
        this.shotURI = shotURI;
    }

    public Expense() {
    }

    public Long getId() {
        return id;
    }

    public void setValue(float value){ this.value = value;}
    public void setFlags(int flags){ this.flags = flags;}
    /**
     * These id setters leave any cached object in place. The matching getter notices the mismatch
     * on its next call and reloads.
     */
    public void setVehicleId(long vehicleId){ this.vehicleId = vehicleId;}
    public void setExpenseCategoryId(long expenseCategoryId){ this.expenseCategoryId = expenseCategoryId;}
    public void setPaymentInfoId(long paymentInfoId){ this.paymentInfoId = paymentInfoId;}
    /**
     * Passing null detaches the entity. Later relation reads still return a cached object whose
     * key matches, but throw if a reload is needed.
     */
    public void attach(DaoSession session){
        daoSession = session;
        expenseDao = session!=null?session.getExpenseDao():null;
    }

    public void setExpenseCategory( ExpenseCategory category ){
        // The foreign-key column is required, so null is refused before any field changes.
        if (category == null) {
            throw new DaoException("To-one property 'expenseCategoryId' has not-null constraint; cannot set to-one to null");
        }
        // The object, id and cache key are written together under the entity's lock, the same lock
        // the getters take when they store a loaded object.
        synchronized (this) {
            this.expenseCategory = category;
            // category.getId() returns a Long that is unboxed here, so the category must already
            // have an id.
            expenseCategoryId = category.getId();
            expenseCategoryIdKey = expenseCategoryId;
        }
    }
    public void setPaymentInfo( PaymentInfo info ){
        if (info == null) {
            throw new DaoException("To-one property 'paymentInfoId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.paymentInfo = info;
            // Likewise, the payment info must already carry an id.
            paymentInfoId = info.getId();
            paymentInfoIdKey = paymentInfoId;
        }
    }
    public void setVehicleInfo( VehicleInfo _vehicle ){
        if (_vehicle == null) {
            throw new DaoException("To-one property 'vehicleId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.vehicle = _vehicle;
            this.vehicleId = _vehicle.getId();
            vehicleIdKey = this.vehicleId;
        }
    }
    public void setId(Long id) {
        this.id = id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLastDate(Date closedDate) {
        this.closedDate = closedDate;
    }

    public void setCycle(Long cycle) {
        this.cycle = cycle;
    }

    public void setNote(String note) {
        this.comment = note;
    }

    public void setImagePath(String imagePath) {
        this.shotURI = imagePath;
    }

    /** The note typed in the expense form. */
    public String getNote() {
        return comment;
    }

    public Date getDate() {
        return date;
    }

    /** Date the next occurrence of a recurring expense falls due; a one-time expense's own date. */
    public Date getLastDate() {
        return closedDate;
    }

    /** Encoded period of a recurring expense (type << 16 | count); null or 0 when it is one-time. */
    public Long getCycle() {
        return cycle;
    }

    public int getFlags() {
        return flags;
    }

    public float getValue() {
        return value;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public long getExpenseCategoryId() {
        return expenseCategoryId;
    }

    public long getPaymentInfoId() {
        return paymentInfoId;
    }

    /** Path of the receipt photo, or null. */
    public String getImagePath() {
        return shotURI;
    }

    private Long id;

    /** Note of the expense*/
    private String comment;
    /** Date of the expense*/
    private Date date;
    private Date closedDate;
    private Long cycle;
    private int flags;
    private float value;
    /** Foreign key to VehicleInfo*/
    private long vehicleId;
    /** Foreign key to ExpenseCategory*/
    private long expenseCategoryId;
    /** Foreign key to PaymentInfo*/
    private long paymentInfoId;
    private String shotURI;

    /** Used to resolve relations */
    transient private DaoSession daoSession;

    transient private ExpenseDao expenseDao;

    /**
     * The id the cached expenseCategory was loaded or set for. Null means nothing is cached yet.
     */
    private transient Long expenseCategoryIdKey;
    private ExpenseCategory expenseCategory;

    private transient Long paymentInfoIdKey;
    private PaymentInfo paymentInfo;


    private transient Long vehicleIdKey;
    private VehicleInfo vehicle;

    public VehicleInfo getVehicleInfo(){
        // Suppose vehicleId is 5 and nothing is cached: the vehicle with id 5 is loaded and cached
        // under 5. Later calls return it without a query until vehicleId changes, say to 7, which
        // triggers a load of 7.
        long __key = this.vehicleId;
        // equals boxes the long key to Long, so the comparison is by value.
        if (vehicleIdKey == null || !vehicleIdKey.equals(__key)) {
            // The session is checked only when a load is needed, so a detached entity still
            // returns a matching cached vehicle.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VehicleInfoDao targetDao = daoSession.getVehicleInfoDao();
            VehicleInfo vehicleNew = (VehicleInfo) targetDao.load(Long.valueOf(__key));
            synchronized (this) {
                vehicle = vehicleNew;
                vehicleIdKey = __key;
            }
        }
        return vehicle;
    }

    public ExpenseCategory getExpenseCategory(){
        long __key = this.expenseCategoryId;
        if (expenseCategoryIdKey == null || !expenseCategoryIdKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ExpenseCategoryDao targetDao = daoSession.getExpenseCategoryDao();
            // Same caching rule as getVehicleInfo: the result is cached under its id and reused until
            // expenseCategoryId changes.
            ExpenseCategory newExpenseCategory = (ExpenseCategory) targetDao.load(Long.valueOf(__key));
            synchronized (this) {
                expenseCategory = newExpenseCategory;
                expenseCategoryIdKey = __key;
            }
        }
        return expenseCategory;
    }

    public PaymentInfo getPaymentInfo(){
        long __key = this.paymentInfoId;
        if (paymentInfoIdKey == null || !paymentInfoIdKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PaymentInfoDao targetDao = daoSession.getPaymentInfoDao();
            // Same caching rule as getVehicleInfo, keyed on paymentInfoId.
            PaymentInfo newPaymentInfo = (PaymentInfo) targetDao.load(Long.valueOf(__key));
            synchronized (this) {
                paymentInfo = newPaymentInfo;
                paymentInfoIdKey = __key;
            }
        }
        return paymentInfo;
    }

}
