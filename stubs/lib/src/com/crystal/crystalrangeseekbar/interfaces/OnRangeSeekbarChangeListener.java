// Small stand-in for the CrystalRangeSeekbar library (OnRangeSeekbarChangeListener), written for this app.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
