/*
 * Exercises JSVGViewer as a whole: the inset view canvas, the docked thumbnail and its slider,
 * dragging and clicking the red rectangle, floating, docking and resizing the thumbnail by its
 * title and border, the docking menu and icon, saving and restoring the thumbnail state, applet
 * parameters, resizing the viewer, replacing the document and destroy. Most tests open the viewer
 * with no applet and no mapping file; two use TestApplet, whose parameters come from a map and
 * which records the state string sent to it.
 */
package org.apache.batik.swing;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JApplet;

import org.apache.batik.swing.gvt.AffineUtils;
import org.junit.Test;

import static org.junit.Assert.*;

public class JSVGViewerTest extends ViewerFixture {

  /**
   * Button 1's mask, used for the plain clicks and drags below.
   */
  static final int B1 = InputEvent.BUTTON1_MASK;

  /** An applet with parameters that listens for the thumbnail state. */
  static class TestApplet extends JApplet implements ActionListener {
    Map<String, String> params = new HashMap<>();
    String state;
    /**
     * getParameter reads the map, so a test sets applet parameters by filling params before open.
     */
    public String getParameter(String name) { return params.get(name); }
    /**
     * The action command received is the thumbnail state string, such as one starting with
     * "Docked!".
     */
    public void actionPerformed(ActionEvent e) { state = e.getActionCommand(); }
  }

  @Test
  public void showsDocumentWithDockedThumbnailAndNoApplet() throws Exception {
    open(null, null);
    JSVGThumbnail th = viewer.thumbnail;
    // The canvas is inset 5 pixels from each edge of the viewer: 390 by 290 at (5, 5).
    assertEquals(new Rectangle(5, 5, 390, 290), viewer.viewCanvas.getBounds());
    assertTrue(th.isVisible() && th.docker.isDocked());
    // Docked, the thumbnail sits at its furthest-right allowed x and 5 pixels from the top.
    assertEquals(th.maxRepositionX(), th.getX());
    assertEquals(5, th.getY());
    assertNotNull(th.thumbnailCanvas.getGraphicsNode());
    // The thumbnail's copy of the document runs its script and is expected to see isThumbnail as
    // true.
    assertEquals("true", th.thumbnailCanvas.getBridgeContext()
        .getInterpreter("text/ecmascript").evaluate("isThumbnail").toString());
  }

  @Test
  public void sliderZoomsViewAndFollowsItsZoom() throws Exception {
    open(null, null);
    onEdt(() -> viewer.thumbnail.slider.setValue(75));
    // Slider 75 gives exp(-2.773 + 4.2) = exp(1.427), about 4.17.
    assertEquals(Math.exp(-2.773 + 75 * 5.6 / 100), scale(), 0.01);
    onEdt(() -> AffineUtils.zoom(viewer.viewCanvas, 0.5f));
    // Halving that to about 2.08 and inverting the formula gives (ln 2.08 + 2.773) / 0.056, about
    // 62.6, which the slider shows as 63.
    assertEquals(63, viewer.thumbnail.slider.getValue());
  }

  @Test
  public void redRectangleDragPansAndEdgeDragZooms() throws Exception {
    open(null, null);
    JSVGThumbnail th = viewer.thumbnail;
    onEdt(() -> AffineUtils.zoom(viewer.viewCanvas, 2));
    // The computed red rectangle is waited for first, then a repaint so that the redRect field
    // itself follows.
    waitFor(() -> th.computeRedRect().width < 100);
    onEdt(th::repaint);
    waitFor(() -> th.redRect.width < 100);
    Rectangle r = th.redRect;
    // redRect is in the thumbnail's coordinates, so the canvas offset is subtracted to get the
    // centre in the canvas's own pixels.
    int cx = r.x + r.width / 2 - th.thumbnailCanvas.getX(), cy = r.y + r.height / 2 - th.thumbnailCanvas.getY();
    // over the circle, whose own cursor is the hand, the red rectangle's cursors still show
    Point2D on = th.thumbnailCanvas.getViewBoxTransform().transform(new Point2D.Double(140, 120), null);
    moveOnto(th.thumbnailCanvas, 0, (int) on.getX(), (int) on.getY());
    // Over the circle, the thumbnail canvas shows the red rectangle's move cursor and not the
    // circle's hand.
    assertEquals(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR), th.thumbnailCanvas.getCursor());
    double tx = viewer.viewCanvas.getRenderingTransform().getTranslateX();
    // Dragging the red rectangle 10 pixels right moves the view's translateX left by more than 20
    // while its scale stays about 2.
    drag(th.thumbnailCanvas, B1, cx, cy, cx + 10, cy);
    assertTrue(viewer.viewCanvas.getRenderingTransform().getTranslateX() < tx - 20);
    assertEquals(2, scale(), 0.1);

    onEdt(th::repaint);
    // The pan has moved the red rectangle, so the test waits for the repainted one before finding
    // its edge.
    waitFor(() -> !th.redRect.equals(r));
    Rectangle r2 = th.redRect;
    // ex is one pixel inside the right edge of the red rectangle, at its vertical middle.
    int ex = r2.x + r2.width - th.thumbnailCanvas.getX() - 1, ey = r2.y + r2.height / 2 - th.thumbnailCanvas.getY();
    // the pointer comes to the edge before the press, as a user's does
    mouse(th.thumbnailCanvas, MouseEvent.MOUSE_MOVED, 0, ex, ey);
    // Pulling that edge 20 pixels inward shrinks the rectangle, which is expected to zoom the view
    // past 2.5.
    drag(th.thumbnailCanvas, B1, ex, ey, ex - 20, ey);
    assertTrue(scale() > 2.5);
  }

  @Test
  public void clickOutsideRedRectangleCentresView() throws Exception {
    open(null, null);
    JSVGThumbnail th = viewer.thumbnail;
    onEdt(() -> AffineUtils.zoom(viewer.viewCanvas, 2));
    onEdt(th::repaint);
    waitFor(() -> th.redRect.width < 100);
    // A point a fifth of the way across and down is expected to lie outside the zoomed red
    // rectangle.
    int x = th.thumbnailCanvas.getWidth() / 5, y = th.thumbnailCanvas.getHeight() / 5;
    mouse(th.thumbnailCanvas, MouseEvent.MOUSE_PRESSED, B1, x, y);
    mouse(th.thumbnailCanvas, MouseEvent.MOUSE_RELEASED, B1, x, y);
    // the document point under the click in the thumbnail is now in the middle of the view
    // (getViewBoxTransform maps the document to the canvas' pixels)
    Point2D doc = th.thumbnailCanvas.getViewBoxTransform().inverseTransform(new Point2D.Double(x, y), null);
    Point2D p = viewer.viewCanvas.getViewBoxTransform().transform(doc, null);
    // (195, 145) is the centre of the 390 by 290 view canvas; 5 pixels of slack are allowed.
    assertEquals(195, p.getX(), 5);
    assertEquals(145, p.getY(), 5);
  }

  @Test
  public void titleDragFloatsAndDocksAgainBorderDragResizes() throws Exception {
    open(null, null);
    JSVGThumbnail th = viewer.thumbnail;
    int docked = th.getX();
    // the title moves with the pointer, so the release comes where the press was
    mouse(th.dragPanel, MouseEvent.MOUSE_PRESSED, B1, 30, 10);
    mouse(th.dragPanel, MouseEvent.MOUSE_DRAGGED, B1, -120, 90);
    mouse(th.dragPanel, MouseEvent.MOUSE_RELEASED, B1, 30, 10);
    assertTrue(th.docker.isFloating());
    assertEquals(new java.awt.Point(docked - 150, 85), th.getLocation());
    assertTrue(viewer.dockingIcon.isVisible());

    // The second drag moves it by (+140, -70), to about (docked - 10, 15), and it is expected to
    // dock again at x docked.
    mouse(th.dragPanel, MouseEvent.MOUSE_PRESSED, B1, 30, 10);
    mouse(th.dragPanel, MouseEvent.MOUSE_DRAGGED, B1, 170, -60);
    mouse(th.dragPanel, MouseEvent.MOUSE_RELEASED, B1, 170, -60);
    assertTrue(th.docker.isDocked());
    assertEquals(docked, th.getX());

    int width = th.getWidth();
    // Pressing 2 pixels inside the left border and dragging 32 pixels left widens the thumbnail;
    // its canvas stays 10 pixels narrower.
    drag(th, B1, 2, th.getHeight() / 2, -30, th.getHeight() / 2);
    assertTrue(th.getWidth() > width);
    assertEquals(th.getWidth() - 10, th.thumbnailCanvas.getWidth());
  }

  @Test
  public void dockingMenuChoicesAndIconAct() throws Exception {
    open(null, null);
    JSVGThumbnail th = viewer.thumbnail;
    // A button-3 press on the thumbnail opens the docking menu.
    mouse(th, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 20, 20);
    assertTrue(th.docker.isVisible());
    onEdt(() -> th.docker.hidden.doClick());
    // Hidden hides both the thumbnail and the docking icon; auto-hide shows only the icon, and
    // moving onto the icon brings the thumbnail out in its auto-hide-show state.
    assertFalse(th.isVisible() || viewer.dockingIcon.isVisible());
    onEdt(() -> th.docker.autoHide.doClick());
    assertTrue(!th.isVisible() && viewer.dockingIcon.isVisible());
    mouse(viewer.dockingIcon, MouseEvent.MOUSE_MOVED, 0, 5, 5);
    assertTrue(th.isVisible() && th.docker.isAutoHideShow());
    onEdt(() -> th.docker.floating.doClick());
    // Floating shows both the thumbnail and the icon; clicking the icon docks the thumbnail and
    // hides the icon.
    assertTrue(th.isVisible() && viewer.dockingIcon.isVisible());
    mouse(viewer.dockingIcon, MouseEvent.MOUSE_CLICKED, B1, 5, 5);
    assertTrue(th.docker.isDocked() && th.isVisible() && !viewer.dockingIcon.isVisible());
  }

  @Test
  public void thumbnailPlaceAndDockingRestoredOnNextStart() throws Exception {
    open(null, null);
    // A release 100 pixels left of and 50 below the press floats the thumbnail; after closing and
    // opening again the floating mode and the exact bounds are expected back.
    mouse(viewer.thumbnail.dragPanel, MouseEvent.MOUSE_PRESSED, B1, 30, 10);
    mouse(viewer.thumbnail.dragPanel, MouseEvent.MOUSE_RELEASED, B1, -70, 60);
    Rectangle bounds = viewer.thumbnail.getBounds();
    close();
    open(null, null);
    assertTrue(viewer.thumbnail.docker.isFloating());
    assertEquals(bounds, viewer.thumbnail.getBounds());
  }

  @Test
  public void malformedStateIsIgnoredAndOversizedOneClampedToHalfTheView() throws Exception {
    open(null, null);
    JSVGThumbnail th = viewer.thumbnail;
    Rectangle bounds = th.getBounds();
    // "Floating" with no geometry and "Docked!1X2X3" with three numbers must both leave the bounds
    // as they were.
    onEdt(() -> th.setState("Floating"));
    onEdt(() -> th.setState("Docked!1X2X3"));
    assertEquals(bounds, th.getBounds());
    // The x of -50 is brought to 5 and the width of 900 to 195, half the 390-pixel view, while y
    // 20 is kept.
    onEdt(() -> th.setState("Floating!-50X20X900X900"));
    assertEquals(195, th.thumbnailCanvas.getWidth());
    assertEquals(new java.awt.Point(5, 20), th.getLocation());
  }

  @Test
  public void appletWithShowThumbnailFalseGetsNoThumbnail() throws Exception {
    TestApplet applet = new TestApplet();
    applet.params.put("ShowThumbnail", "False");
    open(applet, null);
    // The sleep and the empty task on the event dispatch thread let any delayed thumbnail creation
    // run before the nulls are checked.
    Thread.sleep(300);
    onEdt(() -> { });
    assertNull(viewer.thumbnail);
    assertNull(viewer.dockingIcon);
  }

  @Test
  public void appletReceivesStateAndRestoresItFromParameter() throws Exception {
    TestApplet applet = new TestApplet();
    // The state parameter places the floating thumbnail at (40, 50).
    applet.params.put("THUMBNAIL_STATE", "Floating!40X50X150X400");
    open(applet, null);
    assertTrue(viewer.thumbnail.docker.isFloating());
    assertEquals(new java.awt.Point(40, 50), viewer.thumbnail.getLocation());
    // Choosing Docked sends the new state to the applet as an action command.
    onEdt(() -> viewer.thumbnail.docker.docked.doClick());
    assertTrue(applet.state.startsWith("Docked!"));
    // No file is expected at the path checked here once the state has gone to the applet.
    assertFalse(new File("c:\\temp\\cookie.txt").exists());
  }

  @Test
  public void resizingViewerResizesCanvasAndKeepsThumbnailInView() throws Exception {
    open(null, null);
    onEdt(() -> viewer.setBounds(0, 0, 600, 450));
    // At 600 by 450 the canvas becomes 590 by 440 at (5, 5), and the docked thumbnail follows to
    // the new furthest-right x.
    assertEquals(new Rectangle(5, 5, 590, 440), viewer.viewCanvas.getBounds());
    assertEquals(viewer.thumbnail.maxRepositionX(), viewer.thumbnail.getX());
    // Shrinking to 300 by 200 must leave the whole thumbnail inside the viewer.
    onEdt(() -> viewer.setBounds(0, 0, 300, 200));
    Rectangle th = viewer.thumbnail.getBounds();
    assertTrue(th.x >= 0 && th.x + th.width <= 300 && th.y + th.height <= 200);
  }

  @Test
  public void secondDocumentLeavesOneThumbnailShowingIt() throws Exception {
    open(null, null);
    JSVGThumbnail first = viewer.thumbnail;
    // The second document holds a rect with id second, by which the new thumbnail's copy is
    // recognized below.
    onEdt(() -> {
      try {
        viewer.setDocument(document("<svg xmlns='http://www.w3.org/2000/svg' width='400' height='300'>"
            + "<rect id='second' width='100' height='100'/></svg>"));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // The wait ends once a new thumbnail exists and has a red rectangle; the sleep and empty
    // event-thread task let late work finish before counting.
    waitFor(() -> viewer.thumbnail != first && viewer.thumbnail.redRect.width > 0);
    Thread.sleep(300);
    onEdt(() -> { });
    // Exactly one JSVGThumbnail must remain among the viewer's children.
    long thumbnails = java.util.Arrays.stream(viewer.getComponents()).filter(c -> c instanceof JSVGThumbnail).count();
    assertEquals(1, thumbnails);
    assertNotNull(viewer.thumbnail.thumbnailCanvas.getSVGDocument().getElementById("second"));
    // A button-3 press on the view opens only the new thumbnail's docking menu.
    mouse(viewer.viewCanvas, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 50, 50);
    assertTrue(viewer.thumbnail.docker.isVisible());
    assertFalse(first.docker.isVisible());
  }

  @Test
  public void destroyDisposesBothCanvases() throws Exception {
    open(null, null);
    // destroy is expected to clear the documents of both the view canvas and the thumbnail canvas.
    onEdt(viewer::destroy);
    waitFor(() -> viewer.viewCanvas.getSVGDocument() == null
        && viewer.thumbnail.thumbnailCanvas.getSVGDocument() == null);
  }
}
