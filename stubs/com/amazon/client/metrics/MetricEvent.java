// Stand-in for the metrics client's event: counters and timers kept for the log line.
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

    MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public void incrementCounter(String name, double value) {
        final Object old = mValues.get(name);
        mValues.put(name, (old instanceof Double ? (Double) old : 0.0) + value);
    }

    public void addTimer(String name, double milliseconds) {
        mValues.put(name, milliseconds + " ms");
    }

    @Override
    public String toString() {
        return mProgram + "/" + mSource + " " + mValues;
    }
}
