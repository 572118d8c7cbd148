package app.data;

import java.util.concurrent.atomic.AtomicLong;

/** Request ids that don't repeat within a run: the time in base 36 plus a counter. */
public class RequestIdGenerator {
    private static final RequestIdGenerator INSTANCE = new RequestIdGenerator();
    private final AtomicLong counter = new AtomicLong();

    public static RequestIdGenerator getInstance() {
        return INSTANCE;
    }

    public String generate() {
        return Long.toString(System.currentTimeMillis(), 36).toUpperCase() + counter.incrementAndGet();
    }
}
