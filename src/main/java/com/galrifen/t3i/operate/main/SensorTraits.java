/*
 * Holds fixed per-sensor settings (scan rate, settling time and document size) and gain tables
 * that are built on first use. Each table has ten values in descending order. The acceleration
 * table has the same length as the radar table. Each getter builds its array on the first call and
 * then returns that same instance.
 */
package com.galrifen.t3i.operate.main;

public class SensorTraits {
    public static final float RadarScanRate = 25;
    public static final long RadarSettlingTime = 0;
    public static final int RadarDocumentSize = 250;

    public static final float TemperatureScanRate = 25;
    public static final long TemperatureSettlingTime = 0;
    public static final int TemperatureDocumentSize = 250;

    public static final float MoistureScanRate = 15;
    public static final long MoistureSettlingTime = 10;
    public static final int MoistureDocumentSize = 150;

    /**
     * ScanDocument.AddData averages at most this many of the newest moisture records.
     */
    public static final int AverageMoistureCount = 10;

    /**
     * Not final, unlike the values around it, so it can be changed at run time.
     */
    public static float AccelThreshold = 6000;

    public static final float MoistureLowBatteryWarning = 6100;

    private SensorTraits() { }

    static float[] s_radarGains;
    static float[] s_accelGains;
    static float[] s_temperatureGains;
    static float[] s_moistureGains;
    static float[] s_phaseGains;

    public static float[] getRadarGains() {
        if (s_radarGains == null) {
            s_radarGains = new float[] {200e6f, 150e6f, 80e6f, 50e6f, 30e6f, 10e6f, 7e6f, 5e6f, 3.5e6f, 2.5e6f};
        }
        // Callers share this array, so a write into it is seen by every later caller.
        return s_radarGains;
    }
    public static float[] getAccelGains() {
        if (s_accelGains == null) {
            // Sized from the radar table so both have ten entries, and every entry gets the same
            // value.
            s_accelGains = new float[getRadarGains().length];
            for (int i = 0; i < s_accelGains.length; i++) {
                s_accelGains[i] = 150e3f;
        }
        }
        return s_accelGains;
    }

    public static float[] getTemperatureGains() {
        if (s_temperatureGains == null) {
         s_temperatureGains = new float[] {120, 60, 40, 20, 10, 8, 6, 4, 2, 1};
        }
        return s_temperatureGains;
    }

    public static float[] getMoistureGains() {
        if (s_moistureGains == null) {
            s_moistureGains = new float[] {100e3f, 85e3f, 70e3f, 60e3f, 50e3f, 40e3f, 30e3f, 20e3f, 10e3f, 1e3f};
        }
        return s_moistureGains;
    }

    public static float[] getPhaseGains() {
        if (s_phaseGains == null) {
            s_phaseGains = new float[] {100e3f, 50e3f, 10e3f, 5e3f, 1e3f, 500, 200, 90, 40, 10};
        }
        return s_phaseGains;
    }
}
