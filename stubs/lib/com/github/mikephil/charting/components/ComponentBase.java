// Stand-in for MPAndroidChart (no registry serves it): the part of a chart component that
// StatisticsActivity switches on and off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
