/*
 * Receives visible-percent and ratio updates; both callbacks default to doing nothing.
 */
package com.dalvovel.trek.impression

interface ViewabilityListener {
  fun onVisibleRangePercent(percent: Double) {
  }

  fun onRatio(ratio: Double) {
  }
}
