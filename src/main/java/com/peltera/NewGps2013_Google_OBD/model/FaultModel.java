package com.peltera.NewGps2013_Google_OBD.model;

public class FaultModel {

    /**
     * One fault code record.
     */
    public int id;//id
    public String deviceUtcTimeStr;//发生时间
    public String faultCodeStr;//故障码
    public String faultDetailStr;//故障码明细
}
