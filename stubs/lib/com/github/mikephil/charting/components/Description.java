// Stand-in for MPAndroidChart (no registry serves it): the chart description, which this stand-in
// never draws; only its enabled switch is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
