package org.apache.batik.swing;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.JApplet;
import javax.swing.JFrame;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.swing.gvt.JGVTComponent;
import org.apache.batik.util.XMLResourceDescriptor;
import org.junit.After;
import org.junit.Before;
import org.w3c.dom.Document;

import static org.junit.Assert.assertTrue;

/** Opens a JSVGViewer in a window, as the example does, and drives it with events. */
public abstract class ViewerFixture {

  static final String SVG = "<svg xmlns='http://www.w3.org/2000/svg' width='400' height='300' viewBox='0 0 400 300'>"
      + "<rect width='400' height='300' fill='#ddeeff'/><circle cx='100' cy='100' r='60' fill='orange' cursor='pointer'/>"
      + "<script>var heard = ''; document.documentElement.addEventListener('mousedown',"
      + " function(e) { heard += 'down'; }, false);</script></svg>";

  JFrame frame;
  JSVGViewer viewer;

  static Document document(String svg) throws Exception {
    return new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName())
        .createDocument("file:/test.svg", new StringReader(svg));
  }

  /** Opens a 400 by 300 viewer, shows SVG and waits for its thumbnail, if it has one. */
  JSVGViewer open(final JApplet applet, final String mappingFile) throws Exception {
    final Document doc = document(SVG);
    onEdt(() -> {
      viewer = new JSVGViewer(applet, mappingFile, 400, 300);
      frame = new JFrame();
      frame.setUndecorated(true);
      frame.setLayout(null);
      frame.getContentPane().add(viewer);
      frame.setSize(400, 300);
      frame.setVisible(true);
      viewer.setDocument(doc);
    });
    if (viewer.thumbnailEnabled)
      waitFor(() -> viewer.thumbnail != null && viewer.thumbnail.redRect.width > 0
          && viewer.thumbnail.thumbnailCanvas.getUpdateManager() != null);
    waitFor(() -> viewer.viewCanvas.getUpdateManager() != null
        && viewer.viewCanvas.getUpdateManager().isRunning());
    return viewer;
  }

  /** With no applet the viewer keeps the thumbnail state in this file of the working directory. */
  @Before
  public void noSavedState() {
    new java.io.File("c:\\temp\\cookie.txt").delete();
  }

  @After
  public void close() throws Exception {
    if (frame != null) onEdt(() -> frame.dispose());
  }

  static void onEdt(Runnable r) throws Exception {
    if (EventQueue.isDispatchThread()) r.run();
    else EventQueue.invokeAndWait(r);
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(50);
      onEdt(() -> { });
    }
  }

  /** Sends a mouse event to a component the way AWT delivers it, on the event thread. */
  static void mouse(java.awt.Component c, int id, int mods, int x, int y) throws Exception {
    int button = (mods & InputEvent.BUTTON3_MASK) != 0 ? MouseEvent.BUTTON3
        : (mods & InputEvent.BUTTON1_MASK) != 0 ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON;
    onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false,
        button)));
  }

  /** Moves the pointer to (x, y) and waits for the cursor that the document sets there. */
  static void moveOnto(JSVGViewCanvas c, int mods, int x, int y) throws Exception {
    mouse(c, MouseEvent.MOUSE_MOVED, mods, x, y);
    documentCursorSet(c);
  }

  /** Waits until the document's own cursor for the last pointer event has come through its update thread. */
  static void documentCursorSet(JSVGViewCanvas c) throws Exception {
    c.getUpdateManager().getUpdateRunnableQueue().invokeAndWait(() -> { });
    onEdt(() -> { });
  }

  /** Presses at (x, y), drags to (x2, y2) and releases there. */
  static void drag(java.awt.Component c, int mods, int x, int y, int x2, int y2) throws Exception {
    mouse(c, MouseEvent.MOUSE_PRESSED, mods, x, y);
    mouse(c, MouseEvent.MOUSE_DRAGGED, mods, (x + x2) / 2, (y + y2) / 2);
    mouse(c, MouseEvent.MOUSE_DRAGGED, mods, x2, y2);
    mouse(c, MouseEvent.MOUSE_RELEASED, mods, x2, y2);
  }

  /** Waits, as a user would, until the view has rendered the last change and takes gestures again. */
  void settle() throws Exception {
    Field suspended = JGVTComponent.class.getDeclaredField("suspendInteractions");
    suspended.setAccessible(true);
    Thread.sleep(100);
    waitFor(() -> !suspended.getBoolean(viewer.viewCanvas));
  }

  double scale() {
    return viewer.viewCanvas.getRenderingTransform().getScaleX();
  }
}
