/*
 * A stored thread pool sample: the pool figures plus the log id and the time it was written.
 */
package com.solmeren.gcpaas.core.thread.vo;

import com.solmeren.gcpaas.core.thread.dto.ThreadMonitorDTO;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 线程池监控记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ThreadMonitorVo extends ThreadMonitorDTO {

    private String id;

    private Date createDate;
}
