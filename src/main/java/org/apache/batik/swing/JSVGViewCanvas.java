package org.apache.batik.swing;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JApplet;
import javax.swing.KeyStroke;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.swing.gvt.ActionInteractor;
import org.apache.batik.swing.gvt.Interactor;
import org.apache.batik.swing.gvt.PanInteractor;
import org.apache.batik.swing.gvt.ZoomActionInteractor;

/**
 * The canvas that draws the SVG of a JSVGViewer: either the main view, or the thumbnail's
 * canvas, which acts on the main view through viewCanvas. Batik's own interactors and key
 * bindings give way to the key, mouse, wheel and cursor mappings of JSVGSettings and the
 * viewer's mapping file.
 */
public class JSVGViewCanvas extends JSVGCanvas {

  /**
   * The main view's canvas: this canvas for the view,
   * the view's canvas for the thumbnail's canvas
   */
  public JSVGViewCanvas viewCanvas = null;

  /**
   * The applet handed to the JSVGViewer, or null
   */
  public JApplet applet = null;

  /**
   * The JSVGCursorManager of the JSVGViewer
   */
  protected JSVGCursorManager cursorManager = null;

  /**
   * The mapping file named by the JSVGViewer, or null
   */
  protected String mappingFile = null;

  /**
   * The mappings of the view, read by the view's canvas
   */
  protected KMMappingParser mappings = null;

  /**
   * The words of a key string that stand for a modifier or
   * a mouse button, and the masks InputEvent.getModifiers gives them
   */
  static final List MODIFIER_WORDS = Arrays.asList(new String[] {
    "SHIFT", "CONTROL", "CTRL", "ALT", "META", "BUTTON1", "BUTTON2", "BUTTON3" });
  static final int[] MODIFIER_MASKS = {
    InputEvent.SHIFT_MASK, InputEvent.CTRL_MASK, InputEvent.CTRL_MASK, InputEvent.ALT_MASK,
    InputEvent.META_MASK, InputEvent.BUTTON1_MASK, InputEvent.BUTTON2_MASK, InputEvent.BUTTON3_MASK };

  /**
   * Creates the canvas of the main view: the built-in JSVGSettings are
   * loaded first, then the mapping file, whose entries replace them
   */
  public JSVGViewCanvas(JApplet applet, String mappingFile, JSVGCursorManager cursorManager) {
    viewCanvas = this;
    this.applet = applet;
    this.mappingFile = mappingFile;
    this.cursorManager = cursorManager;

    mappings = new KMMappingParser();
    mappings.loadJSVGSettings();
    if (mappingFile != null) {
      try {
        mappings.loadMappings(applet != null ? new URL(applet.getCodeBase(), mappingFile)
                                             : new File(mappingFile).toURI().toURL());
      } catch (MalformedURLException ex) {
        // the built-in mappings stay in force
      }
    }

    // the wheel actions read the wheel rotation from the event's id
    getActionMap().put("WheelVerticalScroll", new WheelAction(0, 10, 1));
    getActionMap().put("WheelHorizontalScroll", new WheelAction(10, 0, 1));
    getActionMap().put("WheelZoom", new WheelAction(0, 0, 1.25));

    installMappings(mappings.viewKeyMappings, mappings.viewMouseMappings,
                    mappings.viewMouseWheelMappings, mappings.viewCustomCursors,
                    mappings.viewCursorMappings);
  }

  /**
   * Creates the thumbnail's canvas, which shares the view's applet,
   * and whose mapped keys, mouse and wheel act on the view
   */
  public JSVGViewCanvas(JSVGViewCanvas viewCanvas, JSVGCursorManager cursorManager) {
    this.viewCanvas = viewCanvas;
    this.applet = viewCanvas.applet;
    this.cursorManager = cursorManager;

    setActionMap(viewCanvas.getActionMap());
    KMMappingParser m = viewCanvas.mappings;
    installMappings(m.thumbnailKeyMappings, m.thumbnailMouseMappings,
                    m.thumbnailMouseWheelMappings, m.thumbnailCustomCursors,
                    m.thumbnailCursorMappings);
  }

  /**
   * The bridge context of the document shown, or null before it is built
   */
  public BridgeContext getBridgeContext() {
    return bridgeContext;
  }

  /**
   * Replaces Batik's interactors and key bindings by the common mappings
   * and the given ones of this canvas, which win over the common ones
   */
  protected void installMappings(Map keys, Map mouse, Map wheel, Map customCursors, Map cursors) {
    boolean isView = (viewCanvas == this);

    InputMap inputMap = getInputMap(WHEN_FOCUSED);
    inputMap.clear();
    for (Map.Entry e : entries(viewCanvas.mappings.commonKeyMappings, keys))
      inputMap.put(keyStroke((String) e.getKey()), actionName((String) e.getValue()));

    List interactors = getInteractors();
    interactors.clear();
    for (Map.Entry e : entries(viewCanvas.mappings.commonMouseMappings, mouse)) {
      String action = (String) e.getValue();
      int mods = modifiers((String) e.getKey());
      Interactor i;
      if (action.equalsIgnoreCase("RectangleZoomIn"))
        i = new ZoomActionInteractor(2, mods);
      else if (action.equalsIgnoreCase("RectangleZoomOut"))
        i = new ZoomActionInteractor(0.5f, mods);
      else if (action.equalsIgnoreCase("Pan"))
        i = new PanInteractor(this, mods);
      else
        i = new ActionInteractor(this, actionName(action), mods);
      interactors.add(i);
    }
    for (Map.Entry e : entries(viewCanvas.mappings.commonMouseWheelMappings, wheel))
      interactors.add(new ActionInteractor(this, actionName((String) e.getValue()),
                                           modifiers((String) e.getKey()), true));

    // custom cursors first, so that the cursor mappings take them up
    for (Map.Entry e : entries(viewCanvas.mappings.commonCustomCursors, customCursors))
      cursorManager.loadCustomCursor((String) e.getKey(), (String) e.getValue(), isView);
    for (Map.Entry e : entries(viewCanvas.mappings.commonCursorMappings, cursors))
      cursorManager.assignCursorMapping((String) e.getKey(), (String) e.getValue(), isView);

    // a press or a release sets the cursor of the modifiers held, none the default
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        keyReleased(e);
      }
      public void keyReleased(KeyEvent e) {
        cursorManager.setPrimaryCursor(e);
        if ((e.getModifiers() & JSVGCursorManager.ctrlAltShiftMask) == 0)
          cursorManager.clearPrimaryCursor();
      }
    });
  }

  /**
   * The common mappings with those of this canvas put over them
   */
  static Iterable<Map.Entry> entries(Map common, Map own) {
    Map all = new HashMap(common);
    all.putAll(own);
    return all.entrySet();
  }

  /**
   * The modifier mask that InputEvent.getModifiers reports for a key
   * string such as "control BUTTON1"; "WHEEL" and other words add nothing
   */
  static int modifiers(String keyString) {
    int mods = 0;
    for (String word : keyString.toUpperCase().trim().split(" +")) {
      int i = MODIFIER_WORDS.indexOf(word);
      if (i >= 0)
        mods |= MODIFIER_MASKS[i];
    }
    return mods;
  }

  /**
   * The key stroke of a key string such as "control O", "shift LEFT",
   * "SPACE" or "+"; a single character with no key name is the typed character
   */
  static KeyStroke keyStroke(String keyString) {
    String keys = keyString.trim();
    int last = keys.lastIndexOf(' ') + 1;
    KeyStroke ks = KeyStroke.getKeyStroke(keys.substring(0, last).toLowerCase()
                                          + keys.substring(last).toUpperCase());
    if (ks == null && keys.length() == last + 1)
      ks = KeyStroke.getKeyStroke(keys.charAt(last));
    return ks;
  }

  /**
   * The name in the view's ActionMap that matches the given one whatever its case
   */
  protected String actionName(String name) {
    Object[] keys = viewCanvas.getActionMap().allKeys();
    for (int i = 0; keys != null && i < keys.length; i++)
      if (keys[i].toString().equalsIgnoreCase(name))
        return keys[i].toString();
    return name;
  }

  /**
   * The document's own cursor gives way to the view's primary cursor while
   * its modifiers are held; the thumbnail's canvas keeps the cursor manager's
   */
  protected UserAgent createUserAgent() {
    return new CanvasUserAgent() {
      public void setSVGCursor(Cursor cursor) {
        if (viewCanvas == JSVGViewCanvas.this && cursorManager.viewCursors[0] == null)
          super.setSVGCursor(cursor);
      }
    };
  }

  /**
   * Batik hands the wheel to no interactor and, while an interactor has the
   * mouse, the document's own handlers hear nothing: the wheel goes to the
   * mapped interactors, and the pass-through keys reach the document too.
   */
  protected Listener createListener() {
    return new CanvasSVGListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
        selectInteractor(e);
        if (interactor != null)
          deselectInteractor();
        else
          super.mouseWheelMoved(e);
      }

      protected void selectInteractor(final InputEvent ie) {
        super.selectInteractor(ie);
        if (interactor != null && ie instanceof MouseEvent && isPassthrough(ie)
            && updateManager != null && updateManager.isRunning())
          updateManager.getUpdateRunnableQueue().invokeLater(new Runnable() {
            public void run() {
              eventDispatcher.dispatchEvent(ie);
            }
          });
      }
    };
  }

  /**
   * Whether the event's modifiers match a pass-through key
   */
  protected boolean isPassthrough(InputEvent e) {
    for (Object key : viewCanvas.mappings.commonPassthroughMappings.keySet())
      if (modifiers((String) key) == e.getModifiers())
        return true;
    return false;
  }

  /**
   * Scrolls by (dx, dy) and zooms by zoom for each notch of the wheel,
   * whose rotation comes as the event's id; rolling toward the user
   * scrolls down, or right, and zooms out
   */
  protected class WheelAction extends AbstractAction {
    double dx, dy, zoom;

    WheelAction(double dx, double dy, double zoom) {
      this.dx = dx;
      this.dy = dy;
      this.zoom = zoom;
    }

    public void actionPerformed(ActionEvent e) {
      int notches = e.getID();
      AffineTransform at = AffineTransform.getTranslateInstance(-dx * notches, -dy * notches);
      at.scale(Math.pow(zoom, -notches), Math.pow(zoom, -notches));
      new AffineAction(at).actionPerformed(e);
    }
  }

}
