/*
 * Rotates the view of a JSVGViewCanvas by drag, leaving the rotation itself to
 * AbstractRotateInteractor; each mouse handler only re-targets the event at the view component
 * before passing it on. An interaction starts only on a press whose modifiers equal activatorMods
 * exactly.
 */
package org.apache.batik.swing.gvt;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.apache.batik.swing.JSVGViewCanvas;

public class RotateInteractor extends AbstractRotateInteractor {

	JSVGViewCanvas canvas = null;
	public int activatorMods = 0;

	public RotateInteractor(JSVGViewCanvas canvas, int activatorMods) {
		super();
		this.canvas = canvas;
		this.activatorMods = activatorMods;
	}

	public void mousePressed(MouseEvent me) {
		me.setSource(canvas.viewCanvas);
		super.mousePressed(me);
	}

	public void mouseReleased(MouseEvent me) {
		me.setSource(canvas.viewCanvas);
		super.mouseReleased(me);
	}

	public void mouseExited(MouseEvent me) {
		me.setSource(canvas.viewCanvas);
		super.mouseExited(me);
	}

	public void mouseDragged(MouseEvent me) {
		me.setSource(canvas.viewCanvas);
		super.mouseDragged(me);
	}

	public boolean startInteraction (InputEvent ie) {
		final int mods = ie.getModifiers();
		return (MouseEvent.MOUSE_PRESSED == ie.getID() && 
		      mods == activatorMods);
	}
	
}
