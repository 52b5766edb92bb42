/*
 * Plain data holder for one VEHICLE_INFO row, read and written by VehicleInfoDao. The constructor
 * takes its arguments in the table's column order. Fields marked not-null correspond to NOT NULL
 * columns that the DAO binds without null checks. The id stays null until the DAO assigns it on
 * insert.
 */
package com.telnonor.carmaintenance.dao;

/**
 * Entity mapped to table VEHICLE_INFO.
 */
public class VehicleInfo {

    /**
     * Null means not yet inserted; VehicleInfoDao.updateKeyAfterInsert fills it with the new
     * rowid.
     */
    private Long id;
    /** Not-null value. */
    private String maker;
    /** Not-null value. */
    private String type;
    /** Not-null value. */
    private String color;
    /** Not-null value. */
    private String licensePlate;
    /** Not-null value. */
    private java.util.Date expirationDate;
    /**
     * Primitive int, so an unset volume reads as 0 rather than null.
     */
    private int tankVolume;
    /**
     * The three byte fields hold values from -128 to 127; the DAO stores them as INTEGER and
     * narrows them back to byte on read.
     */
    private byte volumeUnit;
    private byte distanceUnit;
    private byte enabledVariables;

    /**
     * Leaves every field null or zero; such an instance can be filled by VehicleInfoDao's
     * three-argument readEntity.
     */
    public VehicleInfo() {
    }

    /**
     * VehicleInfoDao.readEntity calls this with cursor columns 0 to 9 in parameter order.
     */
    public VehicleInfo(Long id, String maker, String type, String color, String licensePlate, java.util.Date expirationDate, int tankVolume, byte volumeUnit, byte distanceUnit, byte enabledVariables) {
        this.id = id;
        this.maker = maker;
        this.type = type;
        this.color = color;
        this.licensePlate = licensePlate;
        this.expirationDate = expirationDate;
        this.tankVolume = tankVolume;
        this.volumeUnit = volumeUnit;
        this.distanceUnit = distanceUnit;
        this.enabledVariables = enabledVariables;
    }

    public Long getId() {
        return id;
    }

    public void setVolumeUnit(byte volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public void setMaker(String maker) {
        this.maker = maker;
    }

    /** Not-null value. */
    public void setExpirationDate(java.util.Date expirationDate) {
        // VehicleInfoDao.bindValues calls getTime on this value, so a null date makes saving throw
        // NullPointerException.
        this.expirationDate = expirationDate;
    }

    /** Not-null value. */
    public String getMaker() {
        return maker;
    }

    public void setDistanceUnit(byte distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /** Not-null value. */
    public void setType(String type) {
        this.type = type;
    }

    /** Not-null value. */
    public String getType() {
        return type;
    }

    public void setEnabledVariables(byte enabledVariables) {
        this.enabledVariables = enabledVariables;
    }

    /** Not-null value. */
    public void setColor(String color) {
        this.color = color;
    }

    /** Not-null value. */
    public String getColor() {
        return color;
    }

    /** Not-null value. */
    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    /** Not-null value. */
    public String getLicensePlate() {
        return licensePlate;
    }

    /** Not-null value. */
    public java.util.Date getExpirationDate() {
        return expirationDate;
    }

    public int getTankVolume() {
        return tankVolume;
    }
    /**
     * Stored unchanged; no unit conversion happens in this class.
     */
    public void setTankVolume(int tankVolume){ this.tankVolume = tankVolume;}

    public byte getVolumeUnit() {
        return volumeUnit;
    }

    public byte getDistanceUnit() {
        return distanceUnit;
    }

    public byte getEnabledVariables() {
        return enabledVariables;
    }

}
