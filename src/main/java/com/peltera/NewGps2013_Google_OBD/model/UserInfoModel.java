/*
 * A user's integer id, display name, time zone and login name.
 */
package com.peltera.NewGps2013_Google_OBD.model;

public class UserInfoModel {

    public int userID;//用户id
    public String userName;//用户名
    public String timeZone;//时区
    public String loginName;
}
