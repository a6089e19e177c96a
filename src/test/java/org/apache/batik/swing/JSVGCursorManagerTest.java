/*
 * Checks how JSVGCursorManager turns held modifiers into the view canvas's cursor, using key
 * events built by hand. Each test builds a viewer with no applet and no mapping file, adds cursor
 * mappings or a custom cursor, then calls setPrimaryCursor and clearPrimaryCursor and reads the
 * canvas's cursor.
 */
package org.apache.batik.swing;

import java.awt.Cursor;
import java.awt.event.KeyEvent;

import org.junit.Test;

import static java.awt.event.InputEvent.*;
import static org.junit.Assert.assertEquals;

public class JSVGCursorManagerTest {

  /**
   * Only the modifier mask varies between calls; the key code and character stay fixed.
   */
  static KeyEvent key(JSVGViewer viewer, int mods) {
    return new KeyEvent(viewer.viewCanvas, KeyEvent.KEY_PRESSED, 0, mods, KeyEvent.VK_A, 'a');
  }

  @Test
  public void keyWordsGiveTheModifiersButtonsAreMaskedOffUnknownNamesAddNothing() {
    JSVGViewer viewer = new JSVGViewer(null, null, 400, 300);
    JSVGCursorManager m = viewer.cursorManager;
    m.assignCursorMapping("CTL SHIFT", "HAND_CURSOR", true);
    m.assignCursorMapping("ALT", "NO_SUCH_CURSOR", true);

    // The event also carries button 1, yet the hand cursor mapped under "CTL SHIFT" is still
    // expected.
    m.setPrimaryCursor(key(viewer, CTRL_MASK | SHIFT_MASK | BUTTON1_MASK));
    assertEquals(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), viewer.viewCanvas.getCursor());
    m.clearPrimaryCursor();
    // ALT was mapped to a name that no predefined cursor has, so the default cursor is expected.
    m.setPrimaryCursor(key(viewer, ALT_MASK));
    assertEquals(Cursor.getDefaultCursor(), viewer.viewCanvas.getCursor());
  }

  @Test
  public void loadedDefaultCursorIsTheOneClearingShows() {
    JSVGViewer viewer = new JSVGViewer(null, null, 400, 300);
    JSVGCursorManager m = viewer.cursorManager;
    // A custom cursor loaded under DEFAULT_CURSOR becomes what clearPrimaryCursor falls back to,
    // so after control is held and let go the canvas shows a cursor of custom type.
    m.loadCustomCursor("DEFAULT_CURSOR", "BOXCURSOR.PNG", true);
    m.setPrimaryCursor(key(viewer, CTRL_MASK));
    m.clearPrimaryCursor();
    assertEquals(Cursor.CUSTOM_CURSOR, viewer.viewCanvas.getCursor().getType());
  }
}
