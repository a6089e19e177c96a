/*
 * Contract for supplying a view canvas and reporting whether a mouse event at a given point is
 * consumed.
 */
package org.apache.batik.swing;

public interface SAViewCanvas {
    SAViewCanvas getViewCanvas();

    boolean consumesMouseEvent(int x, int y);
}
