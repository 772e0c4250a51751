/*
 * The batches that SyncEmployeeMultiThreadService hands to the thread pool, read from the size
 * each SyncEmployeeDataTask logs as it begins.
 */
package kd.swc.hsbs.formplugin.web.employee;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import standin.Runner;

/**
 * Finds how SyncEmployeeMultiThreadService splits the employee id maps it syncs into batches. A
 * java.util.logging handler collects each SyncEmployeeDataTask log message that contains "begin"
 * and reads the batch size as the number after its last dot. With 45000 ids the batches are 20000,
 * 20000 and 5000, and with no ids no task logs at all.
 */
class SyncEmployeeMultiThreadServiceTest {

    @Test
    void batchesOf20000() throws Exception {
        assertEquals(List.of(20000, 20000, 5000), batchSizes(45000));
    }

    @Test
    void noIdsNoTasks() throws Exception {
        assertEquals(List.of(), batchSizes(0));
    }

    private static List<Integer> batchSizes(int total) throws Exception {
        new Runner();
        List<Map<Long, Long>> empIds = new ArrayList<>();
        // Each element is a one-entry map from an id to itself, for ids 1 to total, so 0 gives an
        // empty list.
        for (long id = 1; id <= total; id++) {
            empIds.add(Map.of(id, id));
        }
        List<Integer> sizes = new ArrayList<>();
        Logger logger = Logger.getLogger(SyncEmployeeDataTask.class.getName());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                String message = record.getMessage();
                if (message.contains("begin")) {
                    // For a message ending ".20000" the text after the last dot parses to 20000. A
                    // "begin" message without a number there fails the test with a
                    // NumberFormatException.
                    sizes.add(Integer.valueOf(message.substring(message.lastIndexOf('.') + 1)));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Named loggers are shared across the JVM, so the handler is removed in finally. Otherwise
        // it would go on collecting sizes during later tests.
        logger.addHandler(handler);
        try {
            new SyncEmployeeMultiThreadService("SYNC000001").syncData(2, empIds, "SYNC000001");
        } finally {
            logger.removeHandler(handler);
        }
        return sizes;
    }
}
