/*
 * Shows a small floating panel over a viewer's main SVG canvas. The panel holds a second,
 * always-dynamic canvas that renders a deep clone of the viewed document, a title bar, and a
 * slider tied logarithmically to the main canvas zoom. A red XOR rectangle painted over the second
 * canvas marks the region the main canvas currently shows. One set of mouse handlers is registered
 * on the panel, both canvases, the slider, the title bar and the docking icon, and each handler
 * branches on the event source and on hit-tests. A press records the start point and which border
 * was hit, drags draw XOR previews, and the release applies new bounds, zoom or centering and then
 * saves state. The slider and the main canvas transform update each other, and settingSliderValue
 * stops that loop from feeding back.
 */
package org.apache.batik.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.UpdateManagerAdapter;
import org.apache.batik.bridge.UpdateManagerEvent;
import org.apache.batik.script.Interpreter;
import org.apache.batik.swing.gvt.AffineUtils;
import org.apache.batik.swing.gvt.JGVTComponentListener;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.w3c.dom.svg.SVGDocument;

/**
 * Thumbnail contains preview of an SVG document. It also provides zoom control.
 *
 */
public class       JSVGThumbnail extends JPanel
    implements JGVTComponentListener, ChangeListener, MouseListener, MouseMotionListener
{
    /**
     * Border codes use one bit per side, so a corner is the OR of its two sides: NORTHEAST = 4 | 1
     * = 5. The side combinations never exceed 15, so INSIDE (16) and OUTSIDE (32) can't collide
     * with any of them.
     */
    static final int NORTH = 1; // 00000000 00000001
    static final int SOUTH = 2; // 00000000 00000010
    static final int EAST  = 4; // 00000000 00000100
    static final int WEST  = 8; // 00000000 00001000
    static final int NORTHEAST = EAST | NORTH;
    static final int NORTHWEST = WEST | NORTH;
    static final int SOUTHEAST = EAST | SOUTH;
    static final int SOUTHWEST = WEST | SOUTH;
    static final int INSIDE = 0x0010;
    static final int OUTSIDE = 0x0020; // outside current red rect


    /**
     * Minimum thumbnail canvas size (width or height)
     */
    public static final int MIN_THUMBNAIL_CANVAS_SIZE = 30;
    /**
     * Maximum slider amount
     */
    public static final int MAX_SLIDER_AMOUNT = 100;

    /**
     * Thumbnail DragPanel height
     */
    public static final int DRAG_PANEL_H = 25;

    /**
     * Thumbnail slider height
     */
    public static final int SLIDER_H = 16;

   /**
     * Thumbnail border size
     */
     public static final int BORDER_SIZE = 5;

    /**
     * Borders around JPanel
     */
    public static final int BORDERS_Y = 2 * BORDER_SIZE;
    public static final int BORDERS_X = 2 * BORDER_SIZE;


    /** Defines edge of the thumbnail canvas beyond which the user can resize the thumbnail window. */
    static int MAX_RESIZE_IN = 5;

    /**
     * Starting outer width; removing the 5-pixel border on each side leaves a 140-pixel canvas.
     */
    public static final int THUMBNAIL_OUTER_STARTING_WIDTH =  150;
    public static final int THUMBNAIL_CANVAS_STARTING_WIDTH  = THUMBNAIL_OUTER_STARTING_WIDTH - BORDERS_X ;//140;

    /**
     * Second canvas built from the main canvas and the viewer's cursor manager; it is laid out
     * inside this panel below the title bar.
     */
    protected JSVGViewCanvas thumbnailCanvas = null;
    public DragPanel dragPanel = null;
    protected JSlider slider = null;
    protected JSVGViewer viewer = null;
    protected JSVGViewCanvas viewCanvas = null;
    protected JSVGDockingMgr docker = null;
    protected JButton dockingIcon = null;

    /**
     * Border flags from acrossBorder at the last move or press. While isResizing is set, they
     * choose which edges calcNewThumbnailBounds and getNewThumbnailLoc move.
     */
    protected int thumbnailResizeBorder = 0;
    /**
     * True only while componentTransformChanged pushes a value into the slider, so that
     * stateChanged does not turn that value back into a zoom.
     */
    protected boolean settingSliderValue = false;
    /**
     * Border code from the previous mouse move, so the panel cursor is reset only when the pointer
     * leaves a border band.
     */
    protected int prevBorder = 0;
    /**
     * Outline last XOR-drawn on the main canvas during a panel resize. Drawing it again erases it;
     * null means nothing is on screen.
     */
    protected Rectangle lastThumbnailDragRect = null;
    /**
     * Panel location captured when a resize press happens. The new bounds are measured from it
     * rather than from the moving panel.
     */
    Point startLocation = null;
    public boolean isResizing = false;
    /**
     * Press point of a panel resize, in this panel's coordinates as given by convertXY.
     */
    int startX = 0;
    int startY = 0;
    /**
     * Set during the constructor and during setState.
     */
    public boolean isInitializing = true;

    /**
     * Only one of these is set at a time, by mousePressed, according to whether the press fell
     * inside the red rectangle or on its border band. mouseReleased clears both.
     */
    boolean isDraggingRedRect = false;
    boolean isResizingRedRect = false;
    /**
     * Press point of a red-rectangle gesture, in panel coordinates.
     */
    int startRedX = 0;
    int startRedY = 0;
    // needed for keeping aspect ratio when resizing with mouse
    float VCWH_RATIO = -1; // width and height ratio of view canvas;
    /**
     * Code from getBorderFor for the last press or move over the thumbnail canvas. During a drag
     * it decides which edges setRedRect and the limit methods move.
     */
    protected int redRectBorder = 0;
    /**
     * Red rectangle in panel coordinates. It is recomputed on every paint and is what the hit
     * tests compare against.
     */
    protected Rectangle redRect = new Rectangle();

    /**
     * Candidate red rectangle while dragging. It starts as a copy of redRect and is applied as a
     * zoom only on release.
     */
    protected Rectangle dragRedRect = new Rectangle();
    /**
     * Separator between the four numbers in the saved bounds string.
     */
    static String DELIM = "X";
    /**
     * Order matters here: the thumbnail canvas must exist before init sizes it, and init creates
     * the slider and title bar before the listeners below are registered on them. isInitializing
     * is cleared only after all of this.
     */
    public JSVGThumbnail(JSVGViewer viewer)
    {
        isInitializing = true;

        this.viewer = viewer;
        viewCanvas = this.viewer.viewCanvas;
        thumbnailCanvas = new JSVGViewCanvas(viewCanvas, viewer.cursorManager);
        addThumbnailCanvasListeners();

        dockingIcon = this.viewer.dockingIcon;
        this.init();
        docker = new JSVGDockingMgr(this.viewer);

        // The viewer's canvas reports transform changes here, and componentTransformChanged moves
        // the slider to match.
        viewCanvas.addJGVTComponentListener(this);

 // MOUSE EVENTS
        // *** NOTE:
        // viewCanvas gets all mouse events, including those over Thumbnail, because Thumbnail is located over viewer
        // when dragging:
        // this: 	Mouse inside / outside thumbnail
        // viewCanvas: Everything
        // thumbnailCanvas: Not enough
        // Slider: Not enough

        addMouseMotionListener(this);
        // The same listener object serves all six components. Every handler below tells them apart
        // by evt.getSource() and maps coordinates through convertXY.
        viewCanvas.addMouseMotionListener(this);
        slider.addMouseMotionListener(this);
        thumbnailCanvas.addMouseMotionListener(this);
        dragPanel.addMouseMotionListener(this);
        dockingIcon.addMouseMotionListener(this);

        addMouseListener(this);
        viewCanvas.addMouseListener(this);
        slider.addMouseListener(this);
        thumbnailCanvas.addMouseListener(this);
        dragPanel.addMouseListener(this);
        dockingIcon.addMouseListener(this);
        isInitializing = false;

    }

    public JSVGViewCanvas getThumbnailCanvas()
    {
        return thumbnailCanvas;
    }
    /**
     * Lays the children out by hand. Example with an 800x600 main canvas: canvas height =
     * 140*600/800 = 105, so the canvas sits at (5,30) sized 140x105, the slider at y = 5+25+105 =
     * 135, and the outer height is 10+105+25+16 = 156. The multiplication comes before the integer
     * division so the ratio is not truncated to 0.
     */
    protected void init()
    {
        // No layout manager, so every child keeps the bounds set here, and the resize code must
        // move the slider and title bar itself.
        setLayout(null);

        int visibleThumbnailH  = THUMBNAIL_CANVAS_STARTING_WIDTH *
                         viewer.viewCanvasHeight()/ viewer.viewCanvasWidth();
        add(thumbnailCanvas);

        thumbnailCanvas.setBounds(BORDER_SIZE,BORDER_SIZE  + DRAG_PANEL_H,
                                THUMBNAIL_CANVAS_STARTING_WIDTH,   visibleThumbnailH );


        // The deep clone gives the thumbnail its own DOM, so scripts and updates running in the
        // thumbnail act on the copy and not on the main document.
        thumbnailCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
        thumbnailCanvas.setDocument((SVGDocument)viewCanvas.getSVGDocument().cloneNode(true));
        thumbnailCanvas.setVisible(true);

        // DragPanel takes its width from thumbnailOuterWidth(), which reads the canvas width, so
        // the canvas has to be sized before this line.
        dragPanel = new DragPanel(viewer,this);

        // if there is no border, then pressing on the edge of the dragPanel
        // where there's no pixels or text will not be acknowledged
        setBorder( BorderFactory.createRaisedBevelBorder() );

        add(dragPanel);
        dragPanel.setLocation(BORDER_SIZE, BORDER_SIZE);

        slider = new JSlider(0, MAX_SLIDER_AMOUNT);
        slider.addChangeListener(this);
        slider.setBounds(BORDER_SIZE,BORDER_SIZE + DRAG_PANEL_H + visibleThumbnailH,
        THUMBNAIL_CANVAS_STARTING_WIDTH,  SLIDER_H);
        add(slider);

        // Starts at the top-right corner: with an 800-pixel canvas, x = 5+800+1-150 = 656 and y =
        // 5.
        setBounds(maxRepositionX(), minRepositionY(), THUMBNAIL_OUTER_STARTING_WIDTH,
          thumbnailOuterHeight());
        setVisible(true);
    }

    /**
     * Position limits for the whole panel in its parent. Example: 800 wide and 150 outer width
     * gives a maximum x of 656, which puts the right edge at 806.
     */
    protected int minRepositionX()
    {
        return BORDER_SIZE;
    }
    protected int minRepositionY()
    {
        return BORDER_SIZE;
    }
    protected int maxRepositionX()
    {
        return BORDER_SIZE + viewer.viewCanvasWidth() + 1 - thumbnailOuterWidth();
    }

    /**
     * Same limit for a candidate width. It is used while a resize preview has not yet changed the
     * real size.
     */
    protected int maxRepositionX(int outerWidth)
    {
        return BORDER_SIZE + viewer.viewCanvasWidth() + 1 - outerWidth;
    }

    protected int maxRepositionY()
    {
        return BORDER_SIZE + viewer.viewCanvasHeight() + 1 - thumbnailOuterHeight();
    }

    protected int maxRepositionY(int outerHeight)
    {
        return BORDER_SIZE + viewer.viewCanvasHeight() + 1 - outerHeight;
    }
    // X & y of thumbnail canvas relative to containing JPanel (including children)
    protected int minThumbnailX()
    {
        return BORDER_SIZE;
    }
    protected int minThumbnailY()
    {
        return BORDER_SIZE;
    }

    /**
     * Outer size is the canvas size plus 10 pixels of border. The height also adds the 25-pixel
     * title bar and the 16-pixel slider, so canvas height 105 gives outer height 156. The
     * thumbnailCanvas* methods undo this.
     */
    protected int thumbnailOuterWidth()
    {
        return BORDERS_X + thumbnailCanvas.getWidth();
    }
    protected int thumbnailOuterWidth(int canvasWidth)
    {
        return BORDERS_X + canvasWidth;
    }
    protected int thumbnailCanvasWidth(int outerWidth)
    {
        return outerWidth - BORDERS_X;
    }
    protected int thumbnailOuterHeight()
    {
        return BORDERS_Y + thumbnailCanvas.getHeight() + DRAG_PANEL_H + SLIDER_H;
    }
    protected int thumbnailOuterHeight(int canvasHeight)
    {
        return BORDERS_Y + canvasHeight + DRAG_PANEL_H + SLIDER_H;
    }
    protected int  thumbnailCanvasHeight(int outerHeight)
    {
        return outerHeight - (BORDERS_Y + DRAG_PANEL_H + SLIDER_H);
    }

    /**
     * The canvas may grow to at most half the main canvas in each dimension. These add the fixed
     * parts to get the largest outer size.
     */
    protected int maxThumbnailW()
    {
        return maxThumbnailCanvasW() + BORDERS_X;
    }
    protected int maxThumbnailH()
    {
        return maxThumbnailCanvasH() + BORDERS_Y + DRAG_PANEL_H + SLIDER_H;
    }

    /**
     * Canvas extent in panel coordinates. The max values are the last pixel inclusive: a 140-wide
     * canvas spans x from 5 to 144.
     */
    protected int minThumbnailCanvasX(){ return BORDER_SIZE;}
    protected int minThumbnailCanvasY(){ return BORDER_SIZE + dragPanel.getHeight();}
    protected int maxThumbnailCanvasX(){ return BORDER_SIZE + thumbnailCanvas.getWidth() - 1;}
    protected int maxThumbnailCanvasY(){ return BORDER_SIZE + dragPanel.getHeight() + thumbnailCanvas.getHeight() - 1;}

    /**
     * Half the main canvas width: 400 for an 800-wide canvas.
     */
    protected int maxThumbnailCanvasW()
    {
        return viewer.viewCanvasWidth()/2;
    }

    protected int maxThumbnailCanvasH()
    {
        return viewer.viewCanvasHeight()/2;
    }
    /**
     * Canvas height for an outer width at the main canvas aspect ratio, rounded. Example: outer
     * 150 gives canvas 140, and 140*600/800 = 105. Any exception makes it return outerWidth
     * unchanged.
     */
    protected int getThumbnailHeight(int outerWidth)
    {
        try{
        // subtract padding from canvas size
        int canvasWidth = outerWidth - BORDERS_X;
        //  canvasheight / canvas width  = viewcanvasheight/viewcanvaswidth;
        return (int)(
          (canvasWidth * ((double) viewer.viewCanvasHeight() / viewer.viewCanvasWidth())) + 0.5);
            }catch (Exception e) { return outerWidth;}
    }
    // called by viewer/docking manager when saving
    public String getState() {
        // The result is the docking manager's state, "!", then x, y, width and height joined by
        // "X", for example "...!656X5X150X156". setState parses the same layout.
        String docked = docker.getState();
        return docked + "!" + toStateStr(getBounds());
    }


    // returns x, y, width, height of thumbnail joined by DELIM
    protected String toStateStr(Rectangle r)
    {
      return  r.x + DELIM + r.y + DELIM + r.width + DELIM + r.height;
    }
    /**
     * Applies a string produced by getState. It returns silently when there are fewer than two "!"
     * fields, when the bounds part does not hold exactly four parts, or when a number fails to
     * parse. The docking state is applied before the bounds. The finally block restores
     * isInitializing on every one of these early returns.
     */
    public void setState(String state) {
            boolean wasInit = isInitializing;
            isInitializing = true;
        try {
            // String.split takes a regular expression; "!" and "X" have no special meaning there,
            // so each is matched literally.
            String fld[] = state.split("!");
            if (fld.length < 2) return;
            docker.setState(fld[0]);
            int x = 0;
            int y = 0;
            int width = 0;
            int height = 0;
            try
            {

                String coord[] = fld[1].split(DELIM);
                if (coord == null || coord.length != 4) return; // x,y,width,height
                try{
                x = Integer.parseInt( coord[0]);
                y = Integer.parseInt( coord[1]);
                width = Integer.parseInt( coord[2]);
                height = Integer.parseInt( coord[3]);
                }catch(Exception e) {return;}
                // setThumbnailRectangle caps the saved size and position to the current viewer, so
                // a state saved with a larger window still fits.
                setThumbnailRectangle(x,y,width,height);
            }
            catch(Exception e)
            {
            }
        }
        finally {
            isInitializing = wasInit;
        }
    }


    /**
     * Maps the main canvas scale to a slider value: round((ln scale + 2.773) * 100 / 5.6), clamped
     * to 0..100. Example: scale 1 gives 2.773*100/5.6 = 49.5, which rounds to 50; scale 2 gives
     * (0.693+2.773)*100/5.6 = 61.9, which rounds to 62. The early return skips updates caused by
     * the slider's own zoom.
     */
    public void componentTransformChanged(ComponentEvent e) {
        if (settingSliderValue) return;

        double d = Math.log(viewCanvas.getRenderingTransform().getScaleX()) + 2.773f;
        d *= MAX_SLIDER_AMOUNT;
        d /= 5.6f;
        int val =  (int)(d + 0.5); //computed slider value
        if (val < 0) val = 0;
        if (val > MAX_SLIDER_AMOUNT) val = MAX_SLIDER_AMOUNT;
        // JSlider.setValue fires a change event, which would reach stateChanged and zoom again.
        // The flag makes stateChanged ignore it.
        settingSliderValue = true;
        slider.setValue(val);
        settingSliderValue = false;

    }

    /**
     * Inverse of componentTransformChanged: zoom = exp(-2.773 + value*5.6/100). Example: value 50
     * gives exp(0.027), about 1.027, and value 0 gives exp(-2.773). getValueIsAdjusting tells
     * zoomAbsolute whether the knob is still being dragged.
     */
    public void stateChanged(ChangeEvent e) {
        if (settingSliderValue) return;
        if (isResizing) return; // When resizing, we don't want zooming to get in the way
        double d = slider.getValue();
        d *= 5.6;
        d /= MAX_SLIDER_AMOUNT;
        d = -2.773 + d;
        float zoom = (float)Math.exp( d ); // value of slider in range 0 to MAX_SLIDER_AMOUNT; map to -2.773 to 2.827
        AffineUtils.zoomAbsolute(viewCanvas, zoom, slider.getValueIsAdjusting() );
    }


// MOUSE EVENTS
    // LOGIC FOR MOUSE EVENT CODE ##################################################
    // *** NOTE:
    // viewCanvas gets all mouse events, including those over Thumbnail, because Thumbnail is located over viewer
    // when dragging:
    // this: 	Mouse inside / outside thumbnail
    // viewCanvas: Everything
    // this, viewCanvas, thumbnailCanvas: Everything
    // NOTE: Need to add more listeners to thumbnail canvas, but not enough on its own
    // NOTE: Need to add Listeners for slider as well, but not enough
    public void mouseExited(MouseEvent evt)
    {
        if(isResizing) return;
        if (dragPanel.isDragging) return;
        if(evt.getSource() == viewer.thumbnail)
        {
            if(docker.isAutoHideShow())
                docker.setAutoHideHide();
            else return;
        }
    }
    public void mouseEntered(MouseEvent evt) { }
    /**
     * Sets the cursor for what lies under the pointer. In order: hovering the docking icon reveals
     * an auto-hidden panel; nothing changes during any drag; a panel border band takes priority;
     * then the red rectangle zones over the thumbnail canvas.
     */
    public void mouseMoved(MouseEvent evt)
    {
        if(evt.getSource() == viewer.dockingIcon && docker.isAutoHideHide())
        {
            docker.setAutoHideShow();
            return;
        }
        if (dragPanel.isDragging) return;
        if (isResizing) return;
        if (isDraggingRedRect) return;
        if (isResizingRedRect) return;
        // acrossBorder returns 0 for events from the slider, the main canvas and the title bar, so
        // those never show a resize cursor.
        thumbnailResizeBorder = acrossBorder(evt);

        // The cursor is set on both the panel and the thumbnail canvas, because the canvas covers
        // most of the panel and has its own cursor.
        if (thumbnailResizeBorder != 0)
        {
            viewer.cursorManager.setSecondaryCursor(this, thumbnailResizeBorder);
            viewer.cursorManager.setSecondaryCursor(thumbnailCanvas, thumbnailResizeBorder);
        }
        else if (evt.getSource() == thumbnailCanvas)
        {
            redRectBorder = redRectangleBorder(evt);
            viewer.cursorManager.setSecondaryCursor(thumbnailCanvas, redRectBorder);
        }
        else if (thumbnailResizeBorder != prevBorder)
        {
           viewer.cursorManager.setSecondaryCursor(this, 0);
        }
        prevBorder = thumbnailResizeBorder;

        // Moving over the main canvas hides a showing auto-hide panel. Moves over the panel's own
        // children don't, because their source differs.
        if(evt.getSource() == viewer.viewCanvas && docker.isAutoHideShow())
            docker.setAutoHideHide();
    }


    /**
     * The modifiers must equal BUTTON1_MASK exactly, so a left click with Shift or Ctrl held is
     * ignored. Clicking the docking icon docks a floating or hidden panel.
     */
    public void mouseClicked(MouseEvent evt) {
        if(evt.getModifiers() != MouseEvent.BUTTON1_MASK) return; // Left click only
        if(evt.getSource() == dockingIcon && (docker.isFloating() || docker.isHidden()))
        {
            docker.setDocked();
        }
    }
    /**
     * A right press opens the docking manager's popup at the press point of whatever component was
     * pressed. A left press first checks the panel border, which starts a resize, and then the red
     * rectangle zones. Presses are ignored while the title bar is being dragged.
     */
    public void mousePressed(MouseEvent evt) {
        if (evt.getModifiers() == MouseEvent.BUTTON3_MASK)
        {
            docker.show((Component)evt.getSource(), evt.getX(), evt.getY());
            return;
        }

        if (dragPanel.isDragging) return; // Because we don't want thumbnail to move while panel is being dragged
        if (evt.getModifiers() == MouseEvent.BUTTON1_MASK) // Left click only
        {
            thumbnailResizeBorder = acrossBorder(evt);
            // Start point and location are stored here because calcNewThumbnailBounds measures
            // every later drag from them.
            if (thumbnailResizeBorder > 0)
            {
                isResizing = true;
                Point p = convertXY(evt);
                startX = p.x;
                startY = p.y;
                startLocation = getLocation();

            }
            else if (evt.getSource() == thumbnailCanvas)
            {
                redRectBorder = redRectangleBorder(evt);
                // INSIDE starts a move. The copy in dragRedRect lets each drag event be computed
                // from the rectangle as it was at the press.
                if(redRectBorder == INSIDE)
                {
                   Point p = convertXY(evt);
                   isDraggingRedRect = true;
                   startRedX = p.x;
                   startRedY = p.y;
                   dragRedRect = new Rectangle(redRect);
                }
                else if(redRectBorder > 0 && redRectBorder != OUTSIDE)
                {
                   Point p = convertXY(evt);
                   isResizingRedRect = true;
                   startRedX = p.x;
                   startRedY = p.y;
                   dragRedRect = new Rectangle(redRect);

                }
            }
        }

    }
    /**
     * Both gestures draw a preview in XOR mode: drawing the same rectangle twice in the same
     * colors restores the pixels. So each step erases the previous outline before drawing the new
     * one. Each step obtains a Graphics object and disposes of it at the end.
     */
    public void mouseDragged(MouseEvent evt) {

        if (isResizing)
        {
            Graphics graphics = viewCanvas.getGraphics();
            if (lastThumbnailDragRect != null)
            {
                graphics.setXORMode(Color.white);
                graphics.setColor(Color.BLACK);
                graphics.drawRect(lastThumbnailDragRect.x, lastThumbnailDragRect.y, lastThumbnailDragRect.width, lastThumbnailDragRect.height);
            }
            Point p = convertXY(evt);
            // Computed from the press point each time, so the preview never builds up rounding
            // from earlier steps.
            Rectangle rect = calcNewThumbnailBounds(p);

            graphics.setXORMode(Color.white);
            graphics.setColor(Color.black);
            graphics.drawRect(rect.x, rect.y, rect.width, rect.height);
            graphics.dispose();
            lastThumbnailDragRect = new Rectangle(rect);
        }
        else if((isResizingRedRect || isDraggingRedRect) &&
                evt.getSource() == thumbnailCanvas)
        {
            // At the first step dragRedRect equals redRect, and paint drew redRect with the same
            // XOR color pair (white and red in swapped roles give the same XOR). So this first
            // draw erases the painted outline.
            Graphics graphics = getGraphics();

            graphics.setXORMode(Color.white);
            graphics.setColor(Color.RED);
            graphics.drawRect(dragRedRect.x, dragRedRect.y, dragRedRect.width, dragRedRect.height);
            Point p = convertXY(evt);
            // Clamping the pointer to the canvas stops the deltas once the pointer passes the
            // canvas edge.
            p.x = limitX(p.x); // restrict x point beyond edge of thumbnail canvas
            p.y = limitY(p.y); // restrict y point beyond edge of thumbnail canvas

            // Deltas are taken from the press point. setRedRect restarts from redRect on every
            // call, so the resize is absolute and not cumulative.
            int diffX = p.x - startRedX;
            int diffY = p.y - startRedY;

            if (isResizingRedRect) {
                setRedRect(diffX, diffY);
                applyResizeLimits();
            } else {
                dragRedRect.x = redRect.x + diffX;
                dragRedRect.y = redRect.y + diffY;
                applyMoveLimits();
            }

            graphics.setXORMode(Color.white);
            graphics.setColor(Color.RED);
            graphics.drawRect(dragRedRect.x, dragRedRect.y, dragRedRect.width, dragRedRect.height);
            graphics.dispose();
        }
    }

    /**
     * Finishes whichever gesture is active: a panel resize applies the final bounds, re-checks
     * docking and saves state; a red rectangle gesture zooms to the new rectangle; otherwise a
     * plain left release outside the red rectangle centers the view there.
     */
    public void mouseReleased(MouseEvent evt)
    {
        if (dragPanel.isDragging) return;
        int modifiers = evt.getModifiers();

        if (isResizing) {

            // Erases the last preview outline before the panel moves, or it would stay on the main
            // canvas.
            if (lastThumbnailDragRect != null)
            {
                Graphics graphics = viewCanvas.getGraphics();
                graphics.setXORMode(Color.white);
                graphics.setColor(Color.black);
                graphics.drawRect(lastThumbnailDragRect.x, lastThumbnailDragRect.y, lastThumbnailDragRect.width, lastThumbnailDragRect.height);
                graphics.dispose();
                lastThumbnailDragRect = null;

            }

            // If the press was not on a border, thumbnailResizeBorder is 0 and the bounds are left
            // as they are.
            if (thumbnailResizeBorder != 0)
            {
                Point p = convertXY(evt);
                Rectangle bounds = calcNewThumbnailBounds(p);
                setAllThumbnailDimensions( bounds);

            }
            isResizing = false;
            checkDockingStatusAfterRelease(); // Checks for reattachment
            viewer.saveThumbnailState();
        }
        else if(isDraggingRedRect || isResizingRedRect)
        {
            isDraggingRedRect = false;
            isResizingRedRect = false;
            // A press and release without movement leaves dragRedRect equal to redRect, so no zoom
            // is applied.
            if(!dragRedRect.equals(redRect))
            {
               setRedRectBounds(dragRedRect);
               redRectBorder = redRectangleBorder(evt);
               viewer.cursorManager.setSecondaryCursor(thumbnailCanvas, redRectBorder);

            }
        }
        // PAN CENTER
        else if (modifiers == MouseEvent.BUTTON1_MASK)
        {
            redRectBorder = redRectangleBorder(evt);

            if(redRectBorder == OUTSIDE)
            {
                Point p = convertXY(evt);
                AffineUtils.center(thumbnailCanvas, p.x - BORDER_SIZE, p.y - BORDER_SIZE - DRAG_PANEL_H);
                // After centering, the red rectangle surrounds the pointer, so the cursor is set
                // to the INSIDE one without waiting for a repaint.
                redRectBorder = INSIDE;
                viewer.cursorManager.setSecondaryCursor(thumbnailCanvas, redRectBorder);
            }
            else resetCursors(evt);
        }
        else resetCursors(evt);
    }


    /**
     * Applies outer bounds from a finished resize. Example: outer 210x216 gives a 200x165 canvas
     * and puts the slider at y = 5+25+165 = 195. Exceptions from the resizing are swallowed and
     * the panel keeps whatever was already set.
     */
    protected void setAllThumbnailDimensions(Rectangle bounds){
        // Padding
        int width = thumbnailCanvasWidth(bounds.width);
        int height = thumbnailCanvasHeight(bounds.height);

        try{
            thumbnailCanvas.setSize(width,height);
            dragPanel.setSize(width, dragPanel.getHeight());
            slider.setLocation(slider.getX(), BORDER_SIZE + dragPanel.getHeight() + height);
            slider.setSize(width, SLIDER_H);

            setBounds(bounds);
            dragPanel.validate();
        }catch(Exception ex) {
        }
    }
    public void resetCursors(MouseEvent evt)
    {
        redRectBorder = redRectangleBorder(evt);
        viewer.cursorManager.setSecondaryCursor(thumbnailCanvas, redRectBorder);
    }
    /**
     * Uses the canvas's last known pointer position rather than an event. paint calls it, so the
     * cursor stays right when the rectangle moves under a pointer that has not moved.
     */
    public void resetCursors() { // WHEN RED RECTANGLE RESIZES
        redRectBorder = getBorderFor(thumbnailCanvas, thumbnailCanvas.locationListener.getLastX(), thumbnailCanvas.locationListener.getLastY());
                viewer.cursorManager.setSecondaryCursor(thumbnailCanvas, redRectBorder);
    }
    /**
     * Converts the rectangle from panel to thumbnail canvas coordinates (minus 5 in x, minus 30 in
     * y) and passes it with the thumbnail canvas to AffineUtils.rectangleZoom.
     */
    protected void setRedRectBounds(Rectangle rect)
    {
        AffineUtils.rectangleZoom(thumbnailCanvas, new Rectangle( rect.x    - BORDER_SIZE,
                                                                  rect.y    - BORDER_SIZE - DRAG_PANEL_H,
                                                                  rect.width,
                                                                  rect.height ));
    }

    // DRAW THE RED RECTANGLE

    public void paint(Graphics g) {
        // Children are painted first, then the red outline is XOR-drawn on top. redRect is
        // refreshed here, so every later hit test uses what is on screen.
        super.paint(g);
        g.setColor(Color.WHITE);
        g.setXORMode(Color.RED);
        redRect = computeRedRect();
        g.drawRect(redRect.x, redRect.y, redRect.width, redRect.height);

        resetCursors();
    }
    /**
     * Scales the main canvas translation and scale into thumbnail pixels. Example with an 800x600
     * main canvas, a 140x105 thumbnail, scale 2 and translation (-400,-300): x = 400*140/1600 =
     * 35, plus 5 gives 40; y = 300*105/1200 = 26.25, which rounds to 26, plus 30 gives 56. Width
     * is 140/2 = 70 and height 105/2 = 52.5, which rounds to 53.
     */
    public Rectangle computeRedRect()
    {

        AffineTransform at = viewCanvas.getRenderingTransform();
        double sclX =  at.getScaleX();
        double sclY =  at.getScaleY();

        // Account for ViewCanvas position within thumbnail
        double tX =  -at.getTranslateX();
        double tY =  -at.getTranslateY();
        double viewCanvasWidth = viewer.viewCanvasWidth();
        double viewCanvasHeight = viewer.viewCanvasHeight();
        double tvcw = thumbnailCanvas.getWidth();
        double tvch = thumbnailCanvas.getHeight();

        int x = (int)(((tX * tvcw)/( viewCanvasWidth   * sclX)) + 0.5);
        int y = (int)(((tY * tvch)/( viewCanvasHeight   * sclY)) + 0.5);
        y += dragPanel.getHeight() + BORDER_SIZE;
        x += BORDER_SIZE;
        // Dimensions
        int width = (int)(((double)thumbnailCanvas.getWidth() / sclX) + 0.5);
        int height = (int)(((double)thumbnailCanvas.getHeight() / sclY) + 0.5);

        // A negative tX or tY shrinks the size by the scaled offset. Example at scale 1 with tX =
        // -70: (-70*140)/800 + 0.5 = -11.75, which the int cast truncates to -11, so the width
        // becomes 129.
        if(tX < 0) width += (int)(((tX / sclX) *tvcw) /viewCanvasWidth + 0.5);
        if(tY < 0) height += (int)(((tY / sclY) *tvch) / viewCanvasHeight + 0.5);

        int minX = minThumbnailCanvasX();
        int maxX = maxThumbnailCanvasX();
        int minY = dragPanel.getHeight() + BORDER_SIZE;
        int maxY = maxThumbnailCanvasY();
        int minW = 2; // width
        int minH = 2; // height

        // The position is clamped first and the size limits are computed from the clamped
        // position, so the rectangle stays inside the canvas and is never narrower or shorter than
        // 2 pixels.
        if (x < minX) x = minX; // LEFT
        if (x > maxX) x = maxX; // RIGHT
        if (y < minY) y = minY; // TOP
        if (y > maxY) y = maxY; // BOTTOM

        int maxW = maxX - x;
        int maxH = maxY - y;

        if (width < minW) width = minW; // width
        if (width > maxW) width = maxW; // width
        if (height < minH) height = minH; // height
        if (height > maxH) height = maxH; // height

        return new Rectangle(x, y, width, height);
    }

     /**
      * Rebuilds dragRedRect from redRect and moves the grabbed edges by the deltas. A corner takes
      * its width from diffX and derives the height at the view aspect: north corners move the top
      * by diffY and then keep it, south corners keep the bottom. A side moves only its own edge
      * and then lets setSideGrowth adjust the other dimension.
      */
     protected void setRedRect(int diffX, int diffY){

        dragRedRect.x = redRect.x;
        dragRedRect.y = redRect.y;
        dragRedRect.width = redRect.width;
        dragRedRect.height = redRect.height;


        if      (redRectBorder ==  NORTHWEST)
        {
            dragRedRect.x += diffX;
            dragRedRect.y += diffY;
            dragRedRect.width -= diffX;
            conformHeightTo(NORTH);
        }
        else if (redRectBorder ==   NORTHEAST)
        {
            dragRedRect.width += diffX;
            dragRedRect.y += diffY;
            conformHeightTo(NORTH);
        }
        else if (redRectBorder ==   SOUTHWEST)
        {
            dragRedRect.x += diffX;
            dragRedRect.width -= diffX;
            dragRedRect.height += diffY;
            conformHeightTo(SOUTH);
        }
        else if (redRectBorder ==   SOUTHEAST)
        {
            dragRedRect.width += diffX;
            dragRedRect.height += diffY;
            conformHeightTo(SOUTH);
        }
        else if (redRectBorder ==   NORTH)
        {
            dragRedRect.y += diffY;
            dragRedRect.height -= diffY;
            setSideGrowth(diffX, diffY);
        }
        else if (redRectBorder ==   SOUTH)
        {
            dragRedRect.height += diffY;
            setSideGrowth(diffX, diffY);
        }
        else if (redRectBorder ==   WEST)
        {
            dragRedRect.x += diffX;
            dragRedRect.width -= diffX;
            setSideGrowth(diffX, diffY);
        }
        else if (redRectBorder ==   EAST)
        {
            dragRedRect.width += diffX;
            setSideGrowth(diffX, diffY);
        }
    }
    // Keeps the aspect ratio when a single side is dragged, growing the other dimension around its center
    protected void setSideGrowth(  int diffX, int diffY){
        if(redRectBorder == NORTH || redRectBorder == SOUTH)
        {
            int oldW = dragRedRect.width;
            int newW = widthForHeight(dragRedRect.height);
            int diffw = newW - oldW;
            dragRedRect.width = newW;
            dragRedRect.x -= (int)(diffw * 0.5f);
        }
        else if(redRectBorder == WEST || redRectBorder == EAST)
        {
            int oldH = dragRedRect.height;
            int newH = heightForWidth(dragRedRect.width);
            int diffh = newH - oldH;
            dragRedRect.height = newH;
            dragRedRect.y -= (int)(diffh * 0.5f);
        }

    }

    /**
     * Clamps a pointer coordinate to the canvas extent given by the min/max methods above.
     */
    protected int limitX(int x)
    {
                if (x < minThumbnailCanvasX()) x = minThumbnailCanvasX(); // LEFT
                if (x > maxThumbnailCanvasX()) x = maxThumbnailCanvasX(); // RIGHT
        return x;
    }
    protected int limitY(int y)
    {
                if (y < minThumbnailCanvasY()) y = minThumbnailCanvasY(); // TOP
                if (y > maxThumbnailCanvasY()) y = maxThumbnailCanvasY(); // BOTTOM
        return y;
    }

    /**
     * Keeps the size and shifts the rectangle back inside the canvas. The left and top checks come
     * first; if the rectangle is wider than the canvas, the right check can still move x left of
     * the minimum.
     */
    protected void applyMoveLimits()
    {
         // Scrolled too far left
        if (dragRedRect.x  < minThumbnailCanvasX()) dragRedRect.x = minThumbnailCanvasX();
         // Scrolled too far up
        if (dragRedRect.y  < minThumbnailCanvasY()) dragRedRect.y = minThumbnailCanvasY();
         // Scrolled too far right
        if (dragRedRect.x + dragRedRect.width > maxThumbnailCanvasX())
          dragRedRect.x = maxThumbnailCanvasX() - dragRedRect.width;
          // Scrolled too far down
        if (dragRedRect.y + dragRedRect.height> maxThumbnailCanvasY())
          dragRedRect.y = maxThumbnailCanvasY() - dragRedRect.height;

    }
    /**
     * Only the first edge found outside the canvas, checked as top, left, bottom, right, gets the
     * first fix. After it, the two perpendicular edges are checked, because conforming the other
     * dimension can push them out.
     */
    protected void applyResizeLimits()
    {
        if(limitTop())
        {
           limitLeft();
           limitRight();
        }
        else if (limitLeft())
        {
            limitTop();
           limitBottom();

        }
        else if (limitBottom())
        {
            limitLeft();
            limitRight();
        }
        else if(limitRight())
        {
           limitTop();
           limitBottom();
        }
    }

    // Returns true if top limit has been surpassed
    protected boolean limitTop()
    {
       int dy = minThumbnailCanvasY() - dragRedRect.y;
       if(dy > 0)
       {
                                     if(redRectBorder == WEST)  { moveY(dy);conformWidthTo(WEST);}
        else if(redRectBorder == EAST)  { moveY(dy);conformWidthTo(EAST);}
        else if(redRectBorder == SOUTHWEST)  { pullInY(dy);conformWidthTo(WEST);}
        else if(redRectBorder == SOUTHEAST)  { pullInY(dy);conformWidthTo(EAST);}
        else if(redRectBorder == NORTHEAST)  { moveY(dy);conformWidthTo(EAST);}
        else if(redRectBorder == NORTHWEST)  {moveY(dy);conformWidthTo(WEST);}
        else if(redRectBorder == NORTH)  { moveY(dy);conformWidthTo(WEST);}
        else if(redRectBorder == SOUTH)  {pullInY(dy);conformWidthTo(WEST);}
        return true;
        }
        return false;
    }
    /**
     * bot is how far the bottom is below the canvas. The rectangle moves up for WEST, EAST, SOUTH,
     * SOUTHWEST and SOUTHEAST; the height shrinks for NORTH, NORTHEAST and NORTHWEST. The width is
     * then re-derived as in limitTop.
     */
    protected boolean limitBottom()
    {
       int bot = (dragRedRect.y + dragRedRect.height) - maxThumbnailCanvasY();
       if(bot > 0)
       {

                                     if(redRectBorder == WEST)  { moveY(-bot);conformWidthTo(WEST);}
        else if(redRectBorder == EAST)  { moveY(-bot);conformWidthTo(EAST);}
        else if(redRectBorder == SOUTHWEST)  { moveY(-bot);conformWidthTo(WEST);}
        else if(redRectBorder == SOUTHEAST)  { moveY(-bot);conformWidthTo(EAST);}
        else if(redRectBorder == NORTHEAST)  { shrinkH(bot);conformWidthTo(EAST);}
        else if(redRectBorder == NORTHWEST)  {  shrinkH(bot);conformWidthTo(WEST);}
        else if(redRectBorder == NORTH)  { shrinkH(bot);conformWidthTo(WEST);}
        else if(redRectBorder == SOUTH)  {moveY(-bot);conformWidthTo(WEST);}
        return true;
        }
        return false;
    }
    /**
     * dx is how far the left edge is past the canvas. The rectangle moves right for WEST, NORTH,
     * SOUTH, NORTHWEST and SOUTHWEST; the left edge is pulled in for EAST, NORTHEAST and
     * SOUTHEAST. The height is then re-derived, keeping the bottom for south borders and the top
     * otherwise.
     */
    protected boolean limitLeft()
    {
       int dx = minThumbnailCanvasX() - dragRedRect.x;
       if(dx > 0)
       {
                                     if(redRectBorder == WEST)  { moveX(dx);conformHeightTo(NORTH);}
        else if(redRectBorder == EAST)  { pullInX(dx);conformHeightTo(NORTH);}
        else if(redRectBorder == SOUTHWEST) { moveX(dx);conformHeightTo(SOUTH);}
        else if(redRectBorder == SOUTHEAST) { pullInX(dx);conformHeightTo(SOUTH);}
        else if(redRectBorder == NORTHEAST) { pullInX(dx);conformHeightTo(NORTH);}
        else if(redRectBorder == NORTHWEST) { moveX(dx);conformHeightTo(NORTH);}
        else if(redRectBorder == NORTH) { moveX(dx);conformHeightTo(NORTH);}
        else if(redRectBorder == SOUTH) { moveX(dx);conformHeightTo(SOUTH);}
        return true;
        }
        return false;
    }
    /**
     * right is how far the right edge is past the canvas. The rectangle moves left for WEST,
     * NORTH, SOUTH, NORTHWEST and SOUTHWEST; the width shrinks for EAST, NORTHEAST and SOUTHEAST.
     * The height is then re-derived as in limitLeft.
     */
    protected boolean limitRight()
    {
       int right = (dragRedRect.x + dragRedRect.width) - maxThumbnailCanvasX();
       if(right > 0)
       {
                                     if(redRectBorder == WEST)  { moveX(-right);conformHeightTo(NORTH);}
        else if(redRectBorder == EAST)  { shrinkW(right);conformHeightTo(NORTH);}
        else if(redRectBorder == SOUTHWEST)  { moveX(-right);conformHeightTo(SOUTH);}
        else if(redRectBorder == SOUTHEAST)  { shrinkW(right);conformHeightTo(SOUTH);}
        else if(redRectBorder == NORTHEAST)  { shrinkW(right);conformHeightTo(NORTH);}
        else if(redRectBorder == NORTHWEST)  { moveX(-right);conformHeightTo(NORTH);}
        else if(redRectBorder == NORTH)  { moveX(-right);conformHeightTo(NORTH);}
        else if(redRectBorder == SOUTH)  { moveX(-right);conformHeightTo(SOUTH);}
        return true;
        }
        return false;
    }

    protected void pullInX(int amount)//Moves the left edge right by given amount, keeping the right edge.
    {
        dragRedRect.x += amount;
        dragRedRect.width -= amount;
    }
    protected void pullInY(int amount)//Moves the top edge down by given amount, keeping the bottom edge.
    {
        dragRedRect.y += amount;
        dragRedRect.height -= amount;
    }
    protected void moveX(int amount) {dragRedRect.x += amount;}
    protected void moveY(int amount) {dragRedRect.y += amount;}
    protected void shrinkW(int amount) {dragRedRect.width -= amount;} // Shrink width by a certain amount.
    protected void shrinkH(int amount) {dragRedRect.height -= amount;} // Shrink height by a certain amount.

    /**
     * WEST keeps the left edge. Otherwise the right edge is kept: if the width drops from 80 to
     * 72, x moves right by 8.
     */
    protected void conformWidthTo(int whichSide) // Whichside = either west or east
    {
        if(whichSide == WEST) dragRedRect.width = widthForHeight(dragRedRect.height);
        else // RIGHT
        {
            int newWidth = widthForHeight(dragRedRect.height);
            dragRedRect.x += dragRedRect.width - newWidth;
            dragRedRect.width = newWidth;
        }
    }
    /**
     * NORTH keeps the top edge. Otherwise the bottom is kept by moving y by the change in height.
     */
    protected void conformHeightTo(int whichSide) // Whichside = either top or bottom
    {
        if(whichSide == NORTH) dragRedRect.height = heightForWidth(dragRedRect.width);
        else // bottom
        {
            int newHeight = heightForWidth(dragRedRect.width);
            dragRedRect.y += dragRedRect.height - newHeight;
            dragRedRect.height = newHeight;
        }
    }
    /**
 *   NORTHWEST  NORTH   NORTHEAST
 *
 *   WEST       INSIDE    EAST
 *
 *   SOUTHWEST  SOUTH   SOUTHEAST
 */

    public int redRectangleBorder(MouseEvent evt)
    {
        return getBorderFor(evt.getSource(), evt.getX(), evt.getY());
    }

    /**
     * Compares a point converted to panel coordinates with redRect. The bands reach 5 pixels in
     * from the left and top and 4 pixels in from the right and bottom, plus one pixel past the
     * right and bottom lines. Example with redRect (40,56,70,53): (42,80) is WEST (8) and (42,58)
     * is WEST|NORTH = 9, NORTHWEST. The INSIDE test is strict, so x = 45 still counts as WEST. Any
     * receiver other than the thumbnail canvas gives 0.
     */
    public int getBorderFor(Object receiver, int x, int y)
    {
        if(receiver != thumbnailCanvas) return 0;

        // NOTE: adding 1 to the outer 2 border lines to make them thicker, otherwise hard to click exactly where they are.
        int outerLeft = redRect.x;
        int innerLeft = redRect.x + 5;
        int innerRight = redRect.x + redRect.width - 4;
        int outerRight = redRect.x + redRect.width + 1;

        int outerTop = redRect.y;
        int innerTop = redRect.y + 5;
        int innerBottom = redRect.y + redRect.height - 4;
        int outerBottom = redRect.y + redRect.height + 1;

        Point p = convertXY(receiver,x,y);

        // INSIDE - check first because it's the most common
        if(p.x > innerLeft && p.x < innerRight &&
           p.y > innerTop && p.y < innerBottom)
        {
            return INSIDE;
        }
        // OUTSIDE: outside the outer frame
        else if( !(    p.x >= outerLeft && p.x <= outerRight &&
                       p.y >= outerTop && p.y <= outerBottom    ))
        {
            return OUTSIDE;
        }
        else
         return
          (  (  p.x >= outerLeft && p.x <= innerLeft  ? WEST : 0  ) |
             (  p.x >= innerRight && p.x <= outerRight ? EAST : 0 ) |
             (  p.y >= outerTop &&  p.y <= innerTop   ?  NORTH : 0 ) |
             (  p.y >= innerBottom &&  p.y <= outerBottom   ? SOUTH : 0 ) );
    }

    /**
     * Caps the canvas width at half the main canvas width, derives the height at the aspect ratio,
     * and if that height is over half the main height, caps it and re-derives the width. The
     * requested outerHeight is replaced by the computed one. Example with an 800x600 canvas and
     * outer width 500: 490 is capped to 400, height 300, outer 410x351. The position is clamped
     * after the resize, so the limits use the new size.
     */
    protected void setThumbnailRectangle(int x, int y, int outerWidth, int outerHeight)
    {
        try{
            int width = thumbnailCanvasWidth(outerWidth);
            if(width > maxThumbnailCanvasW())
            {
                width = maxThumbnailCanvasW();
                outerWidth = width + BORDERS_X;
            }

            int height =  heightForWidth (width);
            if(height  > maxThumbnailCanvasH())
            {
                height = maxThumbnailCanvasH();
                width = widthForHeight(height);
                outerWidth = width + BORDERS_X;
            }
            outerHeight = BORDER_SIZE + height + BORDER_SIZE + DRAG_PANEL_H + SLIDER_H;
            dragPanel.setSize(width, DRAG_PANEL_H);
            thumbnailCanvas.setSize(width,height);

            slider.setSize(width, SLIDER_H);
            slider.setLocation(BORDER_SIZE, BORDER_SIZE + DRAG_PANEL_H + height);

            if (x <  minRepositionX()) x = minRepositionX();
            if (y <  minRepositionY()) y = minRepositionY();
            if (x > maxRepositionX())
                x = maxRepositionX();
            if (y > maxRepositionY())
                y = maxRepositionY();

            setBounds(x, y, outerWidth, outerHeight);

        }catch (Exception e) {}
    }

    /**
     * Moves the panel back inside the reposition limits at its current size without resizing it.
     */
    public void limitWithinWindow()
    {
        int xx = getBounds().x;
        int yy = getBounds().y;
         if(xx < minRepositionX()) xx = minRepositionX();
         if(yy < minRepositionY()) yy = minRepositionY();
         if(xx > maxRepositionX()) xx = maxRepositionX();
         if(yy > maxRepositionY()) yy = maxRepositionY();

        setLocation(xx,yy);
    }
    /**
     * The docking zone is the top-right corner, one docking icon wide and tall: with a maximum x
     * of 656 and a 20-pixel icon, x must be above 636. A docked panel released in the zone is
     * re-placed by the viewer, and outside it becomes floating. A floating panel in the zone
     * (bounds inclusive) becomes docked. A showing auto-hide panel stays in that state in the zone
     * and becomes floating outside it.
     */
    public void checkDockingStatusAfterRelease()
    {
            int limX = maxRepositionX() - viewer.dockingIcon.getWidth();
            int limY = minRepositionY()
              + viewer.dockingIcon.getHeight();

       // Docking area is the top right corner, sized by the docking icon
            if(docker.isDocked())
            {
                if(getX() > limX && getY() < limY )
                    viewer.positionThumbnailDocked();

                else
                   docker.setFloating();
            }
            else if (docker.isFloating() && (getX() >=  limX && getY() <= limY))
            {
              docker.setDocked();

            }
            else if (docker.isAutoHideShow())
            {
               if(getX() > limX && getY() < limY )
                    docker.setAutoHideShow();

                else

                    docker.setFloating();
            }
    }


    //#############################################
    // called only within this class or subclass for the mouseDraggedListenr
    protected Rectangle calcNewThumbnailBounds(Point p)
    {
        int diffX = 0;
        int diffY = 0;

        if ((thumbnailResizeBorder & EAST) > 0)
        {
            diffX = p.x - startX;
        }
        else if ((thumbnailResizeBorder & WEST) > 0)
        {
          diffX = startX - p.x;  // Give POSITIVE difference when dragging left,
        }

        if ((thumbnailResizeBorder & NORTH) > 0)
        {
            diffY = startY - p.y;// Give POSITIVE difference when dragging up,
        }
        else if ((thumbnailResizeBorder & SOUTH) > 0)
        {
          diffY = p.y - startY; /// Give POSITIVE difference when dragging down,
        }


        // If there's no change, don't do anything
        if(diffX == 0 && diffY == 0)
        {
            // With no movement the current size is returned at the press location, so the preview
            // matches the panel.
            if(startLocation == null)  startLocation = getLocation();
            return new Rectangle(startLocation.x, startLocation.y, thumbnailOuterWidth(), thumbnailOuterHeight());
        }

        // Adjust Height and width of container
        // according to thumbnailCanvasWidth()

        int width = thumbnailCanvas.getWidth();
        int height = thumbnailCanvas.getHeight();
        double ratio = (double) viewer.viewCanvasWidth() / viewer.viewCanvasHeight();
        if(diffX != 0) // Side resize
        {
                width += diffX;
                if(width > maxThumbnailCanvasW()) width = maxThumbnailCanvasW();
                if(width < MIN_THUMBNAIL_CANVAS_SIZE ) width = MIN_THUMBNAIL_CANVAS_SIZE;
                // The height is truncated here, not rounded, and the ratio comes from the viewer
                // sizes rather than VCWH_RATIO.
                height = (int)(width / ratio);

        }
        else if(thumbnailResizeBorder == NORTH || thumbnailResizeBorder == SOUTH)
        {
                height += diffY;
                if(height > maxThumbnailCanvasH()) height = maxThumbnailCanvasH();
                if(height < MIN_THUMBNAIL_CANVAS_SIZE) height = MIN_THUMBNAIL_CANVAS_SIZE;
                width =  (int)(height * ratio);

        }

                /**                 Add padding, i.e., BORDERS_X/Y
                 */
               int outerW = thumbnailOuterWidth(width);
               int outerH = thumbnailOuterHeight(height);



        Point pt = getNewThumbnailLoc(diffX,diffY, maxRepositionX(outerW), maxRepositionY(outerH));

        return new Rectangle(pt.x, pt.y, outerW, outerH);

    }
    /**
     * Only a west or north border moves the origin, by the growth delta. minX and minY allow at
     * most the room left before the canvas reaches its maximum size. Example: start (656,5), WEST
     * drag with diffX 40 gives orgX 616; minX = 656-(400-140) = 396; maxX for outer width 190 is
     * 5+800+1-190 = 616, so x = 616.
     */
    protected Point getNewThumbnailLoc(int diffX, int diffY, int maxX, int maxY)
    {
            if(startLocation == null)  startLocation = getLocation();

            int orgX = startLocation.x;
            int orgY = startLocation.y;

            int minX = startLocation.x - (maxThumbnailCanvasW() - thumbnailCanvas.getWidth());
            int minY = startLocation.y - (maxThumbnailCanvasH() - thumbnailCanvas.getHeight());
            if(minX < minRepositionX()) minX = minRepositionX()   ;
            if(minY < minRepositionY()) minY = minRepositionY()   ;


            // Only the west or north side moves the origin, both at a northwest corner; growing
            // east or south keeps the top-left corner.
            if((thumbnailResizeBorder & WEST) > 0)
            {
               orgX -= diffX; // growing to the left moves the left edge left
            }
            if((thumbnailResizeBorder & NORTH) > 0)
            {
               orgY -= diffY; // growing upwards moves the top edge up
            }

                if(orgX < minX)
                    orgX = minX;
                if (orgY < minY)
                    orgY = minY;
                if(orgX > maxX)
                    orgX = maxX;
                if (orgY > maxY)
                    orgY = maxY;



            return new Point(orgX, orgY);
        }

    /**
     * Determines over what border or corner the user pressed,
     * or if anywhere inside the thumbnail.
     * @param e the mouse event
     */
    public int acrossBorder(MouseEvent e)
    {
        int w = getWidth();
        int h = getHeight();
        /** Points relative to container rather than canvas */
        Point point = convertXY(e);

        // NOT CLICKABLE ITEMS
        if(e.getSource() == slider) return 0;
        else if(e.getSource() == viewCanvas) return 0;
        else if(e.getSource() == dragPanel) return 0;

        return
          (  (  point.x >= 0 && point.x <= MAX_RESIZE_IN ? WEST : 0  ) |
             (  point.x >= (w - MAX_RESIZE_IN) && point.x <= w ? EAST : 0 ) |
             (  point.y >= 0 &&  point.y <= MAX_RESIZE_IN   ?  NORTH : 0 ) |
             (  point.y >= (h - MAX_RESIZE_IN) &&  point.y <= h   ? SOUTH : 0 ) );
    }
    /**
     * The aspect ratio is taken from the main canvas size on first use and reused while it is
     * positive; nothing in this class resets it. Example: 800x600 gives 1.3333, so height 60 maps
     * to width 80 and width 80 maps back to height 60, both rounded.
     */
    int widthForHeight(int h)
    {
        if(VCWH_RATIO <= 0) VCWH_RATIO = (float) viewCanvas.getWidth() / viewCanvas.getHeight();
        return (int) ( h * VCWH_RATIO + 0.5f);
    }
    int heightForWidth(int w)
    {
        if(VCWH_RATIO <= 0) VCWH_RATIO = (float) viewCanvas.getWidth() / viewCanvas.getHeight();
        return (int) ( w / VCWH_RATIO + 0.5f);
    }
    /**
 * Returns container-based coordinate from a MouseEvent
 *
 */
    protected Point convertXY(MouseEvent evt) { return convertXY(evt.getSource(), evt.getX(), evt.getY()); }

    /**
     * Maps a point from any listened-to component into this panel's coordinates. Title bar and
     * slider points get the child's offset added; thumbnail canvas points get the canvas offset
     * (5,30). Main canvas points get the border added and the panel location subtracted: with the
     * panel at (656,5), (700,40) becomes (49,40). Other sources pass through unchanged.
     */
    protected Point convertXY(Object source, int x, int y) {

        if(source == dragPanel)
            return new Point(x + dragPanel.getX(), y + dragPanel.getY());
        else if(source == slider)
            return new Point(x + slider.getX(), y + slider.getY());

        else if(source == viewCanvas) // NOTE: CONTAINER
        {
            return new Point(x + BORDER_SIZE - getX(), y + BORDER_SIZE - getY());
        }
        else if(source == thumbnailCanvas)
        {
            return convertTvcLocToThLoc(new Point(x, y));
        }
        else return new Point(x, y);
    }

    protected Point convertTvcLocToThLoc(Point p){
        return new Point( p.x + thumbnailCanvas.getX(), p.y + thumbnailCanvas.getY());
    }
    

    /**
     * Scales the thumbnail canvas by the ratio of the main canvas's new size to its old one.
     * Multiplying first keeps the precision. Example: from 800x600 to 1000x750, a 140x105 canvas
     * becomes 175x131 (131.25 truncated). A zero oldWidth or oldHeight throws ArithmeticException
     * from the integer division.
     */
    public void updateSize(int oldWidth, int oldHeight) {
        int newTcw = (thumbnailCanvas.getWidth() * viewCanvas.getWidth()) / oldWidth;  
        int newTch = (thumbnailCanvas.getHeight() * viewCanvas.getHeight()) / oldHeight;  
        
        
        thumbnailCanvas.setSize(newTcw, newTch); // scales to desired width
        dragPanel.setSize(newTcw, dragPanel.getHeight());
        slider.setLocation(slider.getX(), BORDER_SIZE + dragPanel.getHeight() + newTch);
        slider.setSize(newTcw, SLIDER_H);
        dragPanel.validate();

        ensureVisible();
    }

    /**
     * Clamps a negative x or y to 0 and then pulls the panel left or up so its new outer size ends
     * inside the viewer. A panel larger than the viewer ends up at a negative position.
     */
    private void ensureVisible() {
       int xx = getBounds().x < 0 ? 0 : getBounds().x;
       int yy = getBounds().y< 0 ? 0 : getBounds().y;
       int w = thumbnailOuterWidth();
       int h = thumbnailOuterHeight();

       if (xx + w > viewer.getBounds().width) {
           xx = viewer.getBounds().width-w;
       }
       if (yy + h > viewer.getBounds().height) {
           yy = viewer.getBounds().height-h;
       }
       setBounds(xx, yy, w, h);
    }

    /**
     * After each tree build of the thumbnail, binds the string "true" as isThumbnail, and the
     * viewer's applet when there is one, in the thumbnail's ECMAScript interpreter. Scripts in the
     * cloned document can then read these names. After each update, any translation on the
     * thumbnail is reset to zero.
     */
    private void addThumbnailCanvasListeners() {
        thumbnailCanvas.addGVTTreeBuilderListener(new GVTTreeBuilderAdapter() {
            public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
                String isThumbnail = "true";
                
                BridgeContext tbc = thumbnailCanvas.getBridgeContext();
                if (tbc != null) {
                    Interpreter ip  = tbc.getInterpreter("text/ecmascript");
                    if (ip != null) {
                        // Batik rejects a null object, so with no applet only isThumbnail is bound.
                        if (viewer.applet != null)
                            ip.bindObject("applet", viewer.applet); 
                        ip.bindObject("isThumbnail", isThumbnail); 
                    }
                }
                
                super.gvtBuildCompleted(e);
            }
        });

        thumbnailCanvas.addUpdateManagerListener(new UpdateManagerAdapter() {
                public void updateCompleted(UpdateManagerEvent ev) {
                    // Check for rendering transform
                    if (thumbnailCanvas.getRenderingTransform().getTranslateX() != 0  ||
                        thumbnailCanvas.getRenderingTransform().getTranslateY() != 0)  {
                        thumbnailCanvas.resetRenderingTransform();
                    }
                    super.updateCompleted(ev);
                }
            });
    }
    /**
     * Title bar that moves the whole thumbnail. Its isDragging flag is read by the outer handlers,
     * which skip their own work while a move is in progress.
     */
    public static class DragPanel extends JPanel implements MouseMotionListener, MouseListener
    {
        boolean isDragging = false;
        int startX = 0;
        int startY = 0;
        JSVGViewer viewer = null;
        JSVGThumbnail th = null;
        public JLabel title = null;
        public DragPanel(JSVGViewer jsvgview, JSVGThumbnail thumbnail)
        {
            viewer = jsvgview;
            th = thumbnail;
            setLayout(new FlowLayout());
            setSize(th.thumbnailOuterWidth() - BORDERS_X , DRAG_PANEL_H);

            setBackground(Color.blue);

            title = new JLabel("Pan & Zoom");
            title.setForeground(Color.white);
            add(title);
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        /**
         * Event coordinates are relative to this bar, which moves with the thumbnail, so
         * evt.getX() - startX is the movement since the last event. Example: pressed at (20,10),
         * the next event at (30,12) moves the panel by (10,2), clamped to the reposition limits.
         */
        protected void reposition(MouseEvent evt)
        {
            if(isDragging)
            {
                int repX = th.getX() + evt.getX() - startX;
                int repY = th.getY() + evt.getY() - startY;
                if(repX < th.minRepositionX())  repX = th.minRepositionX();
                if(repX > th.maxRepositionX())  repX = th.maxRepositionX();
                if(repY < th.minRepositionY())  repY = th.minRepositionY();
                if(repY > th.maxRepositionY())  repY = th.maxRepositionY();

                // Reposition thumbnail
                th.setLocation( repX, repY);
            }
        }
        /**
         * Estimates viewer coordinates by adding the thumbnail's location to the event point.
         */
        protected boolean isOffViewer(MouseEvent evt)
        {
            int evtx = evt.getX() + th.getX();
            int viewerWidth = viewer.getWidth();
            if(evtx < 0 || evtx > viewerWidth) return true;
            int evty = evt.getY() + th.getY();
            int viewerHeight = viewer.getHeight();
            if(evty < 0 || evty > viewerHeight ) return true;
            return false;
        }

        /**
         * Sets the thumbnail's secondary cursor to code 0, the same value the outer class uses
         * when no border is hit.
         */
        public void mouseMoved(MouseEvent evt) {
            viewer.cursorManager.setSecondaryCursor(th, 0);
        }
        public void mouseDragged(MouseEvent evt)
        {
            if(evt.getModifiers() != MouseEvent.BUTTON1_MASK) return; // Left click only
            reposition(evt);
        }
        /**
         * The final position is applied before the docking check and state save, so both see where
         * the panel ended.
         */
        public void mouseReleased(MouseEvent evt)
        {
            if(evt.getModifiers() != MouseEvent.BUTTON1_MASK) return; // Left click only
            reposition(evt);
            isDragging = false;
            th.checkDockingStatusAfterRelease();
            viewer.saveThumbnailState();
        }
        /**
         * A fast drag can leave the bar between motion events; repositioning on exit keeps the
         * panel following.
         */
        public void mouseExited(MouseEvent evt)
        {
            reposition(evt);
        }
        public void mouseEntered(MouseEvent evt) {}
        /**
         * A press in the panel's 5-pixel border band is left to the outer class, which starts a
         * resize. A drag starts only when the press lies within the viewer.
         */
        public void mousePressed(MouseEvent evt) {
            if(evt.getModifiers() != MouseEvent.BUTTON1_MASK) return; // Left click only
            if (th.acrossBorder(evt) > 0)
                return;

            int modifiers = evt.getModifiers();
            if(!isOffViewer(evt) && modifiers == MouseEvent.BUTTON1_MASK)
            {
                    isDragging = true;
                    startX = evt.getX();
                    startY = evt.getY();
            }

        }
        /**
         * A click with no drag clears the flag so the outer handlers resume.
         */
        public void mouseClicked(MouseEvent evt) { isDragging = false; }
        }

}
