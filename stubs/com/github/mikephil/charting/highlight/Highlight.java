// Stand-in for MPAndroidChart's Highlight (com.github.PhilJay:MPAndroidChart, not served): the type of
// the highlighted position handed to OnChartValueSelectedListener.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
