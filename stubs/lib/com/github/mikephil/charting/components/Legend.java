// Stand-in for MPAndroidChart (no registry serves it): the chart legend, which this stand-in never
// draws; only its enabled switch is kept.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
