package com.telnonor.carmaintenance.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class PaymentInfo {
	
	/**
	 * Object mapped from table <b>PAYMENT_INFO</b>: Table entity is used for store vehicle payment system info.
	 * */
    private Long id;
    /**
     * Name of some payment way. This field text not important, but must be different for all records.
     * For some case it can be store number of card.
     * Not-null value.
     */
    private String name;
    /**
     * Date for card expired, for non-card usage not used :)
     * Not-null value.
     */
    private Date expire;
    /**
     * Stop relations tag, for history save same way it's used even after stop using
     * Not-null value.
     */
    private boolean deleted;
    /**
     * Link to currency type.
     * Not-null value.
     */
    private long currencyId;
    
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PaymentInfoDao paymentInfoDao;

    private Currency currency;
    private Long currencyIdKey;


    public PaymentInfo() {
    }

    public PaymentInfo(Long id, String name, Date expire, boolean deleted, long currencyId) {
        this.id = id;
        this.name = name;
        this.expire = expire;
        this.deleted = deleted;
        this.currencyId = currencyId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Name of some payment way. This field text not important, but must be different for all records.
     * For some case it can be store number of card.
     * Not-null value.
     */
    public String getName() {
        return name;
    }

    /**
     * Name of some payment way. This field text not important, but must be different for all records.
     * For some case it can be store number of card.
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Date for card expired, for non-card usage not used :)
     * Not-null value.
     */
    public Date getExpire() {
        return expire;
    }

    /**
     * Date for card expired, for non-card usage not used :)
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setExpire(Date expire) {
        this.expire = expire;
    }

    /**
     * Stop relations tag, for history save same way it's used even after stop using
     * Not-null value.
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Stop relations tag, for history save same way it's used even after stop using
     * Not-null value; ensure this value is available before it is saved to the database.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Link to currency type.
     * Not-null value.
     */
    public long getCurrencyId() {
        return currencyId;
    }
    public void setCurrencyId(long currencyId){ this.currencyId = currencyId;}

    /** Sets the related currency and its key; the currency must not be null. */
    public void setCurrency(Currency currency) {
        if (currency == null) {
            throw new DaoException("To-one property 'currencyId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.currency = currency;
            currencyId = currency.getId();
            currencyIdKey = currencyId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession session) {
        this.daoSession = session;
        paymentInfoDao = daoSession != null ? daoSession.getPaymentInfoDao() : null;
    }
    /** To-one relationship, resolved on first access. */
    public Currency getCurrency() {
        long __key = this.currencyId;
        if (currencyIdKey == null || !currencyIdKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CurrencyDao targetDao = daoSession.getCurrencyDao();
            Currency currencyNew = (Currency) targetDao.load(__key);
            synchronized (this) {
                currency = currencyNew;
            	currencyIdKey = __key;
            }
        }
        return currency;
    }
}
