/*
 * Plain entity holding a Date and two long values named from and to, which CurrencyExchangeDao
 * stores in the DATE, FROM and TO columns. It has no id field, and the DAO reports a null key for
 * every object.
 */
package com.telnonor.carmaintenance.dao;

import java.util.Date;

public class CurrencyExchange {

    public CurrencyExchange() {
    }

    public CurrencyExchange(Date day, long from, long to) {
        this.date = day;
        this.from = from;
        this.to = to;
    }

    public Date getDate() {
        return date;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }
    public void setDate(Date date){ this.date = date;}
    public void setFrom(long from){ this.from = from;}
    public void setTo(long to){ this.to = to;}

    private Date date;
    private long from;
    private long to;
}
