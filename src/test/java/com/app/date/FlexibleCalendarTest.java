/*
 * Checks that FlexibleCalendar parses RFC 1123 dates correctly when five threads parse at the same
 * time: each thread parses its own date 2000 times and reports how many parses threw or gave the
 * wrong time.
 */
package com.app.date;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FlexibleCalendarTest {

    @Test
    public void rfc1123DatesParsedOnFiveThreadsAtOnceEachGiveTheirOwnTime() throws Exception {
        // 5 threads, as the refreshes' TaskPool uses; each thread parses its own date
        ExecutorService pool = Executors.newFixedThreadPool(5);
        List<Future<String>> results = new ArrayList<>();
        for (int t = 0; t < 5; t++) {
            // 86,461,000 ms is one day, one minute and one second, so each thread's date differs
            // in day, minute and second; both terms are whole seconds, so the formatted text
            // parses back to exactly millis.
            final long millis = 1700000000000L + t * 86_461_000L;
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            final String date = format.format(millis);
            results.add(pool.submit(new Callable<String>() {
                @Override
                public String call() {
                    int wrong = 0;
                    int thrown = 0;
                    for (int i = 0; i < 2000; i++) {
                        try {
                            if (new FlexibleCalendar(date).getTimeInMillis() != millis) {
                                wrong++;
                            }
                        } catch (Exception e) {
                            thrown++;
                        }
                    }
                    return date + ": " + thrown + " thrown, " + wrong + " wrong";
                }
            }));
        }
        pool.shutdown();
        for (Future<String> result : results) {
            String line = result.get();
            // The whole report is the failure message, so a failing thread names its date and its
            // counts.
            assertTrue(line, line.endsWith(": 0 thrown, 0 wrong"));
        }
    }
}
