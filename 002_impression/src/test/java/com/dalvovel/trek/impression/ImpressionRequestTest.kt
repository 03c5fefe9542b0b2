/*
 * Checks that ImpressionRequest keeps its previous values when given null, zero or out-of-range
 * input, starting from defaults of 50 percent and 1000 ms, and that 100 and 1 are accepted as
 * bounds.
 */
package com.dalvovel.trek.impression

import org.junit.Assert.assertEquals
import org.junit.Test

class ImpressionRequestTest {
  @Test
  fun keepsThePreviousValueForInputOutOfRange() {
    val request = ImpressionRequest()
    request.setVisibleRangePercent(null).setVisibleRangePercent(0).setVisibleRangePercent(101)
    request.millisInFuture(null).millisInFuture(0).millisInFuture(-1)
    assertEquals(50, request.visibleRangePercent)
    assertEquals(1000L, request.millisInFuture)

    request.setVisibleRangePercent(100).setVisibleRangePercent(101)
    request.millisInFuture(1).millisInFuture(0)
    assertEquals(100, request.visibleRangePercent)
    assertEquals(1L, request.millisInFuture)
  }
}
