/*
 * Drives JSVGViewCanvas through a viewer opened by ViewerFixture: synthetic key, mouse and wheel
 * events are dispatched on the event dispatch thread, then the view's rendering transform, scale
 * or cursor is read. The tests cover the mapped keys, mouse gestures and wheel of the view and of
 * the thumbnail canvas, the Batik bindings that must no longer act, cursors while modifiers are
 * held, a mapping file over the built-in settings, and pass-through presses that also reach the
 * document's script.
 */
package org.apache.batik.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;

import org.apache.batik.swing.gvt.DragZoomInteractor;
import org.junit.Test;

import static java.awt.event.InputEvent.*;
import static org.junit.Assert.*;

public class JSVGViewCanvasTest extends ViewerFixture {

  /** Clicks the canvas, which gives it the keyboard focus. */
  static void focus(JSVGViewCanvas c) throws Exception {
    // A full press and release with button 1, the same pair a user's click makes.
    mouse(c, MouseEvent.MOUSE_PRESSED, BUTTON1_MASK, 20, 20);
    mouse(c, MouseEvent.MOUSE_RELEASED, BUTTON1_MASK, 20, 20);
    // Keys are sent only once the canvas owns the focus, since its key bindings live in the
    // WHEN_FOCUSED input map.
    waitFor(c::isFocusOwner);
    documentCursorSet(c);
  }

  /**
   * The event is stamped with the current time and handed straight to the component on the event
   * dispatch thread, not through the system event queue.
   */
  static void key(Component c, int id, int code, char ch, int mods) throws Exception {
    onEdt(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), mods, code, ch)));
  }

  static void press(Component c, int code, int mods) throws Exception {
    key(c, KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED, mods);
  }

  /**
   * Typed characters carry VK_UNDEFINED because keyStroke binds single-character mappings such as
   * "+" as typed-character strokes, not as presses.
   */
  static void type(Component c, char ch) throws Exception {
    key(c, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ch, 0);
  }

  /**
   * The last argument is the wheel rotation; the view's wheel actions multiply their step by it,
   * so rotation 2 scrolls twice as far as 1.
   */
  static void wheel(Component c, int mods, int rotation) throws Exception {
    onEdt(() -> c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
        mods, 100, 80, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)));
  }

  AffineTransform transform() {
    return viewer.viewCanvas.getRenderingTransform();
  }

  @Test
  public void mappedKeysZoomScrollAndResetAndBatikKeysGiveWay() throws Exception {
    open(null, null);
    JSVGViewCanvas c = viewer.viewCanvas;
    focus(c);
    int slider = viewer.thumbnail.slider.getValue();
    // "+" zooms the view by 2 from the identity, and the thumbnail's slider is expected to follow
    // upward.
    type(c, '+');
    assertEquals(2, scale(), 1e-9);
    assertTrue(viewer.thumbnail.slider.getValue() > slider);
    // '-' brings the scale back to 1, so control O then halves it to 0.5.
    type(c, '-');
    press(c, KeyEvent.VK_O, CTRL_MASK);
    assertEquals(0.5, scale(), 1e-9);
    press(c, KeyEvent.VK_I, CTRL_MASK);
    press(c, KeyEvent.VK_LEFT, 0);
    assertEquals(10, transform().getTranslateX(), 1e-9);
    press(c, KeyEvent.VK_UP, SHIFT_MASK);
    assertEquals(30, transform().getTranslateY(), 1e-9);
    // Control T must leave translateX at 10, because installMappings cleared the focused input map
    // that held Batik's bindings.
    press(c, KeyEvent.VK_T, CTRL_MASK);  // Batik's reset key
    assertEquals(10, transform().getTranslateX(), 1e-9);
    // The mapped SPACE returns the view to the identity transform.
    press(c, KeyEvent.VK_SPACE, 0);
    assertTrue(transform().isIdentity());
  }

  @Test
  public void mappedMouseZoomsAndPansAndBatikInteractorsGiveWay() throws Exception {
    open(null, null);
    JSVGViewCanvas c = viewer.viewCanvas;
    // The 195-pixel-wide rectangle from (100, 50) fits the 390-pixel-wide view at scale 2, and its
    // top-left corner is expected to land on the canvas origin.
    drag(c, CTRL_MASK | BUTTON1_MASK, 100, 50, 295, 150);
    assertEquals(2, scale(), 0.02);
    assertEquals(new Point2D.Double(0, 0), transform().transform(new Point2D.Double(100, 50), null));
    settle();
    // A control click with no drag zooms in by 2 again, taking the scale from 2 to 4.
    mouse(c, MouseEvent.MOUSE_PRESSED, CTRL_MASK | BUTTON1_MASK, 100, 80);
    mouse(c, MouseEvent.MOUSE_RELEASED, CTRL_MASK | BUTTON1_MASK, 100, 80);
    assertEquals(4, scale(), 0.05);
    AffineTransform zoomedIn = transform();
    settle();
    // Control with button 3 zooms out by half, from 4 back to 2.
    mouse(c, MouseEvent.MOUSE_PRESSED, CTRL_MASK | BUTTON3_MASK, 100, 80);
    mouse(c, MouseEvent.MOUSE_RELEASED, CTRL_MASK | BUTTON3_MASK, 100, 80);
    assertEquals(2, scale(), 0.05);
    // the point clicked stays where it was
    Point2D p = new Point2D.Double(100, 80);
    // Mapping (100, 80) back through the transform before the zoom-out and forward through the new
    // one must give (100, 80) again.
    assertEquals(p, transform().transform(zoomedIn.inverseTransform(p, null), null));

    settle();
    AffineTransform before = transform();
    // A shift drag of (+30, -20) is expected to move the translation by exactly that offset.
    drag(c, SHIFT_MASK | BUTTON1_MASK, 100, 80, 130, 60);
    assertEquals(before.getTranslateX() + 30, transform().getTranslateX(), 1e-9);
    assertEquals(before.getTranslateY() - 20, transform().getTranslateY(), 1e-9);
    settle();
    before = transform();
    // Shift with button 3 was Batik's image zoom; with Batik's interactors cleared the transform
    // must not change.
    drag(c, SHIFT_MASK | BUTTON3_MASK, 100, 80, 100, 200);  // Batik's image zoom
    assertEquals(before, transform());
  }

  @Test
  public void flatControlDragZoomsInAtThePointNotToARectangle() throws Exception {
    open(null, null);
    // The drag has zero height, so no rectangle is fitted; the scale doubles and the release point
    // (200, 80) is expected to stay where it was.
    drag(viewer.viewCanvas, CTRL_MASK | BUTTON1_MASK, 100, 80, 200, 80);
    assertEquals(2, scale(), 1e-9);
    assertEquals(new Point2D.Double(200, 80), transform().transform(new Point2D.Double(200, 80), null));
  }

  @Test
  public void dragZoomDownwardOnThumbnailZoomsOutWithoutFlippingTheView() throws Exception {
    open(null, null);
    JSVGViewCanvas t = viewer.thumbnail.thumbnailCanvas;
    // Index 0 puts the DragZoomInteractor ahead of the mapped interactors, so it is tried first
    // for this modifier set.
    onEdt(() -> t.getInteractors().add(0, new DragZoomInteractor(t, CTRL_MASK | SHIFT_MASK | BUTTON1_MASK)));
    // A downward drag of 120 pixels must give a scale between 0 and 1: zoomed out, and positive,
    // so the view is not mirrored.
    drag(t, CTRL_MASK | SHIFT_MASK | BUTTON1_MASK, 50, 20, 50, 140);
    assertTrue(scale() > 0 && scale() < 1);
  }

  @Test
  public void wheelScrollsSidewaysAndZooms() throws Exception {
    open(null, null);
    JSVGViewCanvas c = viewer.viewCanvas;
    // Rotation 2 with no modifier runs WheelVerticalScroll(0, 10, 1): translate (0, -10 * 2) = (0,
    // -20), and scale 1 to the power -2, which is 1.
    wheel(c, 0, 2);
    assertEquals(AffineTransform.getTranslateInstance(0, -20), transform());
    settle();
    // Shift selects the horizontal action with dx 10; rotation -1 gives a translation of (-10 *
    // -1, 0) = (+10, 0) on top of the earlier (0, -20).
    wheel(c, SHIFT_MASK, -1);
    assertEquals(AffineTransform.getTranslateInstance(10, -20), transform());
    settle();
    // Control selects WheelZoom with factor 1.25; rotation 1 scales by 1.25 to the power -1 = 0.8.
    wheel(c, CTRL_MASK, 1);
    assertEquals(0.8, scale(), 1e-6);
  }

  @Test
  public void thumbnailGesturesAndKeysActOnView() throws Exception {
    open(null, null);
    JSVGViewCanvas t = viewer.thumbnail.thumbnailCanvas;
    // The thumbnail canvas shares the view's ActionMap, so its wheel scrolls the view by the same
    // (0, -10) per notch.
    wheel(t, 0, 1);
    assertEquals(AffineTransform.getTranslateInstance(0, -10), transform());
    settle();
    mouse(t, MouseEvent.MOUSE_PRESSED, CTRL_MASK | BUTTON1_MASK, 50, 40);
    mouse(t, MouseEvent.MOUSE_RELEASED, CTRL_MASK | BUTTON1_MASK, 50, 40);
    // A control click on the thumbnail zooms the view, not the thumbnail, to about 2.
    assertEquals(2, scale(), 0.1);
    double x = transform().getTranslateX();
    settle();
    // A 10-pixel shift drag on the thumbnail is expected to move the view's translation by more
    // than 20 pixels.
    drag(t, SHIFT_MASK | BUTTON1_MASK, 50, 40, 60, 40);
    assertTrue(transform().getTranslateX() > x + 20);
    focus(t);
    // The thumbnail's keys resolve to the view's actions too, so '-' takes the view back to about
    // scale 1.
    type(t, '-');
    assertEquals(1, scale(), 0.05);
  }

  @Test
  public void holdingControlOrShiftKeepsTheirCursorsOverTheDocumentsOwn() throws Exception {
    open(null, null);
    JSVGViewCanvas c = viewer.viewCanvas;
    focus(c);
    // The press event itself carries CTRL_MASK, as a real control press does; the canvas's key
    // listener sets the cursor from these modifiers.
    press(c, KeyEvent.VK_CONTROL, CTRL_MASK);
    moveOnto(c, CTRL_MASK, 100, 100);  // the circle's own cursor gives way while ctrl is held
    moveOnto(c, CTRL_MASK, 20, 20);
    assertEquals("MAGNIFIER_CURSOR", c.getCursor().getName());  // MAGNIFIER.PNG, read upper-cased
    // A release with no modifiers left clears the primary cursor, so the default returns.
    key(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED, 0);
    assertEquals(Cursor.getDefaultCursor(), c.getCursor());
    moveOnto(c, 0, 100, 100);
    // With nothing held, createUserAgent lets the circle's own hand cursor through again.
    assertEquals(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), c.getCursor());
    press(c, KeyEvent.VK_SHIFT, SHIFT_MASK);
    moveOnto(c, SHIFT_MASK, 20, 20);
    // Shift maps to MOVE_CURSOR among the view's cursor mappings of the built-in settings.
    assertEquals(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR), c.getCursor());
  }

  @Test
  public void mappingFileReplacesAndAddsKeysAndMissingOneChangesNothing() throws Exception {
    File f = File.createTempFile("mappings", ".xml");
    f.deleteOnExit();
    // The file's common entries replace the built-in "+", add "control Z" with an action written
    // in lower case, and map a mouse gesture to an action name the canvas does not have.
    Files.write(f.toPath(), String.join("\n", "<Mappings>", "<Common-Mappings>", "<Key-Mappings>",
        "<Key-Mapping>", "<Key>+</Key>", "<Action>ZoomOut</Action>", "</Key-Mapping>",
        "<Key-Mapping>", "<Key>control Z</Key>", "<Action>zoomin</Action>", "</Key-Mapping>",
        "</Key-Mappings>", "<Mouse-Mappings>", "<Mouse-Mapping>", "<Key>control shift BUTTON1</Key>",
        "<Action>NoSuchAction</Action>", "</Mouse-Mapping>", "</Mouse-Mappings>", "</Common-Mappings>",
        "</Mappings>").getBytes());
    open(null, f.getPath());
    JSVGViewCanvas c = viewer.viewCanvas;
    focus(c);
    type(c, '+');
    // "+" now zooms out, from 1 to 0.5.
    assertEquals(0.5, scale(), 1e-9);
    // "zoomin" still finds ZoomIn because actionName compares ActionMap keys without regard to
    // case; control Z takes 0.5 to 1, and the built-in control I, untouched by the file, takes it
    // to 2.
    press(c, KeyEvent.VK_Z, CTRL_MASK);
    press(c, KeyEvent.VK_I, CTRL_MASK);
    assertEquals(2, scale(), 1e-9);
    // a mapped press whose action the canvas has not does nothing
    settle();
    mouse(c, MouseEvent.MOUSE_PRESSED, CTRL_MASK | SHIFT_MASK | BUTTON1_MASK, 50, 50);
    mouse(c, MouseEvent.MOUSE_RELEASED, CTRL_MASK | SHIFT_MASK | BUTTON1_MASK, 50, 50);
    assertEquals(2, scale(), 1e-9);
    close();

    // A file that does not exist leaves the built-in settings in force, so "+" zooms in to 2
    // again.
    open(null, new File(f.getPath() + ".missing").getPath());
    focus(viewer.viewCanvas);
    type(viewer.viewCanvas, '+');
    assertEquals(2, scale(), 1e-9);
  }

  @Test
  public void passThroughPressReachesDocumentScriptBesidesPan() throws Exception {
    open(null, null);
    JSVGViewCanvas c = viewer.viewCanvas;
    // Shift with button 1 is both the pan gesture and a pass-through key, so the drag moves the
    // view by 20 and the press also reaches the document, whose script is expected to set heard to
    // "down".
    drag(c, SHIFT_MASK | BUTTON1_MASK, 100, 80, 120, 80);
    assertEquals(20, transform().getTranslateX(), 1e-9);
    waitFor(() -> "down".equals(c.getBridgeContext().getInterpreter("text/ecmascript").evaluate("heard")));
    settle();
    mouse(c, MouseEvent.MOUSE_PRESSED, CTRL_MASK | BUTTON1_MASK, 100, 80);
    // An empty task run with invokeAndWait on the update queue makes any event the press queued
    // for the document run before heard is read.
    c.getUpdateManager().getUpdateRunnableQueue().invokeAndWait(() -> { });
    assertEquals("down", c.getBridgeContext().getInterpreter("text/ecmascript").evaluate("heard"));
  }
}
