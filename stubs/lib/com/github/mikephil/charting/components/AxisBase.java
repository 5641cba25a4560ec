// Stand-in for MPAndroidChart (no registry serves it): an axis with the range LineChart scales
// its lines to. Labels, axis lines and grid lines are never drawn by this stand-in.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected float axisMinimum = 0f;
    protected float axisMaximum = 0f;
    protected boolean customMinimum = false;
    protected boolean customMaximum = false;

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return customMinimum;
    }

    public boolean isAxisMaxCustom() {
        return customMaximum;
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
