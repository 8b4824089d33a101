// Stand-in for MPAndroidChart's Entry (com.github.PhilJay:MPAndroidChart, not served): the type of a
// chart value handed to OnChartValueSelectedListener. The app draws no MPAndroidChart, so nothing fills it.
package com.github.mikephil.charting.data;

public class Entry {
}
