package org.apache.batik.swing.gvt;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.apache.batik.swing.JSVGViewCanvas;

public class DragZoomInteractor extends AbstractImageZoomInteractor {
	JSVGViewCanvas canvas = null;
	public int activatorMods = 0;

	public DragZoomInteractor(JSVGViewCanvas canvas, int activatorMods) {
		super();
		this.canvas = canvas;
		this.activatorMods = activatorMods;
	}

	public void mousePressed(MouseEvent evt) {
		if (!finished) {
			// A press while a zoom is still in progress only clears the preview and does not start
			// a new one.
			canvas.viewCanvas.setPaintingTransform(null);
			return;
		}

		// Record Starting Coordinates
		finished = false;
		xStart = evt.getX();
		yStart = evt.getY();
	}

	public void mouseReleased(MouseEvent e) {
		finished = true;
		xCurrent = e.getX();
		yCurrent = e.getY();
		float delta =  (yCurrent - yStart);
		// Dragging up grows the scale and down shrinks it by the inverse, e.g. a 60 pixel drag with
		// factor 600 gives 1.1 upward and 1/1.1 downward, so the scale stays above zero.
		float scale = delta > 0 ? 1f / (1f + delta / zoomFactor()) : 1f - delta / zoomFactor();
		// Releasing with different modifiers cancels the zoom and drops the preview.
		if (e.getModifiers() != activatorMods) {
			 AffineUtils.AbortTranslation(canvas);
			return;
		}
		if (canvas == canvas.viewCanvas) {
			 AffineUtils.zoomXY(canvas, scale, xStart, yStart, false);
		} else {
			AffineUtils.zoom(canvas, scale, false);			
		}
		// Next gesture measures from the release point.
		xStart = xCurrent;
		yStart = yCurrent;
	}	
	
	public void mouseExited(MouseEvent evt) {
		// Retargets the event at the view canvas so the superclass acts on the view, not on the
		// thumbnail.
		evt.setSource(canvas.viewCanvas);
		super.mouseExited(evt);
	}
	
	public void mouseDragged(MouseEvent evt) {	
		xCurrent = evt.getX();
		yCurrent = evt.getY();

		// zoomFactor determines sensitivity...
		float delta =  (yCurrent - yStart) ;
		float scale = delta > 0 ? 1f / (1f + delta / zoomFactor()) : 1f - delta / zoomFactor();

		// see if we need to zoom to a particular point
		
		if (canvas == canvas.viewCanvas) {
			 AffineUtils.zoomXY(canvas, scale, xStart, yStart, true);
		} else {
			AffineUtils.zoom(canvas, scale, true);			
		}
	}

	public boolean startInteraction (InputEvent ie) {
		final int mods = ie.getModifiers();
		return ( MouseEvent.MOUSE_PRESSED == ie.getID() && 
		      mods == activatorMods);
	}
	
	// determines the Dragging Sensitivity.  A higher number is less sensitive
	protected float zoomFactor() {
		// The view canvas is less sensitive than a thumbnail because its drags span more pixels.
		if (canvas == canvas.viewCanvas)
			return  600;
		else
			return 100;
	}
}
