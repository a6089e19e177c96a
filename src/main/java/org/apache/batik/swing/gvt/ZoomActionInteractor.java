/*
 * Zooms the view of whichever JSVGViewCanvas sent the events, using the marker lines and overlay
 * kept by AbstractZoomInteractor. Dragging past a minimum motion on both axes shows the overlay; a
 * release with unchanged modifiers zooms to the dragged rectangle through
 * AffineUtils.rectangleZoom, or after a short drag zooms by defaultScale at the release point.
 * Changed modifiers revert the view instead.
 */
package org.apache.batik.swing.gvt;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.apache.batik.swing.JSVGViewCanvas;

 /** ZoomActionInteractor zooms to a rectangle dragged by the user,
  *  or to the clicked point on a single click
  */
public class ZoomActionInteractor extends AbstractZoomInteractor {

	public float defaultScale = 2;
	public int minViewCanvasMotion = 15, minThumbnailMotion = 5;
	public int activatorMods = 0;
	public boolean singleClickAllowed = true;
	boolean overlayVisible = false;
	
    public ZoomActionInteractor(float defaultScale, int activatorMods) {
        super();
        this.defaultScale = defaultScale;
        this.activatorMods = activatorMods;
    }

    /**
     * Drag-only variant: a short release does nothing, and a 2-pixel motion is enough on either
     * kind of canvas.
     */
    public ZoomActionInteractor(int activatorMods) {
        super();
        this.defaultScale = 1;
        this.activatorMods = activatorMods;
        this.singleClickAllowed = false;
        this.minViewCanvasMotion = 2;
        this.minThumbnailMotion = 2;
    }

	 public boolean startInteraction (InputEvent ie) {
		// Reset here so that each interaction starts with no overlay on screen.
		overlayVisible = false;
		int mods = ie.getModifiers();
		return ( MouseEvent.MOUSE_PRESSED == ie.getID() && 
		      mods == activatorMods);
	}

	int minMotion(JSVGViewCanvas canvas) {
		if (canvas == canvas.viewCanvas) return minViewCanvasMotion;
		else return minThumbnailMotion;
	}

	public void mouseDragged(MouseEvent evt) {	
		xCurrent = evt.getX();
		yCurrent = evt.getY();
		int deltaX = Math.abs(xCurrent - xStart);
		int deltaY = Math.abs(yCurrent - yStart);
		Object o = evt.getSource();
		if (o instanceof JSVGViewCanvas) {
			JSVGViewCanvas canvas = (JSVGViewCanvas) o;
			// Both the horizontal and the vertical motion must reach the threshold.
			if ( (deltaX >= minMotion(canvas) )  && ( deltaY >= minMotion(canvas) ))
			{
				// overlayVisible tracks whether the overlay is drawn, so it is painted once when
				// the threshold is crossed and painted again to erase it when the drag falls back
				// below it.
				if (!overlayVisible)
					overlay.paint(canvas.getGraphics());
				super.mouseDragged(evt);
				overlayVisible = true;
			}
			else if (overlayVisible)
			{	
				overlay.paint(canvas.getGraphics());
				overlayVisible = false;
			}
		}
	}

	 public void mouseReleased(MouseEvent evt) {
		finished = true;
		Object o = evt.getSource();
		JSVGViewCanvas canvas = null;
		if (o instanceof JSVGViewCanvas) {
			canvas = (JSVGViewCanvas) o;
			canvas.getOverlays().remove(overlay);
			// Erases the overlay, if it shows, before zooming or aborting.
			if (overlayVisible)
				overlay.paint(canvas.getGraphics());
			if (evt.getModifiers() != activatorMods) {
				 AffineUtils.AbortTranslation(canvas);
				return;
			}
			xCurrent = evt.getX();
			yCurrent = evt.getY();
			// Normalizes to a positive size with the start at the top-left, e.g. a start of 50 and
			// a release at 20 give xDrop 30 and xStart 20.
			int xDrop = xCurrent - xStart, yDrop = yCurrent - yStart;
			if (xDrop < 0) { xDrop = -xDrop; xStart = xCurrent; }
			if (yDrop < 0) { yDrop = -yDrop; yStart = yCurrent; }
			// check for 'single click'
			if ( (xDrop >= minMotion(canvas) )  && ( yDrop >= minMotion(canvas) ))
			{
				// The rectangle comes from the base class markers: top-left from markerTop, width
				// from markerBottom and height from markerRight.
				Rectangle r = new Rectangle( (int) markerTop.getX1(),
				(int) markerTop.getY1(), (int) (markerBottom.getX2() - markerBottom.getX1()), (int) (markerRight.getY2() - markerRight.getY1()));
				 AffineUtils.rectangleZoom(canvas, r);
			} else {
				// Short drags count as clicks; on the view the zoom is about the release point,
				// while on another canvas zoomXY centers the view on it.
				if (singleClickAllowed)
					 AffineUtils.zoomXY(canvas, defaultScale, xCurrent, yCurrent, false);			
			} 
		} 
	}

}
