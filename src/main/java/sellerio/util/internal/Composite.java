/*
 * Wraps Java 2D compositing, off-screen buffering, clipped shape drawing and gradient paint so
 * callers can pass any Graphics. Special back ends get different handling: IWMFGraphics,
 * PdfGraphics2D, IQbGraphics, IFlashGraphics, and SVG graphics when SVG support is present either
 * skip the step, get a delegated call, or bypass the buffer. One static originalComposite is
 * shared by all callers. A set call records it from a Graphics2D while it is still null, and
 * setOriginalComposite restores it afterwards.
 */
package sellerio.util.internal;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.IQbGraphics;
import com.lowagie.text.pdf.PdfGraphics2D;

public class Composite {
	/**
	 * Stays null until a set call sees a Graphics2D, then keeps that first composite for the life
	 * of the class.
	 */
	private static java.awt.Composite originalComposite = null;

	/**
	 * Here alpha is transparency, so 0.25 gives an opacity of 0.75. WMF and PDF graphics are left
	 * unchanged.
	 */
	public static void setCompositeSrcOver(Graphics g, float alpha) {
		if (g instanceof IWMFGraphics)
			return;
		if (g instanceof PdfGraphics2D)
			return;

		if (g instanceof IQbGraphics) {
			((IQbGraphics) g).setCompositeSrcOver(alpha);
			return;
		}

		if (originalComposite == null && g instanceof Graphics2D) {
			originalComposite = ((Graphics2D) g).getComposite();
		}
		if (g instanceof IFlashGraphics) {
			((IFlashGraphics) g).setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 1.0f - alpha));
		} else {
			((Graphics2D) g).setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 1.0f - alpha));
		}
	}

	/**
	 * Unlike setCompositeSrcOver, this passes alpha unchanged as the SRC_IN opacity.
	 */
	public static void setCompositeSrcIn(Graphics g, float alpha) {
		if (g instanceof IWMFGraphics)
			return;
		if (g instanceof PdfGraphics2D)
			return;

		if (g instanceof IQbGraphics) {
			((IQbGraphics) g).setCompositeSrcOver(alpha);
			return;
		}

		if (originalComposite == null && g instanceof Graphics2D) {
			originalComposite = ((Graphics2D) g).getComposite();
		}
		if (g instanceof IFlashGraphics) {
			((IFlashGraphics) g).setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_IN, alpha));
		} else {
			((Graphics2D) g).setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_IN, alpha));
		}
	}

	/**
	 * On the Graphics2D path, this does nothing if no set call has recorded a composite yet.
	 */
	public static void setOriginalComposite(Graphics g) {
		if (g instanceof IWMFGraphics)
			return;
		if (g instanceof PdfGraphics2D)
			return;

		if (g instanceof IQbGraphics) {
			((IQbGraphics) g).setOriginalComposite();
			return;
		}

		if (g instanceof IFlashGraphics) {
			if (originalComposite != null)
				((IFlashGraphics) g).setComposite(originalComposite);
		} else {
			if (originalComposite != null)
				((Graphics2D) g).setComposite(originalComposite);
		}
	}

	/**
	 * A null result tells the caller to draw straight onto g. Otherwise the ARGB buffer keeps
	 * untouched pixels transparent when drawImage lays it over g at 0,0.
	 */
	public static Image getBufferedImage(Graphics g, int w, int h) {
		if (checkInstance(g))
			return null;

		if (IOUtil.isSVGIncluded() && SVGEncoder.isSVGGraphics(g))
			return null;
		
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * bufImage must be the BufferedImage from getBufferedImage. For special graphics, g itself is
	 * returned, so drawing still lands on g. Copying the hints keeps the buffer's rendering
	 * settings the same as g's.
	 */
	public static Graphics createGraphics(Graphics g, Image bufImage) {
		if (checkInstance(g))
			return g;
		if (IOUtil.isSVGIncluded() && SVGEncoder.isSVGGraphics(g))
			return g;

		Graphics2D newG = ((BufferedImage) bufImage).createGraphics();
		if (g instanceof Graphics2D)
			newG.setRenderingHints(((Graphics2D) g).getRenderingHints());
		return newG;
	}

	/**
	 * Skips the same cases as the other two buffer methods, where nothing was buffered.
	 */
	public static void drawImage(Graphics g, Image bufImage) {
		if (checkInstance(g))
			return;
		if (IOUtil.isSVGIncluded() && SVGEncoder.isSVGGraphics(g))
			return;
		((Graphics2D) g).drawImage(bufImage, 0, 0, null);
	}

	/**
	 * These four types get no off-screen buffer. The SVG case is checked separately because it
	 * depends on IOUtil.
	 */
	private static boolean checkInstance(Graphics g) {
		if (g instanceof IWMFGraphics)
			return true;
		if (g instanceof IFlashGraphics)
			return true;
		if (g instanceof IQbGraphics)
			return true;
		if (g instanceof PdfGraphics2D)
			return true;
		return false;
	}

	// ------------------- Intersection with Ellipse2D.Double
	private static Area intersect(Shape shape1, Shape shape2) {
		// Area supports exact boolean operations on shapes. area1 is changed in place and then
		// returned.
		Area area1 = new Area(shape1);
		Area area2 = new Area(shape2);

		area1.intersect(area2);

		return area1;
	}

	public static void fillIntersect(Graphics g, Polygon shape1, double x,
			double y, double w) {
		// A circle of diameter w whose bounding box starts at x,y.
		Ellipse2D.Double shape2 = new Ellipse2D.Double(x, y, w, w);
		Area area = intersect(shape1, shape2);
		((Graphics2D) g).fill(area);
	}

	public static void drawIntersect(Graphics g, Polygon shape1, double x,
			double y, double w, int thickness) {
		Ellipse2D.Double shape2 = new Ellipse2D.Double(x, y, w, w);
		Area area = intersect(shape1, shape2);

		// The previous stroke is restored after drawing, so the butt-cap, miter-join outline of
		// the given thickness does not carry into later drawing.
		Stroke orgStroke = ((Graphics2D) g).getStroke();
		BasicStroke basicStroke = new BasicStroke(thickness,
				BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		((Graphics2D) g).setStroke(basicStroke);
		((Graphics2D) g).draw(area);
		((Graphics2D) g).setStroke(orgStroke);
	}

	// ----------------------- Gradient Paint
	public static void setGradientPaint(Graphics g, int x1, int y1,
			Color color1, int x2, int y2, Color color2, boolean cyclic) {
		// The paint stays set on g after return and is not restored here.
		GradientPaint gradientPaint = new GradientPaint(x1, y1, color1, x2, y2,
				color2, cyclic);
		((Graphics2D) g).setPaint(gradientPaint);
	}

}
