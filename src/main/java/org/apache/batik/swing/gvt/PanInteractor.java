/*
 * Pans the view of a JSVGViewCanvas by mouse drag, with the press handling, start point and cursor
 * supplied by AbstractPanInteractor. Dragging sets a preview through AffineUtils.pan; release
 * commits the offset when the modifiers still equal activatorMods, and otherwise reverts the view.
 */
package org.apache.batik.swing.gvt;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.apache.batik.swing.JSVGViewCanvas;

public class PanInteractor extends AbstractPanInteractor {

	JSVGViewCanvas canvas = null;
	public int activatorMods = 0;

	public PanInteractor(JSVGViewCanvas canvas, int activatorMods) {
		super();
		this.canvas = canvas;
		this.activatorMods = activatorMods;
	}

	 /**
	  * Re-targets the press at the view component before the base class records it.
	  */
	 public void mousePressed(MouseEvent me) {
		 me.setSource(canvas.viewCanvas);
		 super.mousePressed(me);
	}
	
	public void mouseReleased(MouseEvent evt) {
		// A release after the interaction has already finished is ignored, so the pan is committed
		// only once.
		if (finished)
			return;
		finished = true;
		if (evt.getModifiers() == activatorMods) {
			AffineUtils.pan(canvas, evt.getX()-xStart, evt.getY()-yStart, false);
		} else {
			AffineUtils.AbortTranslation(canvas);
		}
		// Restores the view's cursor, which the press set, only if the pan cursor is still
		// showing, so a cursor set meanwhile is left alone.
		if (canvas.viewCanvas.getCursor() == PAN_CURSOR) canvas.viewCanvas.setCursor(previousCursor);
	}
	
	public void mouseExited(MouseEvent evt) {
		evt.setSource(canvas.viewCanvas);
		super.mouseExited(evt);
	}
	
	public void mouseDragged(MouseEvent evt) {	
		AffineUtils.pan(canvas, evt.getX()-xStart, evt.getY()-yStart, true);
	}

	public boolean startInteraction (InputEvent ie) {
		final int mods = ie.getModifiers();
		return (MouseEvent.MOUSE_PRESSED == ie.getID() && 
		      mods == activatorMods);
	}
	
}
