/*
 * Runs an external command, given as a program-and-arguments list, and returns all of its output
 * with stderr merged into stdout.
 */
package com.solmeren.gcpaas.core.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class ShellUtil {

    private static final Logger log = LoggerFactory.getLogger(ShellUtil.class);

    public static String exec(List<String> cmdList) throws Exception {
        // A null or empty list returns null without starting a process.
        if(CollectionUtils.isEmpty(cmdList)){
            return null;
        }
        log.info("执行命令: {}", cmdList);
        ProcessBuilder pb = new ProcessBuilder(cmdList);
        // Merging stderr means only one stream is read, so error text appears in the result and
        // the process cannot block on an unread error pipe.
        pb.redirectErrorStream(true);
        //启动
        Process p = pb.start();
        // Reading to end of stream waits until the process closes its output; the exit code is
        // never checked, so a failing command's output is returned like any other.
        try(BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))){
            StringBuffer sb = new StringBuffer();
            String line;
            // 逐行读取命令输出
            while ((line = br.readLine()) != null){
                // Each line, including the last, gets a trailing newline, so output "a" returns
                // "a\n" and no output returns "".
                sb.append(line).append("\n");
            }
            String result = sb.toString();
            log.info("命令 {} 执行结果: {}", cmdList, result);
            return result;
        }catch(Exception e){
            // Read errors are logged with their stack trace and rethrown; a failure in pb.start()
            // occurs before this try and propagates without this log.
            log.error("命令 {} 执行失败 {}", cmdList, ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }
}
