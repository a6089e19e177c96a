package org.apache.batik.swing;

import javax.swing.JApplet;

import org.apache.batik.bridge.BridgeContext;

/**
 * The canvas that draws the SVG of a JSVGViewer: either the main view, or the thumbnail's
 * canvas, which acts on the main view through viewCanvas.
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
   * Creates the canvas of the main view
   */
  public JSVGViewCanvas(JApplet applet, String mappingFile, JSVGCursorManager cursorManager) {
    viewCanvas = this;
    this.applet = applet;
    this.mappingFile = mappingFile;
    this.cursorManager = cursorManager;
  }

  /**
   * Creates the thumbnail's canvas, which shares the view's applet
   */
  public JSVGViewCanvas(JSVGViewCanvas viewCanvas, JSVGCursorManager cursorManager) {
    this.viewCanvas = viewCanvas;
    this.applet = viewCanvas.applet;
    this.cursorManager = cursorManager;
  }

  /**
   * The bridge context of the document shown, or null before it is built
   */
  public BridgeContext getBridgeContext() {
    return bridgeContext;
  }

}
