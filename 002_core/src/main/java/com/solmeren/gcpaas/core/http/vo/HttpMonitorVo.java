/*
 * A stored HTTP pool sample: the pool figures plus the log id and the time the sample was written,
 * as rebuilt by the file persist service.
 */
package com.solmeren.gcpaas.core.http.vo;

import com.solmeren.gcpaas.core.http.dto.HttpMonitorDTO;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * HTTP连接池监控记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class HttpMonitorVo extends HttpMonitorDTO {

    private String id;

    private Date createDate;
}
