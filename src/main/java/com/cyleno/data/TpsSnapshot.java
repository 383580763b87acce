/*
 * Holds tick-rate statistics; empty() reports a full 20 TPS with 50 ms everywhere.
 */
package com.cyleno.data;

public record TpsSnapshot(
    double tps,
    double avgMspt,
    double minMspt,
    double maxMspt,
    double mspt95thPercentile
) {
    public static TpsSnapshot empty() {
        return new TpsSnapshot(20.0, 50.0, 50.0, 50.0, 50.0);
    }
}
