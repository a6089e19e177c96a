/*
 * Checks that the AffineUtils aspect helpers undo each other and return 0 when a ratio term is
 * zero.
 */
package org.apache.batik.swing.gvt;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AffineUtilsTest {

  @Test
  public void heightAndWidthForAspectAreTwinsGuardedAgainstZero() {
    // With terms 40 and 30, 100 becomes 75, and the next assertion maps 75 back to 100.
    assertEquals(75, AffineUtils.getWidthForAspect(100, 40, 30));
    assertEquals(100, AffineUtils.getHeightForAspect(75, 40, 30));
    assertEquals(0, AffineUtils.getWidthForAspect(100, 0, 30));
    assertEquals(0, AffineUtils.getHeightForAspect(75, 40, 0));
  }
}
