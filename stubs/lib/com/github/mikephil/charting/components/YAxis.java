// Stand-in for MPAndroidChart (no registry serves it): a vertical axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public void setDrawZeroLine(boolean enabled) {
    }
}
