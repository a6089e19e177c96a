package org.apache.batik.swing;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

/**
 * A line-based reader for the key, mouse, wheel, cursor and pass-through mapping format. Tags are
 * found by substring search on upper-cased lines rather than by an XML parser, so each tag has to
 * start on a line of its own, or share a line with its value. State persists across lines and
 * calls.
 */
public class KMMappingParser {

	/////////////////////////////////////////////////////////////////////////
	////////////////////////////// ACCESS DATA //////////////////////////////
	/////////////////////////////////////////////////////////////////////////

	/**
	 * This hashMap stores the actions for keys that are
	 * pressed when the JSVGViewer has focus
	 */
	public HashMap commonKeyMappings = new HashMap();

	/**
	 * This hashMap stores the actions for mouse bindings
	 */
	public HashMap commonMouseMappings = new HashMap();

	/**
	 * This hashMap stores the actions for mouse wheel bindings
	 */
	public HashMap commonMouseWheelMappings = new HashMap();

	/**
	 * This hashMap stores the cursor mappings that should be
	 * made with each key.  Note that the keys should properly
	 * correspond with those in keyMappings
	 */
	public HashMap commonCursorMappings = new HashMap();

	/**
	 * This HashMap will be used to store mappings from the
	 * cursor names to mouse cursor filenames.  Note that the
	 * names of the mouse cursors should match those in the
	 * bindings for each mouse action
	 */
	public HashMap commonCustomCursors = new HashMap();

	/**
	 * This HashMap will be used to store mapped keys that will
	 * not be consumed by the viewCanvas.
	 */
	public HashMap commonPassthroughMappings = new HashMap();



	/**
	 * This hashMap stores the actions for keys that are
	 * pressed when the JSVGViewer has focus
	 */
	public HashMap viewKeyMappings = new HashMap();

	/**
	 * This hashMap stores the actions for mouse bindings
	 */
	public HashMap viewMouseMappings = new HashMap();

	/**
	 * This hashMap stores the actions for mouse wheel bindings
	 */
	public HashMap viewMouseWheelMappings = new HashMap();

	/**
	 * This hashMap stores the cursor mappings that should be
	 * made with each key.  Note that the keys should properly
	 * correspond with those in keyMappings
	 */
	public HashMap viewCursorMappings = new HashMap();

	/**
	 * This HashMap will be used to store mappings from the
	 * cursor names to mouse cursor filenames.  Note that the
	 * names of the mouse cursors should match those in the
	 * bindings for each mouse action
	 */
	public HashMap viewCustomCursors = new HashMap();



	/**
	 * This hashMap stores the actions for keys that are
	 * pressed when the JSVGViewer has focus
	 */
	public HashMap thumbnailKeyMappings = new HashMap();

	/**
	 * This hashMap stores the actions for mouse bindings
	 */
	public HashMap thumbnailMouseMappings = new HashMap();

	/**
	 * This hashMap stores the actions for mouse wheel bindings
	 */
	public HashMap thumbnailMouseWheelMappings = new HashMap();

	/**
	 * This hashMap stores the cursor mappings that should be
	 * made with each key.  Note that the keys should properly
	 * correspond with those in keyMappings
	 */
	public HashMap thumbnailCursorMappings = new HashMap();

	/**
	 * This HashMap will be used to store mappings from the
	 * cursor names to mouse cursor filenames.  Note that the
	 * names of the mouse cursors should match those in the
	 * bindings for each mouse action
	 */
	public HashMap thumbnailCustomCursors = new HashMap();




	//////////////////////////////////////////////////////////////////////////
	/////////////////////////// PARSING MECHANISM ////////////////////////////
	//////////////////////////////////////////////////////////////////////////

	/**
	 * The mapping group and mapping which are being saved
	 * are stored to make it easy/quick to assign values
	 * to the action hashes
	 */
	int mappingGroup = 0,
	mapping = 0,
	element = 0;

	/**
	 * The current key or value which is being saved are
	 * only assigned together
	 */
	String currentKey = "",
	currentValue = "";

	/**
	 * This group is used to signify that
	 * the current mappings are for the viewCanvas
	 */
	static final int VIEW_GROUP = 100;

	/**
	 * This group is used to signify that
	 * the current mappings are for the thumbnailCanvas
	 */
	static final int THUMBNAIL_GROUP = 200;

	/**
	 * This group is used to signify that the current
	 * mappings are for both the viewCanvas and the
	 * thumbnailCanvas
	 */
	static final int COMMON_GROUP = 300;

	/**
	 * These settings are constants which
	 * are used to identify which mapping is being defined
	 */
	static final int KEY_GROUP              = 1,
	MOUSE_GROUP            = 2,
	WHEEL_GROUP         = 3,
	CURSOR_GROUP                  = 4,
	CUSTOM_CURSOR_GROUP        = 5,
	PASSTHROUGH_GROUP     = 6;

	/**
	 * A value element stores bindings in the ACTION, FILENAME
	 * or cursor NAME element.
	 * A key element stores bindings in the KEY or custom cursor
	 * NAME element.
	 */
	static final int VALUE_ELEMENT = 7,
	KEY_ELEMENT   = 8;

	public KMMappingParser() {
	}

	/**
	 * The mappings are added to whatever is already loaded, with later entries replacing earlier
	 * ones that have the same key. A failure part-way through returns false but keeps the lines
	 * already handled.
	 */
	public boolean loadMappings(URL mappingFileURL)
	{
		try {
			Object o = null;

			// If the URL content is not a stream, nothing is read and true is still returned.
			if ((o = mappingFileURL.getContent()) instanceof InputStream) {
				try (BufferedReader body = new BufferedReader(new InputStreamReader((InputStream)o))) {
				String aLine = body.readLine();
				while(aLine != null) {
					// strip our whitespace and create upper-case line
					aLine = aLine.trim().toUpperCase();
					// Keys and values are stored upper-cased, so any lookups have to use upper
					// case too.
					handleLine(aLine);
					aLine = body.readLine();
				}
				}
			}
			return(true);
		}
		catch(Exception e) {
			return(false);
		}
	}

	/**
	 * This method loads the mappings from the built-in
	 * JSVGSettings lines.
	 */
	public void loadJSVGSettings()
	{
		// loop over every line of the settings
		String aLine = "";
		// Parser state carries over from any earlier load, so a file that ends mid-block can
		// affect these lines.
		for (int lcv = 0; lcv < JSVGSettings.settings.length; lcv++) {
			// strip our whitespace and create upper-case line
			aLine = JSVGSettings.settings[lcv].trim().toUpperCase();
			handleLine(aLine);
		}
	}

	/**
	 * Group and mapping openers only set state and return, so anything else on the same line is
	 * ignored. The current mapping kind stays set after its closing tag until the next opener, and
	 * a mapping outside any group is stored with the thumbnail maps.
	 */
	protected void handleLine(String aLine) {

		///////////////////////////////////////////////////
		//////////// DETERMINE SAVED ELEMENT //////////////
		///////////////////////////////////////////////////

		// is the line defining the view mappings?
		if (aLine.indexOf("<VIEW-MAPPINGS>") >= 0)
		{
			mappingGroup = VIEW_GROUP;
			return;
		}

		// is the line defining the thumbnail mappings?
		if (aLine.indexOf("<THUMBNAIL-MAPPINGS>") >= 0)
		{
			mappingGroup = THUMBNAIL_GROUP;
			return;
		}

		// is the line defining the common mappings?
		if (aLine.indexOf("<COMMON-MAPPINGS>") >= 0)
		{
			mappingGroup = COMMON_GROUP;
			return;
		}


		// is the line defining a key mapping?
		if (aLine.indexOf("<KEY-MAPPING>") >= 0)
		{
			mapping = KEY_GROUP;
			return;
		}

		// is the line defining a mouse mapping?
		if (aLine.indexOf("<MOUSE-MAPPING>") >= 0)
		{
			mapping = MOUSE_GROUP;
			return;
		}

		// is the line defining a mouse wheel mapping?
		if (aLine.indexOf("<MOUSE-WHEEL-MAPPING>") >= 0)
		{
			mapping = WHEEL_GROUP;
			return;
		}

		// is the line defining a cursor?
		if (aLine.indexOf("<CURSOR-MAPPING>") >= 0)
		{
			mapping = CURSOR_GROUP;
			return;
		}

		// is the line defining a custom cursor?
		if (aLine.indexOf("<CUSTOM-CURSOR>") >= 0)
		{
			mapping = CUSTOM_CURSOR_GROUP;
			return;
		}

		//is the line defining a pass-through key?

		if (aLine.indexOf("<PASSTHROUGH-MAPPING>") >= 0)
		{
			mapping = PASSTHROUGH_GROUP;
			return;
		}




		///////////////////////////////////////////////////
		////////// STORE AND PROCESS THE LINE /////////////
		///////////////////////////////////////////////////

		// if the current reader is reading a key or mouse mapping
		if (mapping == KEY_GROUP ||
		    mapping == MOUSE_GROUP ||
		    mapping == PASSTHROUGH_GROUP ||
		    mapping == WHEEL_GROUP  )
		{
			// contains is used to determine
			// whether the elements have been defined yet
			if (contains(aLine,"<KEY>"))
			{
				// set it to be KEY data and erase old key
				element = KEY_ELEMENT;
				currentKey = "";
			}
			// Only the first non-empty fragment is kept. If a key spans several lines, the later
			// lines are dropped once the first has text.
			if (element == KEY_ELEMENT && currentKey.length() == 0)
				currentKey = between(aLine,"<KEY>","</KEY>");
			if (contains(aLine,"</KEY>"))  element = 0;

			// contains is used to determine
			// whether the elements have been defined yet
			if (contains(aLine,"<ACTION>"))
			{
				// set it to be ACTION data and erase old value
				element = VALUE_ELEMENT;
				currentValue = "";
			}
			if (element == VALUE_ELEMENT && currentValue.length() == 0)
				currentValue = between(aLine,"<ACTION>","</ACTION>");
			if (contains(aLine,"</ACTION>"))  element = 0;
		}


		// A custom cursor is saved on its closing FILENAME tag and again on its closing
		// CUSTOM-CURSOR tag. The second save finds currentKey cleared and stores nothing.
		if (mapping == CUSTOM_CURSOR_GROUP)
		{
			// contains is used to determine
			// whether the elements have been defined yet
			if (contains(aLine,"<NAME>"))
			{
				// set it to be NAME data and erase old key
				element = KEY_ELEMENT;
				currentKey = "";
			}
			if (element == KEY_ELEMENT && currentKey.length() == 0)
				currentKey = between(aLine,"<NAME>","</NAME>");
			if (contains(aLine,"</NAME>"))  element = 0;

			// contains is used to determine
			// whether the elements have been defined yet
			if (contains(aLine,"<FILENAME>"))
			{
				// set it to be FILENAME data and erase old value
				element = VALUE_ELEMENT;
				currentValue = "";
			}
			if (element == VALUE_ELEMENT && currentValue.length() == 0)
				currentValue = between(aLine,"<FILENAME>","</FILENAME>");
			if (contains(aLine,"</FILENAME>")) {
				// assign the mapping now
				saveAction();

				element = 0;
				currentKey = "";
				currentValue = "";
			}
		}

		if (mapping == CURSOR_GROUP)
		{
			// contains is used to determine
			// whether the elements have been defined yet
			if (contains(aLine,"<KEY>"))
			{
				// set it to be KEY data and erase old key
				element = KEY_ELEMENT;
				currentKey = "";
			}
			if (element == KEY_ELEMENT && currentKey.length() == 0)
				currentKey = between(aLine,"<KEY>","</KEY>");
			if (contains(aLine,"</KEY>"))  element = 0;

			// contains is used to determine
			// whether the elements have been defined yet
			if (contains(aLine,"<NAME>"))
			{
				// set it to be NAME data and erase old value
				element = VALUE_ELEMENT;
				currentValue = "";
			}
			if (element == VALUE_ELEMENT && currentValue.length() == 0)
				currentValue = between(aLine,"<NAME>","</NAME>");
			// Unlike a custom cursor, the key and value stay set after this closing tag, so the
			// next mapping inherits them until new tags clear them.
			if (contains(aLine,"</NAME>")) element = 0;
		}


		///////////////////////////////////////////////////
		///////////// ASSIGN VALUES TO ARRAYS /////////////
		///////////////////////////////////////////////////

		// contains is used to determine
		// whether the elements have just been defined
		if (contains(aLine,"</CUSTOM-CURSOR>") ||
		    contains(aLine,"</CURSOR-MAPPING>") ||
		    contains(aLine,"</MOUSE-MAPPING>") ||
		    contains(aLine,"</KEY-MAPPING>") ||
		    contains(aLine,"</PASSTHROUGH-MAPPING>") ||
		    contains(aLine,"</MOUSE-WHEEL-MAPPING>"))
		    saveAction();


	}


	/**
	 * An empty key stores nothing, but an empty value is stored. Without a matching mapping kind
	 * nothing happens at all.
	 */
	protected void saveAction() {
		switch(mapping) {
		case KEY_GROUP:
			// the mapping has the binding in it.
			if (currentKey.length() > 0)
			{
				if ( mappingGroup==COMMON_GROUP)
				{
					commonKeyMappings.put(currentKey, currentValue);
				}
				else if (mappingGroup==VIEW_GROUP )
				{
					viewKeyMappings.put(currentKey, currentValue);
				}
				else
				{
					thumbnailKeyMappings.put(currentKey, currentValue);
				}
			}
			break;
		case MOUSE_GROUP:
			// the mapping has the binding in it.
			if (currentKey.length() > 0)
			{
				if ( mappingGroup==COMMON_GROUP)
				{
					commonMouseMappings.put(currentKey, currentValue);
				}
				else if (mappingGroup==VIEW_GROUP )
				{
					viewMouseMappings.put(currentKey, currentValue);
				}
				else
				{
					thumbnailMouseMappings.put(currentKey, currentValue);
				}
			}
			break;
		case WHEEL_GROUP:
			if (currentKey.length() > 0)
			{
				// the mapping has the binding in it.
				if ( mappingGroup==COMMON_GROUP)
				{
					commonMouseWheelMappings.put(currentKey, currentValue);
				}
				else if (mappingGroup==VIEW_GROUP )
				{
					viewMouseWheelMappings.put(currentKey, currentValue);
				}
				else
				{
					thumbnailMouseWheelMappings.put(currentKey, currentValue);
				}
			}
			break;
		case CURSOR_GROUP:
			if (currentKey.length() > 0)
			{
				// the mapping has the binding in it.
				if ( mappingGroup==COMMON_GROUP)
				{
					commonCursorMappings.put(currentKey, currentValue);
				}
				else if (mappingGroup==VIEW_GROUP)
				{
					viewCursorMappings.put(currentKey, currentValue);
				}
				else
				{
					thumbnailCursorMappings.put(currentKey, currentValue);
				}
			}
			break;
		case CUSTOM_CURSOR_GROUP:
			if (currentKey.length() > 0)
			{
				// the mapping has the binding in it.
				if ( mappingGroup==COMMON_GROUP)
				{
					commonCustomCursors.put(currentKey, currentValue);
				}
				else if (mappingGroup==VIEW_GROUP)
				{
					viewCustomCursors.put(currentKey, currentValue);
				}
				else
				{
					thumbnailCustomCursors.put(currentKey, currentValue);
				}
			}
			break;

		// The pass-through map is filled regardless of the group, and its value is always "".
		case PASSTHROUGH_GROUP:
			// the mapping has the binding in it.
			if (currentKey.length() > 0)
			{
				//passthroughs may only have common bindings
				// and their value is always ""
				commonPassthroughMappings.put(currentKey, "");
			}
			break;
		}

	}


	/////////////////////////////////////////////////////////////
	/////////////////////// PARSING TOOLS ///////////////////////
	/////////////////////////////////////////////////////////////

	/**
	 * Contains is used to notify a beginning of a sequence
	 * of text
	 */
	protected boolean contains(String line, String begin) {

		return(line.indexOf(begin) >= 0);

	}


	/**
	 * Returns the words between two notifiers beginning at the
	 * end of the first notifier and ending as the beginning of
	 * the second notifier;  empty space will be trimmed out,
	 * including all space before the text starts and after
	 */
	protected String between(String line, String begin, String end) {
		// find the lines position of the words begin and end
		int beginIndex = line.indexOf(begin),
		endIndex = 0;

		// this line does not yet contain the begin notifier
		if (beginIndex < 0)
			endIndex = line.indexOf(end);
		else
			endIndex = line.indexOf(end, beginIndex);

		// Inside a multi-line element with no tags, the whole line is its content.
		if (beginIndex < 0 && endIndex < 0)
			return(line);
		else if (beginIndex < 0) {
			// Only the end tag is on the line, so the text before it is the tail of the content.
			return(line.substring(0,endIndex).trim());
		}
		else if (endIndex >= 0) {
			// both notifiers are on this line
			return(line.substring(beginIndex+begin.length(),endIndex).trim());
		}
		else {
			// only the begin notifier is on this line, so return the rest of it
			if (line.length()-beginIndex > begin.length()) {
				// An opening tag followed by nothing gives "", which leaves the field free for the
				// next line to fill.
				return(line.substring(beginIndex+begin.length()).trim());
			}
			else {
				return("");
			}

		}
	}

}
