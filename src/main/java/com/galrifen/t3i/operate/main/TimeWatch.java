package com.galrifen.t3i.operate.main;

import java.util.concurrent.TimeUnit;

/**
 * measures the time since it was started or last reset
 */
public class TimeWatch {

    private long m_start;

    private TimeWatch() {
        reset();
    }

    public static TimeWatch start() {
        return new TimeWatch();
    }

    public TimeWatch reset() {
        m_start = System.nanoTime();
        return this;
    }

    public long time(TimeUnit unit) {
        return unit.convert(System.nanoTime() - m_start, TimeUnit.NANOSECONDS);
    }
}
