package org.apache.batik.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.w3c.dom.Document;

/**
 * A layered pane that stacks a bevelled border panel, the SVG view canvas, and, if enabled, a
 * docking icon and thumbnail, each on its own layer so the later ones paint above the earlier
 * ones.
 */
public class JSVGViewer extends JLayeredPane {

  /**
   * The size of a small border around the view canvas
   */
  public static final int VIEWCANVAS_BORDER_SIZE = 5;

  /**
   * The width and height that should be removed from the
   * JSVGViewer's width and height to determine the
   * correct size for the viewCanvas
   */
  public static final int VIEWCANVAS_BORDERS_W = 2*VIEWCANVAS_BORDER_SIZE,
  VIEWCANVAS_BORDERS_H = 2*VIEWCANVAS_BORDER_SIZE;

  /**
   * The width and height of the docking icon
   */
  public static final int ICON_WIDTH = 20,
                   ICON_HEIGHT = 40;

  /**
   * The JSVGViewCanvas which draws the SVG
   */
  public JSVGViewCanvas viewCanvas = null;

  /**
   * The JSVGThumbnail which displays the thumbnail view
   */
  public JSVGThumbnail thumbnail = null;

  /**
   * The docking icon placed at the top right corner
   * of the JSVGViewer; it is hidden initially
   */
  public JButton dockingIcon = null;

  /**
   * The JPanel used as a border for the JSVGViewer
   */
  public JPanel borderPanel = new JPanel();

  /**
   * The applet which contains this JSVGViewer
   */
  public JApplet applet = null;

  /**
   * A boolean which defines whether the thumbnail is enabled
   * If the showThumbnail parameter is set to false:  ie.
   *
   *   <PARAM NAME=ShowThumbnail VALUE=false>
   *
   * then there will be no thumbnail attached to the SVG
   */
  public boolean thumbnailEnabled = true;

  /**
   * The JSVGCursorManager used by this JSVGViewer
   */
  public JSVGCursorManager cursorManager = null;

  /**
   * A null applet leaves the thumbnail enabled and makes restoreThumbnailState and
   * saveThumbnailState fall back to the state file.
   */
  public JSVGViewer(JApplet applet, String mappingFile, int width, int height) {

    if ( applet != null )
    {
      this.applet = applet;

      // verify if the parameter has been set
      // to not display the thumbnail
      String tShow = applet.getParameter("ShowThumbnail");
      // Only a case-insensitive "false" turns the thumbnail off; a missing value or any other text
      // leaves it on.
      if (tShow != null && tShow.equalsIgnoreCase("false"))
        thumbnailEnabled = false;
    }

    // create the JSVGCursorManager which will
    // keep track of the cursors used by this
    // JSVGViewer
    cursorManager = new JSVGCursorManager(this);

    // create the viewCanvas and add it
    // to a PALETTE LAYER
    viewCanvas = new JSVGViewCanvas(applet, mappingFile,
                                    cursorManager);

    // create a border panel of the size of the
    // JSVGViewer
    add(borderPanel, JLayeredPane.DEFAULT_LAYER);
    // The border panel sits on the lowest layer and spans the whole viewer, so the canvas above it
    // leaves a 5 pixel bevel visible on every side.
    borderPanel.setBounds(0, 0, width, height);
    borderPanel.setBorder(BorderFactory.createRaisedBevelBorder());

    // add the viewCanvas in a smaller panel centered in the
    // JSVGViewer
    add(viewCanvas, JLayeredPane.PALETTE_LAYER);
    // For a 400 by 300 viewer the canvas is 390 by 290 at (5, 5).
    viewCanvas.setBounds(VIEWCANVAS_BORDER_SIZE, VIEWCANVAS_BORDER_SIZE,
                         width-VIEWCANVAS_BORDERS_W,
                         height-VIEWCANVAS_BORDERS_H);

    // if the thumbnail is enabled, then
    // create an icon and place it in the
    // JSVGViewer so that it is invisible
    if (thumbnailEnabled)
    {
      // The icon exists only when the thumbnail is enabled, so every later use of dockingIcon has
      // to be guarded by thumbnailEnabled.
      dockingIcon = new JButton();
      add(dockingIcon, JLayeredPane.MODAL_LAYER);
      // The icon's right edge sits 5 pixels in from the viewer's right edge; for a width of 400 it
      // spans x 375 to 395.
      dockingIcon.setBounds( width-VIEWCANVAS_BORDER_SIZE-ICON_WIDTH,
                             VIEWCANVAS_BORDER_SIZE,
                             ICON_WIDTH, ICON_HEIGHT);

      // set the dockingIcon to be not visible initially
      dockingIcon.setVisible(false);
    }

    // set the initial size of the JSVGViewer
    setSize(width, height);

  }

  /**
   * Only the border panel and the icon follow a resize here; the view canvas is resized only
   * through setBounds.
   */
  public void setSize(int width, int height)
  {
    super.setSize(width, height);

    // set the size of the borderPanel
    // to be the same size as the JSVGViewer
    borderPanel.setSize(width,height);

    // set the location of the dockIcon
    // to be at the top right corner
    if (thumbnailEnabled)
      dockingIcon.setLocation( width-VIEWCANVAS_BORDER_SIZE-ICON_WIDTH,
                               VIEWCANVAS_BORDER_SIZE);
  }


  /**
   * This method positions the thumbnail at its
   * docked position within the viewCanvas
   */
  public void positionThumbnailDocked()
  {
    // position the thumbnail
    thumbnail.setLocation( thumbnail.maxRepositionX(),
                            thumbnail.minRepositionY() );
  }


  /**
   * This method ensures that the thumbnail does not
   * overlap with the dockIcon
   */
  public void positionThumbnailFloating()
  {
    // set the location of the thumbnail so that
    // it does not overlap with the dockIcon
    if ( ( thumbnail.getX() + thumbnail.getWidth() >=
         dockingIcon.getX() ) &&
         ( thumbnail.getY() <=
         dockingIcon.getY() + dockingIcon.getHeight() ) )
      thumbnail.setLocation( dockingIcon.getX() -
                             thumbnail.getWidth() - 5,
                             thumbnail.getY() );
  }


  /**
   * Count in the borders.
   * The canvas is scaled to the size of this part!
   */
  public int viewCanvasHeight() {
    // This is the height the canvas gets, 10 less than the viewer's height.
    return(getHeight()-VIEWCANVAS_BORDERS_H);
  }

  /**
   * Count in the borders.
   * The canvas is scaled to the size of this part!
   */
  public int viewCanvasWidth() {
    return(getWidth()-VIEWCANVAS_BORDERS_W);
  }


  /**
   * Sets the document of the viewCanvas; the thumbnail
   * is created once the GVT tree has been built
   */
  public void setDocument(Document doc) {
    // create an adapter which will listen
    // for the gvtBuildCompleted and create
    // a thumbnail
    viewCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
    // The listener serves this call's build only and then removes itself.
    viewCanvas.addGVTTreeBuilderListener( new GVTTreeBuilderAdapter() {
      public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
        viewCanvas.removeGVTTreeBuilderListener(this);
        // create the thumbnail after the gvt tree has been built
        if (thumbnailEnabled)
          createThumbnail();
      }
    });

    // initiate the DOM building
    viewCanvas.setDocument(doc);
  }


  /**
   * Disposes the view canvas and, if present,
   * the thumbnail canvas
   */
  public void destroy() {
    // call dispose on the base canvas
    viewCanvas.dispose();

    // call dispose on the thumbnail canvas
    if (thumbnail != null)
      thumbnail.thumbnailCanvas.dispose();
  }


  /**
   * This method creates the thumbnail and
   * restores its state
   */
  public void createThumbnail()
  {
    // the thumbnail of an earlier document leaves the viewer and stops listening to it
    if (thumbnail != null)
    {
      remove(thumbnail);
      thumbnail.thumbnailCanvas.dispose();
      viewCanvas.removeJGVTComponentListener(thumbnail);
      viewCanvas.removeMouseListener(thumbnail);
      viewCanvas.removeMouseMotionListener(thumbnail);
      dockingIcon.removeMouseListener(thumbnail);
      dockingIcon.removeMouseMotionListener(thumbnail);
    }

    // create a thumbnail and add it to
    // the panel so the panel can paint
    // the thumbnail and layer any components
    // on top of it
    thumbnail = new JSVGThumbnail(this);
    // The thumbnail shares the modal layer with the docking icon, above the view canvas.
    add(thumbnail, JLayeredPane.MODAL_LAYER);

    // restore thumbnail state
    restoreThumbnailState();

  }


  /**
   * Sends the thumbnail state to the applet if the applet listens for actions, or writes it to the
   * state file when there is no applet. Failures are swallowed and the state is simply lost.
   */
  public void saveThumbnailState()
  {
    // Nothing is saved while the thumbnail is still initialising, so a half-built state never
    // replaces a stored one.
    if (thumbnail == null || thumbnail.isInitializing) return;

    // save the JSVGThumbnailState into the applet
    if (viewCanvas.applet != null && thumbnail != null)
    {
      try {
        // if the applet supports receiving messages
        // send it a JSVGThumbnailState message
        if (viewCanvas.applet instanceof ActionListener)
          ((ActionListener)viewCanvas.applet).actionPerformed(
            new ActionEvent(this,0,
                thumbnail.getState()) );
      } catch (Exception ex) {
        // the state is not saved
      }
    }
    else if (thumbnail != null )
    {
      try {

        // The state is written as a single line because restoreThumbnailState reads back only the
        // first line.
        FileWriter file =
          new FileWriter("c:\\temp\\cookie.txt");
        file.write(thumbnail.getState());
        file.close();

      } catch (Exception ex) {
        // the state is not saved
      }
    }

  }


  /**
   * Restores the thumbnail state from the applet
   * parameter or from the state file
   */
  public void restoreThumbnailState()
  {
    if (viewCanvas.applet != null && thumbnail != null)
    {
      try {

        // ask the applet calling this for the
        // JSVGThumbnailState
        String state =
          viewCanvas.applet.getParameter("THUMBNAIL_STATE");
        // A missing parameter passes null on to setState; any exception it throws leaves the
        // defaults in place.
        thumbnail.setState(state);

      } catch (Exception ex) {

        // the thumbnail defaults are kept
      }
    }
    else if (thumbnail != null)
    {
      // try to find JSVGThumbnailState in the state file
      try {
        BufferedReader file =
          new BufferedReader(
            new FileReader("c:\\temp\\cookie.txt"));
        String state = file.readLine();
        file.close();

        // An empty or missing first line keeps the thumbnail defaults.
        if (state != null && state.length() > 0)
          thumbnail.setState(state);

      } catch (Exception ex) {
        // the thumbnail defaults are kept
      }
    }
  }



  /*
   * @param x The horizontal position of the top left corner.
   * @param y The vertical position of the top left corner.
   * @param width The horizontal size of the new panel.
   * @param height The vertical size of the new panel.  */
  public void setBounds(int x, int y, int width, int height) {
    int thumb_xoff,thumb_yoff;    // Offset of thumbnail corner,
    int thumb_w,thumb_h;          // Canvas size

    // These are read before the resize, so updateSize gets the old canvas size.
    thumb_w = viewCanvasWidth();
    thumb_h = viewCanvasHeight();

    if (thumbnail == null)
    {
      thumb_xoff = 0;
      thumb_yoff = 0;
    }
    else
    {
      // The thumbnail's gap from the right edge is kept so it stays anchored to the right when the
      // width changes.
      thumb_xoff = getWidth() - thumbnail.getBounds().x -
                   thumbnail.getBounds().width;
      thumb_yoff = thumbnail.getBounds().y;
    }

    // This must run while getWidth and getHeight still hold the old size, because setContentSize
    // moves the thumbnail by the difference between the new and the old size.
    setContentSize(width,height);

    super.setBounds(x, y, width, height);

    // avoid doing anything until the thumbnail is ready
    if (thumbnail != null)
    {
      // Update thumbnail.updateSize.
      thumbnail.updateSize(thumb_w,thumb_h);

      // Placing the thumbnail again by its right-edge offset overrides the shift made in
      // setContentSize.
      thumbnail.setLocation(getWidth()-thumb_xoff-thumbnail.getBounds().width,thumb_yoff);

      // Clamping comes last, once both the size and the position are final.
      thumbnail.limitWithinWindow();
    }

  }


  /**
   * Expects the new size while the component still has its old one. For example, going from 400 to
   * 500 wide shifts the thumbnail 100 pixels to the right.
   */
  private void setContentSize(int width, int height) {
    // set the size of the borderPanel
    // to be the same size as the JSVGViewer
    borderPanel.setSize(width,height);

    // set the size to the viewCavas
    viewCanvas.setBounds(VIEWCANVAS_BORDER_SIZE,
                         VIEWCANVAS_BORDER_SIZE,
                         width-VIEWCANVAS_BORDERS_W,
                         height-VIEWCANVAS_BORDERS_H);

    // set the location of the dockIcon
    // to be at the top right corner
    if (thumbnailEnabled)
    {
      dockingIcon.setLocation( width-VIEWCANVAS_BORDER_SIZE-ICON_WIDTH,
                               VIEWCANVAS_BORDER_SIZE);
      if (thumbnail != null)
        thumbnail.setLocation(thumbnail.getBounds().x+width-getWidth(),
                              thumbnail.getBounds().y+height-getHeight());
    }
  }

}
