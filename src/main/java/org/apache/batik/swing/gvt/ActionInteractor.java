package org.apache.batik.swing.gvt;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Action;

import org.apache.batik.swing.JSVGViewCanvas;

/** ActionInteractor permits an arbitrary action on the JSVGViewCanvas to be 
 *	performed based on an input event, looking the action up in its ActionMap.
 */
public class ActionInteractor extends InteractorAdapter implements MouseWheelListener  {

	public String action = "";
	public int mods = 0;
	JSVGViewCanvas canvas = null;
	boolean isWheel = false;	// this means this is driven by a input event
								// from the mouse wheel.

	public ActionInteractor(JSVGViewCanvas src, String action, int mods) {
		this(src, action, mods, false);
	}

	public ActionInteractor(JSVGViewCanvas src, String action, int mods, boolean isWheel) {
		super();
		canvas = src;
		this.action = action;
		this.mods = mods;
		this.isWheel = isWheel;
	}

	/**
	 * Start an interaction in response to the argument event.
	 * Return true if interaction should really take place.
	 */
	public boolean startInteraction (InputEvent ie) {
		int ourmods = ie.getModifiers();
		// Modifiers must match exactly, so a press with extra keys or buttons held does not
		// trigger; wheel interactors react only to wheel events and the others only to presses.
		if ( (!isWheel && MouseEvent.MOUSE_PRESSED == ie.getID() && 
		      mods == ourmods) ||
			 (isWheel && MouseEvent.MOUSE_WHEEL == ie.getID() && 
			  mods == ourmods) )
		{
			// The action is resolved by name on each event, so rebinding the ActionMap takes
			// effect immediately; a name with no entry starts no interaction.
			Action a = canvas.viewCanvas.getActionMap().get(action);
			if (a == null) return false;
			int val = 0;
			// check if a point value can be included
			if (ie instanceof MouseWheelEvent) val = ((MouseWheelEvent) ie).getWheelRotation();
			else if (ie instanceof MouseEvent) {
				int x = ((MouseEvent) ie).getX();
				int y = ((MouseEvent) ie).getY();
				// Packs the point into one int as y in the high 16 bits and x in the low, e.g.
				// (3,2) gives 2*65536+3 = 131075; x must stay below 65536 and both must be
				// non-negative to unpack.
				val = (y << 16) + x;
			}
			// The packed value or wheel rotation travels as the event id, not as an ActionEvent
			// constant.
			a.actionPerformed(new ActionEvent(ie.getSource(), val,  action));
			return true;
		}
		return false;
	}

	public void mouseWheelMoved(MouseWheelEvent e) {}

	/**
	 * End interaction.  Return true if interaction ended successfully.
	 */
	public boolean endInteraction () {
		return true;
	}

}
