/*
 * Checks that KMMappingParser stores keys and values upper-cased in separate common, view and
 * thumbnail maps, that a mapping file adds to or overrides the built-in JSVGSettings group by
 * group, and that an unreadable file leaves them as they were.
 */
package org.apache.batik.swing;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.*;

public class KMMappingParserTest {

  @Test
  public void settingsLandUpperCasedInTheirGroups() {
    KMMappingParser p = new KMMappingParser();
    p.loadJSVGSettings();
    assertEquals("ZOOMOUT", p.commonKeyMappings.get("CONTROL O"));
    assertEquals("PAN", p.commonMouseMappings.get("SHIFT BUTTON1"));
    assertEquals("WHEELZOOM", p.commonMouseWheelMappings.get("CONTROL WHEEL"));
    assertEquals("MAGNIFIER.PNG", p.commonCustomCursors.get("MAGNIFIER_CURSOR"));
    assertEquals("MAGNIFIER_CURSOR", p.commonCursorMappings.get("CONTROL"));
    assertEquals("MOVE_CURSOR", p.viewCursorMappings.get("SHIFT"));
    // Pass-through entries carry an empty value; only the key is read.
    assertEquals("", p.commonPassthroughMappings.get("SHIFT BUTTON1"));
    assertTrue(p.thumbnailMouseMappings.isEmpty() && p.viewKeyMappings.isEmpty());
  }

  @Test
  public void fileEntriesSpanLinesAndReplaceSettingsUnreadableFileKeepsThem() throws Exception {
    File f = File.createTempFile("mappings", ".xml");
    f.deleteOnExit();
    // The key text spans lines with surrounding spaces, and the action ends before a line break;
    // both are expected trimmed.
    Files.write(f.toPath(), String.join("\n", "<View-Mappings>", "<Key-Mapping>", "<Key>", "  control O",
        "</Key>", "<Action>ZoomIn</Action>", "</Key-Mapping>", "<Key-Mapping>", "<Key>SPACE</Key>",
        "<Action>ScrollUp", "</Action>", "</Key-Mapping>", "</View-Mappings>").getBytes());
    KMMappingParser p = new KMMappingParser();
    p.loadJSVGSettings();
    assertTrue(p.loadMappings(f.toURI().toURL()));
    assertEquals("ZOOMIN", p.viewKeyMappings.get("CONTROL O"));
    assertEquals("SCROLLUP", p.viewKeyMappings.get("SPACE"));
    // A view mapping for control O leaves the common one alone; installMappings puts the view's
    // over it.
    assertEquals("ZOOMOUT", p.commonKeyMappings.get("CONTROL O"));

    // A missing file returns false, and the 13 built-in common key mappings remain.
    assertFalse(p.loadMappings(new File(f.getPath() + ".missing").toURI().toURL()));
    assertEquals(13, p.commonKeyMappings.size());
  }
}
