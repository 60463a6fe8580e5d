/*
 * A fleet group reduced to its integer id and display name.
 */
package com.peltera.NewGps2013_Google_OBD.model;

/**
 * 车队集合实体
 */
public class UserGroupModel {

    public int id;
    public String name;
}
