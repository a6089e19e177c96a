package org.apache.batik.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.util.HashMap;

/* Dynamic cursor manager for JSVGViewer.
 */

public class JSVGCursorManager {
	public static final String BOX_CURSOR = "BOX_CURSOR";
	public static final String MOVE_CURSOR = "MOVE_CURSOR";
	public static final String DEFAULT_CURSOR = "DEFAULT_CURSOR";
	/**
	 * Only these three modifier bits form a lookup key; mouse-button and meta bits are masked off
	 * so a pressed button cannot hide a keyboard mapping.
	 */
	public static final int ctrlAltShiftMask = InputEvent.SHIFT_MASK |
						InputEvent.ALT_MASK | InputEvent.CTRL_MASK;


	public static final int EXITED = 1;
	static final int NORTH      = 1;
	static final int SOUTH      = 2;
	static final int EAST       = 4;
	static final int WEST       = 8;
	static final int NORTHEAST  = EAST | NORTH;
	static final int NORTHWEST  = WEST | NORTH;
	static final int SOUTHEAST  = EAST | SOUTH;
	static final int SOUTHWEST  = WEST | SOUTH;
	static final int INSIDE     = 16;
	static final int OUTSIDE    = 32;


	protected HashMap viewCursorSettings		= new HashMap();
	protected HashMap thumbnailCursorSettings	= new HashMap();

	protected Object viewCursorTable[][] =
		{	// Cursor name	Default Value			Associated File
			{ "DEFAULT_CURSOR",		Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),		"" },
			{ "MAGNIFIER_CURSOR",	Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),	"" },
			{ "CROSSHAIR_CURSOR",	Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),	"" },
			{ "TEXT_CURSOR",		Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR),			"" },
			{ "WAIT_CURSOR",		Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR),			"" },
			{ "HAND_CURSOR",		Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),			"" },
			{ "BOX_CURSOR",			Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),	"" },
			{ "MOVE_CURSOR",		Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR),			"" }
		};

	protected Object thumbnailCursorTable[][] =
		{	// Cursor name	Default Value							Associated File
			{ "DEFAULT_CURSOR",		Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),		"" },
			{ "MAGNIFIER_CURSOR",	Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),	"" },
			{ "CROSSHAIR_CURSOR",	Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),	"" },
			{ "TEXT_CURSOR",		Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR),			"" },
			{ "WAIT_CURSOR",		Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR),			"" },
			{ "HAND_CURSOR",		Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),			"" },
			{ "BOX_CURSOR",			Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),	"" },
			{ "MOVE_CURSOR",		Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR),			"" }
		};

	// Index 0 holds the primary cursor being modified, index 1 holds the
	// secondary cursor being modified. Idx 2 is the default value.
	protected Cursor viewCursors[] = new Cursor[3];
	protected Cursor thumbnailCursors[] = new Cursor[3];
	protected Cursor thumbnailViewCursors[] = new Cursor[3];

	protected Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	protected JSVGViewer viewer = null;

	/* Initialize and set to null default mappings */
	public JSVGCursorManager (JSVGViewer viewer) {
		this.viewer = viewer;

		for (int i = 0; i < 2; i++) {
			viewCursors[i] = null;
			thumbnailCursors[i] = null;
			thumbnailViewCursors[i] = null;

		}
		viewCursors[2] = defaultCursor;
		thumbnailCursors[2] = defaultCursor;
		thumbnailViewCursors[2] = defaultCursor;
	}

	/**
	 * Each target picks the first non-null slot: 0 (primary), then 1 (secondary), then 2
	 * (default).
	 */
	protected void setCursors () {
		// The view canvas has no default branch, so it keeps its last cursor when both slots are
		// null.
		if (viewer.viewCanvas != null) {
			if (viewCursors[0] != null) {
				viewer.viewCanvas.setCursor(viewCursors[0]); // Primary
			} else if (viewCursors[1] != null) {
				viewer.viewCanvas.setCursor(viewCursors[1]); // Secondary
			}
		}
		if (viewer.thumbnail != null) {
			if (thumbnailCursors[0] != null) {
				viewer.thumbnail.setCursor(thumbnailCursors[0]); // Primary
			} else if (thumbnailCursors[1] != null) {
				viewer.thumbnail.setCursor(thumbnailCursors[1]); // Secondary
			} else {
				viewer.thumbnail.setCursor(thumbnailCursors[2]); // Default
			}
			if (viewer.thumbnail.thumbnailCanvas != null) {
				if (thumbnailViewCursors[0] != null) {
					viewer.thumbnail.thumbnailCanvas.setCursor(thumbnailViewCursors[0]); // Primary
				} else if (thumbnailViewCursors[1] != null) {
					viewer.thumbnail.thumbnailCanvas.setCursor(thumbnailViewCursors[1]); // Secondary
				} else {
					viewer.thumbnail.thumbnailCanvas.setCursor(thumbnailViewCursors[2]); // Default
				}
			}
		}
	}

	/***
	 * Dynamic update of cursor.
	 * Primary cursor for the viewer panel and thumbnail panel
	 * is based on the modifier combination on the used event (typically keyboard/mouse)
	 */
	public void setPrimaryCursor (InputEvent e) {

		// Cursor updates are skipped while the thumbnail or its rectangle is moved or resized, so
		// the drag cursor stays put.
		if (viewer.thumbnail != null) {
			if (viewer.thumbnail.isResizing) return; // No cursor change while resizing
			if (viewer.thumbnail.isDraggingRedRect) return; // No cursor change while resizing
			if (viewer.thumbnail.isResizingRedRect) return; // No cursor change while resizing
			if (viewer.thumbnail.dragPanel.isDragging) return; // No cursor change while dragging
		}
		int mods = e.getModifiers();
		// Look up edge cases too! Don't let false modifiers affect the cursor
		Integer key = new Integer(mods & ctrlAltShiftMask);

		// A key with no mapping stores null, which drops the slot and lets setCursors fall through
		// to the secondary cursor.
		viewCursors[0] = (Cursor) viewCursorSettings.get(key);
		thumbnailCursors[0] = (Cursor) thumbnailCursorSettings.get(key);
		// The thumbnail canvas reads the thumbnail settings map too; viewCursorSettings never
		// reaches the thumbnail.
		thumbnailViewCursors[0] = (Cursor) thumbnailCursorSettings.get(key);

		setCursors();
	}

	/*** Reset the primary viewCanvas cursor to the default */
	public void clearPrimaryCursor () {
		viewCursors[0] = null;
		thumbnailCursors[0] = null;
		thumbnailViewCursors[0] = null;
		setCursors();
		// setCursors leaves the view canvas unchanged when both slots are null, so the default is
		// applied here directly; this line needs a non-null viewCanvas.
		viewer.viewCanvas.setCursor(viewCursors[2]); // Overide defualt behavior to ensure curosr changes
	}

	public void clearSecondaryCursor () {
		viewCursors[1] = null;
		thumbnailCursors[1] = null;
		thumbnailViewCursors[1] = null;
		setCursors();
	}

	/***
	 * Set the secondary cursor on the current component
	 * to an assocaited direction (typically for the thumbnail)
	 *
	 * No cursors shall be change if the thumbnail is being resized
	 */
	public void setSecondaryCursor (Component comp, int direction) {
		if (viewer.thumbnail != null) {
			if (viewer.thumbnail.isResizing) return; // No cursor change while resizing
			if (viewer.thumbnail.isDraggingRedRect) return; // No cursor change while resizing
			if (viewer.thumbnail.isResizingRedRect) return; // No cursor change while resizing
			if (viewer.thumbnail.dragPanel.isDragging) return; // No cursor change while dragging
		}

		Cursor cursor = getThumbnailDirectionalCursor(direction);

		// Any component other than the thumbnail or its canvas is ignored, though setCursors still
		// runs.
		if (comp == viewer.thumbnail) {
			thumbnailCursors[1] = cursor;
		} else if ((viewer.thumbnail != null) && (comp == viewer.thumbnail.thumbnailCanvas)) {
			thumbnailViewCursors[1] = cursor;
		}
		setCursors();
	}


	/**
	 * Convert a cursor identifier into a cursor.
	 */
	public Cursor getThumbnailDirectionalCursor (int cursorID) {
		// Direction values are bit flags, so combined values like NORTHEAST = 4|1 = 5 have their
		// own cases; any unlisted value gives defaultCursor.
		switch (cursorID) {
			case NORTH:     return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
			case SOUTH:     return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
			case EAST:      return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
			case WEST:      return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
			case NORTHEAST: return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			case NORTHWEST: return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			case SOUTHEAST: return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			case SOUTHWEST: return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			case INSIDE:    return getThumbnailCursorEntry(MOVE_CURSOR);
			case OUTSIDE:   return getThumbnailCursorEntry(BOX_CURSOR);
		}
		return defaultCursor;
	}

	/**
	 * Returns the table's current cursor, so a custom cursor loaded for the thumbnail is used
	 * here.
	 */
	protected Cursor getThumbnailCursorEntry (String key) {
		for (int i = 0; i < thumbnailCursorTable.length; i++) {
			if (((String)thumbnailCursorTable[i][0]).equals (key)) {
				return (Cursor)thumbnailCursorTable[i][1];
			}
		}
		return defaultCursor;
	}

	/**
	 * Assign a viewview/viewCanvas cursor to a particular key mapping
	 * mapping example:
	 * 	"CTL SHIFT" -> "MAGNIFIER_CURSOR" -> applied for viewCanvas only if the run-time mapping is "CONTROL SHIFT"
	 *  - Note, this searches out the cursor to associate to the key mapping. This cursor does not have to be custom.
	 * @param  		keyString either a combination of keys separated by spaces, or a mouse button number.
	 * Example		"CTL SHIFT" or "BUTTON1 CTL" or "BUTTON3"
	 *
	 * @param  		cursorName must be a cursor name tag listed in the cursor table.
	 * Example:	MAGNIFIER_CURSOR
	 *
	 * @param 		isView 	- cursor used for viewer module typically
	 */
	public void assignCursorMapping (String keyString, String cursorName, boolean isView) {
		// Every table row whose name matches is mapped; an unknown cursorName adds nothing.
		if (isView) {
			for (int i = 0; i < viewCursorTable.length; i++) {
				if (((String)viewCursorTable[i][0]).equals (cursorName)) {
					addCursor (keyString, (Cursor)viewCursorTable[i][1], true);
				}
			}
		} else {
			for (int i = 0; i < thumbnailCursorTable.length; i++) {
				if (((String)thumbnailCursorTable[i][0]).equals (cursorName)) {
					addCursor(keyString, (Cursor)thumbnailCursorTable[i][1], false);
				}
			}
		}
	}

	/**
	 * Associate a key string (i.e. "control shift") to a custom cursor.
	 * @param  		keyString either a combination of keys separated by spaces
	 *
	 * @param  		cursor 	The cursor to be assigned
	 *
	 * @param 		isView 	- cursor used for viewer module typically
	 */
 	public void addCursor( String keyString, Cursor cursor, boolean isView) {

		// Matching is by substring and case-sensitive: "control" in lower case sets no bit, and
		// "CTL" is found inside any word holding it. Button tokens add nothing.
		int modifiers = 0;

	    if (keyString.indexOf("CONTROL") >=0 ||
			keyString.indexOf("CTRL") >=0 ||
			keyString.indexOf("CTL") >=0) {
			modifiers |= InputEvent.CTRL_MASK;
		}
		if (keyString.indexOf("SHIFT") >=0) {
			modifiers |= InputEvent.SHIFT_MASK;
		}
		if (keyString.indexOf("ALT") >=0) {
			modifiers |= InputEvent.ALT_MASK;
		}

		// A later call with the same modifiers replaces the earlier cursor; with no modifier words
		// the key is 0 and applies when no key is held.
		if (isView) {
	    	viewCursorSettings.put(new Integer(modifiers), cursor);
	    } else {
	    	thumbnailCursorSettings.put(new Integer(modifiers), cursor);
	    }
   	}

   	public void loadCustomCursor (String name, String filename, boolean isView) {
	   	Toolkit tk = Toolkit.getDefaultToolkit();
	   	if (isView) {
		   for (int i = 0; i < viewCursorTable.length; i++) {
			   if (viewCursorTable[i][0].equals(name) == true) {
				   try {
					   // A null result keeps the table's previous cursor and filename.
					   Cursor cursor = loadCursor (filename, name, tk);
					   if (cursor != null) {
			   		    	viewCursorTable[i][1] = cursor;
			   		    	viewCursorTable[i][2] = filename;
			   		    }
			   		    // A loaded default also fills the view's default slot; a failed load keeps
			   		    // the old one.
			   		    if (cursor != null && name.equalsIgnoreCase("DEFAULT_CURSOR")) {
				   			defaultCursor = viewCursors[2] = cursor;
				   		}
			    	} catch (Exception ex) {
					}
			    	// Only the first row whose name matches is updated.
			    	break;
		    	}
	    	}
	    } else {
		    for (int i = 0; i < thumbnailCursorTable.length; i++) {
			    if (thumbnailCursorTable[i][0].equals(name) == true) {
				    try {
					    Cursor cursor = loadCursor (filename, name, tk);
					    if (cursor != null) {
			   		    	thumbnailCursorTable[i][1] = cursor;
			   		    	thumbnailCursorTable[i][2] = filename;
			   		    }
			   		    if (cursor != null && name.equalsIgnoreCase("DEFAULT_CURSOR")) {
				   			defaultCursor = thumbnailCursors[2] = thumbnailViewCursors[2] = cursor;
				   		}
			    	} catch (Exception ex) {
				   	}
			    	break;
		    	}
	    	}
	   	}
   	}


	// Load a cursor from an image file.
    protected Cursor loadCursor (String filename, String name, Toolkit tk) {

    	// See if we have already used this cursor
    	// If so, then use that cursor again and not load it again.
    	for (int i = 0; i < viewCursorTable.length; i++) {
	   	   String curFile = (String)viewCursorTable[i][2];
	   	   // Rows with an empty filename still hold built-in cursors and are skipped.
	   	   if (curFile.length() > 0) {
		   	   // The stored name is compared with the upper-cased request ignoring case, so paths
		   	   // differing only in case reuse one cursor.
		   	   if (curFile.equalsIgnoreCase(filename.toUpperCase())) {
		   	   	  return (Cursor)viewCursorTable[i][1];
		   	   }
		   }
    	}
    	for (int i = 0; i < thumbnailCursorTable.length; i++) {
	   	   String curFile = (String)thumbnailCursorTable[i][2];
	   	   if (curFile.length() > 0) {
		   	   if (curFile.equalsIgnoreCase(filename.toUpperCase())) {
		   	   	  return (Cursor)thumbnailCursorTable[i][1];
		   	   }
		   }
    	}

    	Cursor cursor = null;
		try {
			Image image = null;
			if (viewer.applet != null) {
           		// Inside an applet the file is resolved against the code base, not the working
           		// directory.
           		image = viewer.applet.getImage(viewer.applet.getCodeBase(), filename);
			} else {
				image = tk.getImage(filename);
			}

			if (image == null) {
				return null;
			}

		    // The hotspot of the cursor is set by default to 12 pixels, but can be
		    // changed by providing the right Point here.
			Point p = new Point(12, 12);
			if (name.equalsIgnoreCase(BOX_CURSOR)) {
				// BOX_CURSOR uses a hotspot at (12, 16) instead of the (12, 12) used by all
				// others.
				p = new Point(12, 16);
			}

			cursor = tk.createCustomCursor(image, p, name);
			image.flush ();

		}
		catch(Exception ex) { }
    	return cursor;
    }


}
