/*
 * Holds the default input and cursor settings as a static array of strings that, read in order,
 * form one XML document rooted at Mappings. Common-Mappings carry key, mouse, mouse wheel, custom
 * cursor, cursor and passthrough mappings; View-Mappings carries a cursor mapping and
 * Thumbnail-Mappings an empty mouse mapping list.
 */
package org.apache.batik.swing;

/* Default settings for JSVGViewer
 */

public class JSVGSettings {

	/**
	 * Each entry is split across consecutive strings (open tag, Key, Action or Name, close tag),
	 * so adding or removing an entry must keep all of its strings together and the tags balanced.
	 * The field is public, static and not final, so the array can be replaced or its strings
	 * changed at run time. Cursor names such as MAGNIFIER_CURSOR, BOX_CURSOR and MOVE_CURSOR match
	 * rows of the JSVGCursorManager tables; assignCursorMapping adds nothing for a name absent
	 * from those tables.
	 */
	public static  String [] settings = {
			"<Mappings>",

				"<Common-Mappings>",

					"<Key-Mappings>",
						"<Key-Mapping>", "<Key>+</Key>", "<Action>ZoomIn</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>-</Key>", "<Action>ZoomOut</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>LEFT</Key>", "<Action>ScrollLeft</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>RIGHT</Key>", "<Action>ScrollRight</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>UP</Key>", "<Action>ScrollUp</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>DOWN</Key>", "<Action>ScrollDown</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>shift LEFT</Key>", "<Action>FastScrollLeft</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>shift RIGHT</Key>", "<Action>FastScrollRight</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>shift UP</Key>", "<Action>FastScrollUp</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>shift DOWN</Key>", "<Action>FastScrollDown</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>control O</Key>", "<Action>ZoomOut</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>control I</Key>", "<Action>ZoomIn</Action>", "</Key-Mapping>",
						"<Key-Mapping>", "<Key>SPACE</Key>", "<Action>ResetTransform</Action>", "</Key-Mapping>",
					"</Key-Mappings>",

					"<Mouse-Mappings>",
						"<Mouse-Mapping>", "<Key>control BUTTON1</Key>", "<Action>RectangleZoomIn</Action>", "</Mouse-Mapping>",
						"<Mouse-Mapping>", "<Key>control BUTTON3</Key>", "<Action>RectangleZoomOut</Action>", "</Mouse-Mapping>",
						"<Mouse-Mapping>", "<Key>SHIFT BUTTON1</Key>", "<Action>Pan</Action>", "</Mouse-Mapping>",
					"</Mouse-Mappings>",

					"<Mouse-Wheel-Mappings>",
						"<Mouse-Wheel-Mapping>", "<Key>WHEEL</Key>", "<Action>WheelVerticalScroll</Action>", "</Mouse-Wheel-Mapping>",
						"<Mouse-Wheel-Mapping>", "<Key>shift WHEEL</Key>", "<Action>WheelHorizontalScroll</Action>", "</Mouse-Wheel-Mapping>",
						"<Mouse-Wheel-Mapping>", "<Key>control WHEEL</Key>", "<Action>WheelZoom</Action>", "</Mouse-Wheel-Mapping>",
					"</Mouse-Wheel-Mappings>",

					"<Custom-Cursors>",
						"<Custom-Cursor>", "<Name>MAGNIFIER_CURSOR</Name>", "<Filename>magnifier.png</Filename>", "</Custom-Cursor>",
						"<Custom-Cursor>", "<Name>BOX_CURSOR</Name>", "<Filename>boxcursor.png</Filename>", "</Custom-Cursor>",
					"</Custom-Cursors>",

					"<Cursor-Mappings>", 
						"<Cursor-Mapping>", "<Key>control</Key>", "<Name>MAGNIFIER_CURSOR</Name>", "</Cursor-Mapping>",
					"</Cursor-Mappings>",
					
					"<Passthrough-Mappings>", 
						"<Passthrough-Mapping>", "<key>Shift Button1</key>", "</Passthrough-Mapping>",
					"</Passthrough-Mappings>",

				"</Common-Mappings>",

				"<View-Mappings>",

					"<Cursor-Mappings>",
						"<Cursor-Mapping>", "<Key>shift</Key>", "<Name>MOVE_CURSOR</Name>", "</Cursor-Mapping>",
					"</Cursor-Mappings>",

				"</View-Mappings>",

				"<Thumbnail-Mappings>",

					"<Mouse-Mappings>",
					"</Mouse-Mappings>",

				"</Thumbnail-Mappings>",

			"</Mappings>"
			};
}
