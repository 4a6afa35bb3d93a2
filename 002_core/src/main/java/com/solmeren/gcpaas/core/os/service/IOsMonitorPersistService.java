/*
 * Declares how OS monitor snapshots are stored and how they are read back as a list for a log
 * search.
 */
package com.solmeren.gcpaas.core.os.service;

import com.solmeren.gcpaas.core.dto.LogSearchDTO;
import com.solmeren.gcpaas.core.os.dto.OsMonitorDTO;
import com.solmeren.gcpaas.core.os.vo.OsMonitorVo;

import java.util.List;

public interface IOsMonitorPersistService {
    void save(OsMonitorDTO osMonitorDTO);

    List<OsMonitorVo> getLogList(LogSearchDTO searchDTO);
}
