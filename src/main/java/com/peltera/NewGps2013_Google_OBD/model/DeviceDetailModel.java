/*
 * A plain public-field holder for one device's details: mostly text, with an integer id and speed
 * limit, and no behaviour.
 */
package com.peltera.NewGps2013_Google_OBD.model;

public class DeviceDetailModel {

    public int id;
    public String userName;
    public String carNum;
    public String phone;
    public String cellPhone;
    public String sn;
    public String type;
    public String hireExpireTime;
    public int speedLimit;
    public String createTime;
    public String name;
}
