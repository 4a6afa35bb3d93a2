/*
 * Settings holder bound from the xxlJob section of the gcpaas configuration through PaasConfig's
 * nested property. The explicit getters return the bound fields unchanged, so any setting left out
 * of the configuration comes back as null.
 */
package com.solmeren.gcpaas.core.config.bean;

import java.util.List;

import lombok.Data;

@Data
public class XxlJob {

    /**
     * 授权地址
     */
    private String authUrl;

    /**
     * 认证密钥
     */
    private String controllerTokenKey;

    /**
     * xxlJob调度中心地址
     */
    private String xxlJobAdminAddress;

    /**
     * 告警配置
     */
    private List<XxlJobAlarm> alarmConfigs;

    public String getAuthUrl() {
        return authUrl;
    }

    public String getControllerTokenKey() {
        return controllerTokenKey;
    }

    public String getXxlJobAdminAddress() {
        return xxlJobAdminAddress;
    }

    public List<XxlJobAlarm> getAlarmConfigs() {
        return alarmConfigs;
    }
}
