/*
 * Static helpers that move, scale and center the view of a JSVGViewCanvas by editing the affine
 * transforms of its viewCanvas. The transform helpers accept either the view itself or a second
 * canvas, detected by canvas != canvas.viewCanvas, and first rescale that canvas's coordinates to
 * the view's pixel size through translateLocation or translateDimensions. Where a helper takes
 * isPainting, true sets only the painting transform, a preview built fresh for each call, while
 * false preconcatenates onto or replaces the rendering transform, committing the change. The drag
 * and pan interactors call the painting form while the mouse moves and the rendering form on
 * release.
 */
package org.apache.batik.swing.gvt;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.apache.batik.swing.JSVGViewCanvas;

public class AffineUtils {
	/**
	 * Scales a width to keep the aspect ratio, truncating toward zero, e.g. 60*30/40 = 45; a zero
	 * HEIGHT returns 0 instead of dividing.
	 */
	public static int getWidthForAspect(int HEIGHToriginal, int HEIGHT, int WIDTH) { if (HEIGHT == 0) return 0; else return (HEIGHToriginal*WIDTH)/HEIGHT; }
	/**
	 * The twin of getWidthForAspect: returns 0 rather than dividing by a zero width, e.g. 75*40/30
	 * = 100.
	 */
	public static int getHeightForAspect(int WIDTHoriginal, int HEIGHT, int WIDTH) { if (WIDTH == 0) return 0; else return (WIDTHoriginal*HEIGHT)/WIDTH; }
	
	public static Dimension adjustDimensions(Dimension minRect, Dimension lockedRect, boolean lockedFirst) { return null; 
	}

	public static Dimension adjustDimensions(Dimension viewCanvasSize, Dimension thumbnailSize) {
		return adjustDimensions(viewCanvasSize, thumbnailSize, true);
	}

	/**
	 * Converts a distance on a second canvas into view pixels in proportion to the two widths and
	 * heights, e.g. dx 10 on a 100-pixel-wide canvas over a 400-pixel-wide view gives 40. The
	 * source must have nonzero width and height, or the integer division throws; the view itself
	 * passes values through unchanged.
	 */
	public static Dimension translateDimensions(JSVGViewCanvas from, int dx, int dy) {
		if (from == from.viewCanvas) {
			return new Dimension(dx, dy);
		} else {
			return new Dimension( (dx*from.viewCanvas.getWidth())/from.getWidth(),
				(dy*from.viewCanvas.getHeight())/from.getHeight());
		}
	}

	/**
	 * Same proportional mapping as translateDimensions, applied to a location rather than a
	 * distance.
	 */
	public static Point translateLocation(JSVGViewCanvas from, int xc, int yc) {
		if (from == from.viewCanvas) {
			return new Point(xc, yc);
		} else {
			return new Point( (xc*from.viewCanvas.getWidth())/from.getWidth(),
				(yc*from.viewCanvas.getHeight())/from.getHeight());
		}
	}

	public static void pan(JSVGViewCanvas canvas, int dx, int dy, boolean isPainting) {
		Dimension d = translateDimensions(canvas, dx, dy);
		// Painting: the preview is the bare offset from the drag start, set anew on each call, so
		// repeated drag events do not add up.
		if (isPainting) {
			AffineTransform at = AffineTransform.getTranslateInstance(d.width, d.height);
			canvas.viewCanvas.setPaintingTransform(at);
		} else {
			// Rendering: the offset is preconcatenated, that is applied in screen space after the
			// existing transform, so a committed pan adds to earlier ones.
			AffineTransform at = canvas.viewCanvas.getRenderingTransform();
			at.preConcatenate(AffineTransform.getTranslateInstance(d.width,d.height));
			canvas.viewCanvas.setRenderingTransform(at);
		}
	}

	 /**
	  * Accepts any JGVTComponent and swaps a JSVGViewCanvas for its viewCanvas. Setting the
	  * rendering transform to its own current value keeps the committed position as it was, so a
	  * release with the wrong modifiers does not keep what was dragged.
	  */
	 public static void AbortTranslation(JGVTComponent canvas) {
		 JGVTComponent c = canvas;
		if (canvas instanceof JSVGViewCanvas) {
			c = ((JSVGViewCanvas)canvas).viewCanvas;
		 }
		 c.setRenderingTransform(c.getRenderingTransform());
		}


	public static void zoom(JSVGViewCanvas canvas, float scale) {
		zoom(canvas, scale, false);
	}

	// zooms in the middle of the current view
	public static void zoom(JSVGViewCanvas canvas, float scale, boolean isPainting) {
		// Translating the view center to the origin, scaling, then translating back keeps the
		// center fixed: in an 800x600 view with scale 2, the point (500,300) goes to (100,0), then
		// (200,0), then (600,300), while (400,300) stays put.
		if (!isPainting) {
			int xm = canvas.viewCanvas.getWidth()/2;
			int ym = canvas.viewCanvas.getHeight()/2;
			AffineTransform at = canvas.viewCanvas.getRenderingTransform();
			at.preConcatenate(AffineTransform.getTranslateInstance(-xm,-ym));
			at.preConcatenate(AffineTransform.getScaleInstance(scale, scale));
			at.preConcatenate(AffineTransform.getTranslateInstance(xm,ym));
			canvas.viewCanvas.setRenderingTransform(at);
		} else {
			int xm = canvas.viewCanvas.getWidth()/2;
			int ym = canvas.viewCanvas.getHeight()/2;
			// The preview starts from identity, so it holds only this drag's zoom relative to the
			// last rendered image.
			AffineTransform at = AffineTransform.getTranslateInstance(-xm,-ym);
			at.preConcatenate(AffineTransform.getScaleInstance(scale, scale));
			at.preConcatenate(AffineTransform.getTranslateInstance(xm,ym));
			canvas.viewCanvas.setPaintingTransform(at);
		}
	}


	// rather than taking a zoom scalar, we actually want a zoom absolute
	public static void zoomAbsolute(JSVGViewCanvas canvas, float scale, boolean isPainting) {
		if (!isPainting) {
			int xm = canvas.viewCanvas.getWidth()/2;
			int ym = canvas.viewCanvas.getHeight()/2;
			AffineTransform at = canvas.viewCanvas.getRenderingTransform();
			double thisScaleX = at.getScaleX();
			double thisScaleY = at.getScaleY();
			at.preConcatenate(AffineTransform.getTranslateInstance(-xm,-ym));
			// Dividing by the current scale factors makes the result equal the requested absolute
			// scale for an unrotated transform, e.g. a current scale of 2 and a request of 3 give
			// a factor of 1.5, and 2 * 1.5 = 3.
			at.preConcatenate(AffineTransform.getScaleInstance(scale/thisScaleX, scale/thisScaleY));
			at.preConcatenate(AffineTransform.getTranslateInstance(xm,ym));
			canvas.viewCanvas.setRenderingTransform(at);
		} else {
			int xm = canvas.viewCanvas.getWidth()/2;
			int ym = canvas.viewCanvas.getHeight()/2;
			// Read only for its scale factors; the preview itself is rebuilt from identity below.
			AffineTransform at = canvas.viewCanvas.getRenderingTransform();
			double thisScaleX = at.getScaleX();
			double thisScaleY = at.getScaleY();
			at = AffineTransform.getTranslateInstance(-xm,-ym);
			at.preConcatenate(AffineTransform.getScaleInstance(scale/thisScaleX, scale/thisScaleY));
			at.preConcatenate(AffineTransform.getTranslateInstance(xm,ym));
			canvas.viewCanvas.setPaintingTransform(at);
		}
	}

	// rather than relying on the center, zooms to a specified center
	public static void zoomXY(JSVGViewCanvas canvas, float scale, int x, int y, boolean isPainting) {
		// On the view, (x,y) in view pixels is the fixed point of the zoom; a point from another
		// canvas is instead mapped and brought to the center by centerAndZoom.
		if (canvas == canvas.viewCanvas) {
			if (!isPainting) {
				AffineTransform at = canvas.viewCanvas.getRenderingTransform();
				at.preConcatenate(AffineTransform.getTranslateInstance(-x,-y));
				at.preConcatenate(AffineTransform.getScaleInstance(scale, scale));
				at.preConcatenate(AffineTransform.getTranslateInstance(x,y));
				canvas.viewCanvas.setRenderingTransform(at);
			} else {
				AffineTransform at = AffineTransform.getTranslateInstance(-x,-y);
				at.preConcatenate(AffineTransform.getScaleInstance(scale, scale));
				at.preConcatenate(AffineTransform.getTranslateInstance(x,y));
				canvas.viewCanvas.setPaintingTransform(at);
			}
		} else {
			centerAndZoom(canvas, scale, x, y, isPainting);
		}
	}
	
 	 // centers the JSVGViewCanvas on the given point - x, y
	 public static void center(JSVGViewCanvas canvas, int x, int y) {
		 // Moves the mapped point to the middle of the view. On the view itself the shift is
		 // center minus point, e.g. (100,50) in an 800x600 view shifts the image by (300,250); for
		 // another canvas the view is rebuilt from its initial transform keeping only the current
		 // scale factors, so earlier pans are not carried over.
		 Point thePoint = translateLocation(canvas, x, y);		
		 if (canvas != canvas.viewCanvas) {
			 AffineTransform at = canvas.viewCanvas.getRenderingTransform();
			 AffineTransform initTransform = canvas.viewCanvas.getInitialTransform();
			 initTransform.preConcatenate(AffineTransform.getTranslateInstance(-thePoint.x, -thePoint.y));
			 initTransform.preConcatenate(AffineTransform.getScaleInstance(at.getScaleX(), at.getScaleY()));
			 initTransform.preConcatenate(AffineTransform.getTranslateInstance(canvas.viewCanvas.getWidth()/2, canvas.viewCanvas.getHeight()/2));
			 canvas.viewCanvas.setRenderingTransform(initTransform);
		 } else {
			AffineTransform initTransform = canvas.getRenderingTransform();
			initTransform.preConcatenate(AffineTransform.getTranslateInstance(-thePoint.x, -thePoint.y));
			initTransform.preConcatenate(AffineTransform.getTranslateInstance(canvas.getWidth()/2, canvas.getHeight()/2));
			canvas.setRenderingTransform(initTransform);
		}
	 }

	 /**
	  * Like center, but also multiplies the scale by the factor, e.g. a current scale of 1.5 and a
	  * factor of 2 give 3 for another canvas; on the view itself the factor is applied to the
	  * existing transform, or to identity when painting.
	  */
	 public static void centerAndZoom(JSVGViewCanvas canvas, float scale, int x, int y, boolean isPainting) {
		 Point thePoint = translateLocation(canvas, x, y);		
		 try {
		 if (canvas != canvas.viewCanvas) {
			 if (isPainting) {
				 double currentxscale = canvas.viewCanvas.getRenderingTransform().getScaleX() * scale;
				 double currentyscale = canvas.viewCanvas.getRenderingTransform().getScaleY() * scale;				 
				 // Starts from the inverse of the rendering transform; if that transform is
				 // singular, createInverse throws and the empty catch below leaves both transforms
				 // unchanged.
				 AffineTransform initTransform = canvas.viewCanvas.getRenderingTransform().createInverse();
				 initTransform.preConcatenate(AffineTransform.getTranslateInstance(-thePoint.x, -thePoint.y));
				 initTransform.preConcatenate(AffineTransform.getScaleInstance(currentxscale, currentyscale));
				 initTransform.preConcatenate(AffineTransform.getTranslateInstance(canvas.viewCanvas.getWidth()/2, canvas.viewCanvas.getHeight()/2));
				 canvas.viewCanvas.setPaintingTransform(initTransform);					 
			 } else {
				 double currentxscale = canvas.viewCanvas.getRenderingTransform().getScaleX() * scale;
				 double currentyscale = canvas.viewCanvas.getRenderingTransform().getScaleY() * scale;
				 AffineTransform initTransform = canvas.viewCanvas.getInitialTransform();
				 initTransform.preConcatenate(AffineTransform.getTranslateInstance(-thePoint.x, -thePoint.y));
				 initTransform.preConcatenate(AffineTransform.getScaleInstance(currentxscale, currentyscale));
				 initTransform.preConcatenate(AffineTransform.getTranslateInstance(canvas.viewCanvas.getWidth()/2, canvas.viewCanvas.getHeight()/2));
				 canvas.viewCanvas.setRenderingTransform(initTransform);
			 }
		 } else {
			if (isPainting) {
				AffineTransform initTransform = AffineTransform.getTranslateInstance(-thePoint.x, -thePoint.y);
				initTransform.preConcatenate(AffineTransform.getScaleInstance(scale, scale));
				initTransform.preConcatenate(AffineTransform.getTranslateInstance(canvas.getWidth()/2, canvas.getHeight()/2));
				canvas.setPaintingTransform(initTransform);					 
			} else {
				AffineTransform initTransform = canvas.getRenderingTransform();
				initTransform.preConcatenate(AffineTransform.getTranslateInstance(-thePoint.x, -thePoint.y));
				initTransform.preConcatenate(AffineTransform.getScaleInstance(scale, scale));
				initTransform.preConcatenate(AffineTransform.getTranslateInstance(canvas.getWidth()/2, canvas.getHeight()/2));
				canvas.setRenderingTransform(initTransform);
			}
		}
		} catch (Exception e) {
		}
	 }

	// zooms to the given rectangle on the current JSVGViewCanvas
	// WARNING: this does take into account the width and height of the view
	// so exact fidelity with the given rectangle may not occur
	 // find the appropriate bounds & center
	public static void rectangleZoom(JSVGViewCanvas canvas, Rectangle r) {
		// The scale fits the rectangle's width to the receiving canvas's width, e.g. 800 / 200 =
		// 4, and is used on both axes. The rectangle's top-left corner, not its center, is moved
		// to the origin before scaling, so it lands at the top-left of the view.
		if (canvas != canvas.viewCanvas) {
			  // For another canvas the corner is mapped into view pixels, but wScale still uses
			  // that canvas's own width, and the result is built on the initial transform rather
			  // than the current one.
			  Point centerPoint = translateLocation(canvas, r.x, r.y);		
			 double wScale = (double) canvas.getWidth() /  r.width;
			 AffineTransform at = canvas.viewCanvas.getInitialTransform();
			 at.preConcatenate(AffineTransform.getTranslateInstance(-centerPoint.x, -centerPoint.y));
			 at.preConcatenate(AffineTransform.getScaleInstance(wScale, wScale));	
			 canvas.viewCanvas.setRenderingTransform(at);
		} else {
			/*
			 *  width scale is determined by comparing our reference dimension to
			 * be the dimension of the canvas.  We use the width as we do not want a
			 *  'squeezed rectangle'
			 */
			 double wScale = (double) canvas.getWidth() /  r.width;
			 AffineTransform at = canvas.viewCanvas.getRenderingTransform();
			 at.preConcatenate(AffineTransform.getTranslateInstance(-r.x, -r.y));
			 at.preConcatenate(AffineTransform.getScaleInstance(wScale, wScale));	
			 canvas.viewCanvas.setRenderingTransform(at);
		}
	}


}
