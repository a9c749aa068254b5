/*
 * Immutable snapshot of eight device readings (foreground state, TLS readiness, API level,
 * battery, charging, temperature, thermal status and power-save mode) with value semantics.
 * equals, hashCode and toString all cover the same eight fields, so two snapshots holding equal
 * readings compare equal and produce the same hash.
 */
package network.grc.device;

import kotlin.jvm.internal.Intrinsics;

public final class MiningReadings {
    public final boolean charging;
    public final boolean foreground;
    public final boolean powerSave;
    public final int apiLevel;
    public final boolean tlsReady;
    /**
     * The three Integer readings may be null; hashCode maps a null reading to 0.
     */
    public final Integer batteryPercent;
    public final Integer temperatureDeciC;
    public final Integer thermalStatus;

    /**
     * The parameter order differs from the field declaration order, and neighbouring booleans or
     * Integers can be swapped without a compile error, so callers must match this signature
     * exactly.
     */
    public MiningReadings(boolean foreground, boolean tlsReady, int apiLevel, Integer batteryPercent, boolean charging, Integer temperatureDeciC, Integer thermalStatus, boolean powerSave) {
        this.foreground = foreground;
        this.tlsReady = tlsReady;
        this.apiLevel = apiLevel;
        this.batteryPercent = batteryPercent;
        this.charging = charging;
        this.temperatureDeciC = temperatureDeciC;
        this.thermalStatus = thermalStatus;
        this.powerSave = powerSave;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MiningReadings)) return false;
        MiningReadings that = (MiningReadings) other;
        // Primitive fields compare with ==, while the three Integer fields go through
        // Intrinsics.areEqual rather than ==.
        return this.foreground == that.foreground &&
               this.tlsReady == that.tlsReady &&
               this.apiLevel == that.apiLevel &&
               Intrinsics.areEqual(this.batteryPercent, that.batteryPercent) &&
               this.charging == that.charging &&
               Intrinsics.areEqual(this.temperatureDeciC, that.temperatureDeciC) &&
               Intrinsics.areEqual(this.thermalStatus, that.thermalStatus) &&
               this.powerSave == that.powerSave;
    }

    @Override
    public final int hashCode() {
        // Standard multiply-by-31 fold in constructor-parameter order. For example, a true
        // foreground starts the result at 1231 and a false one at 1237.
        int result = Boolean.hashCode(this.foreground);
        result = result * 31 + Boolean.hashCode(this.tlsReady);
        result = result * 31 + Integer.hashCode(this.apiLevel);
        result = result * 31 + (this.batteryPercent == null ? 0 : this.batteryPercent.hashCode());
        result = result * 31 + Boolean.hashCode(this.charging);
        result = result * 31 + (this.temperatureDeciC == null ? 0 : this.temperatureDeciC.hashCode());
        result = result * 31 + (this.thermalStatus == null ? 0 : this.thermalStatus.hashCode());
        result = result * 31 + Boolean.hashCode(this.powerSave);
        return result;
    }

    @Override
    public final String toString() {
        return "MiningReadings(foreground=" + this.foreground + ", tlsReady=" + this.tlsReady +
               ", apiLevel=" + this.apiLevel + ", batteryPercent=" + this.batteryPercent +
               ", charging=" + this.charging + ", temperatureDeciC=" + this.temperatureDeciC +
               ", thermalStatus=" + this.thermalStatus + ", powerSave=" + this.powerSave + ")";
    }
}
