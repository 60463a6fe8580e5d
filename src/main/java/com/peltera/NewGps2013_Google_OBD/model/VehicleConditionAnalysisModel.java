package com.peltera.NewGps2013_Google_OBD.model;

/**
 * 数据分析
 */
public class VehicleConditionAnalysisModel {

    /**
     * Latest vehicle readings, all kept as text for display.
     */
    public String deviceUtcTimeStr;//最后数据更新时间
    public String rpmStr;//转速
    public String vssStr;//速度
    public String ectStr;//冷却液温度
    public String fuelStr;//瞬时油耗
    public String distanceStr;//里程
    public String runTimeStr;//运行时间
    public String vpwrStr;//电压
    public String fuelLvStr;//油量
    public String loadingStr;//负荷百分比
    public String faultCountStr;//故障码数量
}
