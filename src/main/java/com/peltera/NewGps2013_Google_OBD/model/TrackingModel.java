package com.peltera.NewGps2013_Google_OBD.model;

import java.io.Serializable;

/**
 * 跟踪详情实体
 */
public class TrackingModel implements Serializable{
    /**
     * Fixed serial ID, so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = -3876365440484969243L;
    public String deviceUtcDate;//车机时间
    /**
     * Note 1 means moving and 2 means stopped, not 0 and 1.
     */
    public int isStop;//1：未停车  2：停车
    public String latitude;//纬度
    public String longitude;//经度
    /**
     * Olat and Olng keep the coordinates from before the offset is applied.
     */
    public String Olat;//偏移之前纬度
    public String Olng;//偏移之前经度
    public String speed;//速度
    public int course;//航向
    public String icon;//图标
    public String distance;//实时里程
}
