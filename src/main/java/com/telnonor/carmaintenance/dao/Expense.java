package com.telnonor.carmaintenance.dao;

import a.a.a.d;

import java.util.Date;

/**
 * Expense row with three required to-one relations (vehicle, category, payment info). Each is held
 * as a primitive id plus a lazily loaded object, while currencyId is a nullable Long.
 */
public class Expense{

    /**
     * The relation ids are primitive longs, so a relation can never be absent. After this
     * constructor the cached keys are null, so the first getter call loads each relation.
     */
    public Expense(Long id, String description, Date date, Date endDate, Long currency, int quantity, float amount, long vehicle, long expenseCategory, long paymentInfo, String note) {
        this.id = id;
        this.description = description;
        this.date = date;
        this.endDate = endDate;
        this.currencyId = currency;
        this.quantity = quantity;
        this.amount = amount;
        this.vehicleId = vehicle;
        this.expenseCategoryId = expenseCategory;
        this.paymentInfoId = paymentInfo;
        this.note = note;
    }

    public Expense() {
    }

    public Long getId() {
        return id;
    }

    public void setAmount(float amount){ this.amount = amount;}
    public void setQuantity(int quantity){ this.quantity = quantity;}
    /**
     * A session is needed for the lazy getters. Passing null detaches the entity, and a getter
     * that then needs a load throws.
     */
    public void attach(DaoSession session){
        daoSession = session;
        expenseDao = session!=null?session.getExpenseDao():null;
    }

    public void setExpenseCategory( ExpenseCategory category ){
        // null is rejected because the primitive id field cannot express "no relation".
        if (category == null) {
            throw new d("To-one property 'expenseCategoryId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.expenseCategory = category;
            // getId returns a Long, so a category with no id yet throws NullPointerException on
            // unboxing.
            expenseCategoryId = category.getId();
            // Setting the key marks the cached object as current, so getExpenseCategory returns it
            // without a load.
            expenseCategoryIdKey = expenseCategoryId;
        }
    }
    public void setPaymentInfo( PaymentInfo info ){
        if (info == null) {
            throw new d("To-one property 'paymentInfoId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.paymentInfo = info;
            // An unsaved PaymentInfo with a null id throws on unboxing, as for the category.
            paymentInfoId = info.getId();
            paymentInfoIdKey = paymentInfoId;
        }
    }
    public void setVehicle( VehicleInfo _vehicle ){
        if (_vehicle == null) {
            throw new d("To-one property 'vehicleId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.vehicle = _vehicle;
            // Same rule as the other setters: a null vehicle id throws, and the key update caches
            // _vehicle.
            this.vehicleId = _vehicle.getId();
            vehicleIdKey = this.vehicleId;
        }
    }
    public void setId(Long id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getDate() {
        return date;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public int getQuantity() {
        return quantity;
    }

    public float getAmount() {
        return amount;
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

    public String getNote() {
        return note;
    }

    private Long id;

    /** Descriptive text of the expense*/
    private String description;
    /** Date of the expense*/
    private Date date;
    private Date endDate;
    private Long currencyId;
    private int quantity;
    private float amount;
    /** Foreign key to VehicleInfo*/
    private long vehicleId;
    /** Foreign key to ExpenseCategory*/
    private long expenseCategoryId;
    /** Foreign key to PaymentInfo*/
    private long paymentInfoId;
    private String note;

    /** Used to resolve relations */
    transient private DaoSession daoSession;

    transient private ExpenseDao expenseDao;

    private transient Long expenseCategoryIdKey;
    private ExpenseCategory expenseCategory;

    private transient Long paymentInfoIdKey;
    private PaymentInfo paymentInfo;


    private transient Long vehicleIdKey;
    private VehicleInfo vehicle;

    public VehicleInfo getVehicle(){
        // The cache holds only while vehicleIdKey equals vehicleId. Built with vehicle 7, the
        // first call loads id 7 and later calls return the cached object.
        long __key = this.vehicleId;
        if (vehicleIdKey == null || !vehicleIdKey.equals(__key)) {
            if (daoSession == null) {
                throw new d("Entity is detached from DAO context");
            }
            VehicleInfoDao targetDao = daoSession.getVehicleInfoDao();
            // Whatever the lookup returns, including null, is cached. It is not reloaded until
            // vehicleId changes.
            VehicleInfo vehicleNew = (VehicleInfo) targetDao.c(Long.valueOf(__key));
            // Object and key are written together under the lock, as in the setters.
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
                throw new d("Entity is detached from DAO context");
            }
            ExpenseCategoryDao targetDao = daoSession.getExpenseCategoryDao();
            // Same caching rule as getVehicle: the result is cached under its id and reused until
            // expenseCategoryId changes.
            ExpenseCategory newExpenseCategory = (ExpenseCategory) targetDao.c(Long.valueOf(__key));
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
                throw new d("Entity is detached from DAO context");
            }
            PaymentInfoDao targetDao = daoSession.getPaymentInfoDao();
            // Same caching rule as getVehicle, keyed on paymentInfoId.
            PaymentInfo newPaymentInfo = (PaymentInfo) targetDao.c(Long.valueOf(__key));
            synchronized (this) {
                paymentInfo = newPaymentInfo;
                paymentInfoIdKey = __key;
            }
        }
        return paymentInfo;
    }

}
