/*
 * A name/value pair for one web-service parameter; the value is an untyped Object, stored as the
 * constructor receives it.
 */
package com.peltera.NewGps2013_Google_OBD.model;

public class WebServiceProperty {

    public String property;
    public Object value;

    public WebServiceProperty(String property, Object value)
    {
        this.property = property;
        this.value = value;
    }
}
