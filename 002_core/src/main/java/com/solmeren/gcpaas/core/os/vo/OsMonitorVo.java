/*
 * A stored operating system sample: the system figures plus the log id and the time it was
 * written.
 */
package com.solmeren.gcpaas.core.os.vo;

import com.solmeren.gcpaas.core.os.dto.OsMonitorDTO;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 操作系统监控记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OsMonitorVo extends OsMonitorDTO {

    private String id;

    private Date createDate;
}
