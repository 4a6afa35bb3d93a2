/*
 * Exercises the thread pool, HTTP pool, operating system and Druid monitor endpoints through the
 * running application, checking live figures against the bound configuration properties and
 * checking the samples that the scheduled tasks log. recentWindow builds a same-day query window.
 * awaitSamples polls a logList until the first scheduled samples appear, because a test may start
 * before any task has logged. The alarm test changes the shared configuration beans, uses Mockito
 * verify on alarmService, and sets the expressions back to blank in finally so later tests are not
 * affected.
 */
package com.solmeren.gcpaas;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.gcpaas.core.http.config.HttpConfigurationProperties;
import com.solmeren.gcpaas.core.thread.config.ThreadPoolConfigurationProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MonitorDataControllerTest extends ApiTestBase {

    /**
     * Day-only format used both for the day prefix of log ids and for the same-day bounds of the
     * query window.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    @Autowired
    private ThreadPoolConfigurationProperties threadPoolConfigurationProperties;

    @Autowired
    private HttpConfigurationProperties httpConfigurationProperties;

    /**
     * The window from ten minutes ago to a minute ahead, kept within today, as the query string of
     * a logList.
     */
    private static String recentWindow() {
        // Each bound is clamped to today so a run near midnight never sends a cross-day window,
        // which the endpoints refuse; at 00:05, for example, a start of 23:55 on the previous day
        // becomes today 00:00:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String today = DAY.format(new Date());
        String start = format.format(new Date(System.currentTimeMillis() - 600000));
        String end = format.format(new Date(System.currentTimeMillis() + 60000));
        return "startDate=" + (start.startsWith(today) ? start : today + " 00:00:00")
                + "&endDate=" + (end.startsWith(today) ? end : today + " 23:59:59");
    }

    /**
     * Waits for the first scheduled samples, then returns the data of the answer.
     */
    private JsonNode awaitSamples(String url) throws InterruptedException {
        JsonNode data = get(url).getBody().path("data");
        // Retries up to 50 times at 100 ms, about five seconds after the first call, and returns
        // whatever the last answer held, which may still be empty.
        for (int i = 0; i < 50 && data.size() == 0; i++) {
            Thread.sleep(100);
            data = get(url).getBody().path("data");
        }
        return data;
    }

    private static void assertSample(JsonNode sample) {
        // A logged sample's id is the current day, an underscore and a 36-character UUID, the same
        // form of logId the HTTP persist service puts into MDC.
        assertThat(sample.path("id").asText()).matches(DAY.format(new Date()) + "_[0-9a-f-]{36}");
        assertThat(sample.path("createDate").isNull()).isFalse();
    }

    @Test
    void threadMonitorAnswersLiveFiguresAndLoggedSamples() throws InterruptedException {
        JsonNode current = get("/gcpaas/threadMonitor/data/current").getBody().path("data");
        // The live figures come straight from the executor, which gcpaasThreadPoolTaskExecutor
        // builds from these same properties, so they must match.
        assertThat(current.path("maxPoolSize").asInt()).isEqualTo(threadPoolConfigurationProperties.getMaxPoolSize());
        assertThat(current.path("threadNamePrefix").asText()).isEqualTo(threadPoolConfigurationProperties.getThreadNamePrefix());

        JsonNode samples = awaitSamples("/gcpaas/threadMonitor/data/logList?" + recentWindow());
        assertSample(samples.get(0));
        assertThat(samples.get(0).path("corePoolSize").asInt()).isEqualTo(threadPoolConfigurationProperties.getCorePoolSize());
    }

    @Test
    void httpMonitorAnswersLiveFiguresAndLoggedSamples() throws InterruptedException {
        JsonNode current = get("/gcpaas/httpMonitor/data/current").getBody().path("data");
        assertThat(current.path("maxTotal").asInt()).isEqualTo(httpConfigurationProperties.getMaxTotal());
        // leased is only checked for presence, because the number of connections in use varies
        // with load.
        assertThat(current.has("leased")).isTrue();

        JsonNode samples = awaitSamples("/gcpaas/httpMonitor/data/logList?" + recentWindow());
        assertSample(samples.get(0));
        assertThat(samples.get(0).path("defaultMaxPerRoute").asInt()).isEqualTo(httpConfigurationProperties.getDefaultMaxPerRoute());
    }

    @Test
    void osMonitorAnswersLiveFiguresAndLoggedSamples() throws InterruptedException {
        JsonNode current = get("/gcpaas/osMonitor/data/current").getBody().path("data");
        // The processor count must equal what this JVM reports, since OsMonitorTask reads the
        // operating system bean of the same JVM.
        assertThat(current.path("availableProcessors").asInt()).isEqualTo(Runtime.getRuntime().availableProcessors());
        assertThat(current.path("totalPhysicalMemorySize").asLong()).isPositive();

        JsonNode samples = awaitSamples("/gcpaas/osMonitor/data/logList?" + recentWindow());
        assertSample(samples.get(0));
        assertThat(samples.get(0).path("totalDiskSpace").asLong()).isPositive();
    }

    @Test
    void druidMonitorListsSamplesAndShowsEachOneAndTheLiveFigures() throws InterruptedException {
        JsonNode summary = awaitSamples("/gcpaas/druidMonitor/data/summary/datasource?" + recentWindow());
        // Each summary entry carries a logId and a date; the logId of the first entry is then used
        // to fetch that sample's detail.
        String logId = summary.get(0).path("logId").asText();
        assertThat(summary.get(0).path("date").asText()).startsWith(DAY.format(new Date()));

        JsonNode detail = get("/gcpaas/druidMonitor/data/detail/datasource/" + logId).getBody().path("data");
        JsonNode current = get("/gcpaas/druidMonitor/data/current/sql").getBody().path("data");

        // ResultCode 1 together with StatFilter among the filter class names shows that the
        // datasource detail came back with Druid's stat filter in place.
        assertThat(detail.path("ResultCode").asInt()).isEqualTo(1);
        assertThat(detail.path("Content").get(0).path("FilterClassNames").toString()).contains("StatFilter");
        assertThat(current.path("ResultCode").asInt()).isEqualTo(1);

        String weburi = "";
        String spring = "";
        // Up to 20 rounds: call the group tree endpoint, then reread the URI and Spring method
        // stats, stopping once both contain the call rather than relying on a single call being
        // recorded at once.
        for (int i = 0; i < 20 && !(weburi.contains("/gcpaas/api/group/getTree") && spring.contains("getTree")); i++) {
            get("/gcpaas/api/group/getTree?name=");
            weburi = get("/gcpaas/druidMonitor/data/current/weburi").getBody().path("data").toString();
            spring = get("/gcpaas/druidMonitor/data/current/spring").getBody().path("data").toString();
        }
        assertThat(weburi).contains("/gcpaas/api/group/getTree");
        assertThat(spring).contains("ApiGroupServiceImpl", "getTree");
    }

    @Test
    void crossDayAndReversedWindowsAndBadDruidIdsAreRefused() {
        String today = DAY.format(new Date());
        String yesterday = DAY.format(new Date(System.currentTimeMillis() - 86400000));

        // Cross-day windows are refused with the message that cross-day queries are not allowed,
        // and reversed windows with the message that the start cannot be after the end; a
        // malformed Druid log id gives status 500, while a well-formed unknown one is refused as
        // not existing.
        assertRefused(get("/gcpaas/threadMonitor/data/logList?startDate=" + yesterday + " 23:00:00&endDate=" + today + " 01:00:00"), "不允许跨天查询");
        assertRefused(get("/gcpaas/osMonitor/data/logList?startDate=" + today + " 02:00:00&endDate=" + today + " 01:00:00"), "开始时间不能大于结束时间");
        assertRefused(get("/gcpaas/druidMonitor/data/summary/sql?startDate=" + yesterday + " 23:00:00&endDate=" + today + " 01:00:00"), "不允许跨天查询");
        assertThat(get("/gcpaas/druidMonitor/data/detail/sql/" + today + "_not-a-uuid").getStatusCodeValue()).isEqualTo(500);
        assertRefused(get("/gcpaas/druidMonitor/data/detail/sql/" + today + "_" + UUID.randomUUID()), "日志ID不存在");
    }

    @Test
    void alarmIsRaisedOnlyWhileItsExpressionHolds() {
        try {
            // An always-true expression must lead to one alarm per pool within five seconds; the
            // HTTP task reads the expression from the properties bean on each run, so the change
            // applies from its next sample.
            threadPoolConfigurationProperties.setAlarmTriggerExpression("#maxPoolSize > 0");
            httpConfigurationProperties.setAlarmTriggerExpression("#maxTotal > 0");
            verify(alarmService, timeout(5000)).alarm(eq("gcpaas-thread"), eq("#maxPoolSize > 0"), anyString());
            verify(alarmService, timeout(5000)).alarm(eq("gcpaas-http"), eq("#maxTotal > 0"), anyString());

            threadPoolConfigurationProperties.setAlarmTriggerExpression("#maxPoolSize < 0");
            httpConfigurationProperties.setAlarmTriggerExpression("#maxTotal < 0");
            // After switching to always-false expressions, no alarm with the new thread expression
            // may arrive for 2.5 seconds; the HTTP check runs after that wait, so it needs no
            // timeout of its own.
            verify(alarmService, after(2500).never()).alarm(eq("gcpaas-thread"), eq("#maxPoolSize < 0"), anyString());
            verify(alarmService, never()).alarm(eq("gcpaas-http"), eq("#maxTotal < 0"), anyString());
        } finally {
            // With a blank expression the HTTP task returns before any evaluation, so restoring
            // blanks keeps later tests that share these beans free of alarms.
            threadPoolConfigurationProperties.setAlarmTriggerExpression("");
            httpConfigurationProperties.setAlarmTriggerExpression("");
        }
    }
}
