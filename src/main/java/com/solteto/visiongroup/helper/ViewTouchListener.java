package com.solteto.visiongroup.helper;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;

/**
 * What a chart screen implements to hear which point of its line chart was touched.
 */
public interface ViewTouchListener extends LineChartOnValueSelectListener {
}
