/*
 * Holds only a class logger and declares no methods.
 */
package com.solmeren.gcpaas.core.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFileUtils {

    private static final Logger log = LoggerFactory.getLogger(LogFileUtils.class);

}
