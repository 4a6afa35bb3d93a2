package com.solmeren.gcpaas.core.config;

import com.solmeren.gcpaas.core.config.bean.XxlJob;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.context.annotation.Configuration;

/**
 * paas核心配置类
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "gcpaas")
public class PaasConfig {

    /**
     * xxljob配置
     */
    @NestedConfigurationProperty
    private XxlJob xxlJob;

    /**
     * 校验秘钥
     */
    private String secret = UUID.randomUUID().toString();

    /**
     * Null when no nested xxlJob properties are bound under the gcpaas prefix.
     */
    public XxlJob getXxlJob() {
        return xxlJob;
    }

    /**
     * Falls back to a random secret of this run when unset, so that only this server's own
     * signatures pass; the same secret signs outgoing headers and validates incoming requests.
     */
    public String getSecret() {
        return secret;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * 应用名称
     */
    private String appName = "default";

    /**
     * 内网服务地址
     */
    private String intranetServerUrl;

    /**
     * 外网服务地址
     */
    private String internetServerUrl;

    /**
     * Other servers whose monitors may be queried; a serverUrl must be one of these.
     */
    private List<String> serverUrls = new ArrayList<>();

}
