/*
 * Paints a slice shape with a two-colour shade and then outlines it in the line colour. Slices of
 * at most 180 degrees, or any slice when the category count is not 1, get a radial gradient
 * centred on the arc's bounds. A single wider slice gets a linear gradient between an ellipse
 * point and an arc endpoint chosen by the quadrant of its middle angle. The previous Paint is
 * restored at the end.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import org.apache.batik.ext.awt.RadialGradientPaint;

public class ArcTopDownShadeStyle extends TopDownShadeChart {
	
	private static final double HALF = 0.5;
	private Arc2D.Double arc;
	private Shape arcShape;
	
	private int cateCount = 1;//根据所有扇区算渐变
	private double totalRadius = 0;//根据所有扇区算渐变
	
	public ArcTopDownShadeStyle(Color startcolor, Arc2D.Double arc, Shape arcShape, boolean avoidOriginDraw){
		this.baseColor = startcolor;
		this.arc = arc;
		this.arcShape = arcShape;
		this.avoidOriginDraw = avoidOriginDraw;
	}

	public ArcTopDownShadeStyle(Color startcolor, Arc2D.Double arc, Shape arcShape, boolean avoidOriginDraw, int count, double radius){
		this.baseColor = startcolor;
		this.arc = arc;
		this.arcShape = arcShape;
		this.avoidOriginDraw = avoidOriginDraw;
		this.cateCount = count;
		this.totalRadius = radius;
	}

	@Override
	public void paintStyle(Graphics g) {

		Graphics2D g2d = (Graphics2D)g;

		
		double xRadius = arc.getWidth()/2.0;
		// Zero totalRadius sizes the gradient to this slice's half width; a non-zero value lets
		// all slices share one radius.
		double radius = totalRadius == 0 ? xRadius : totalRadius; 
		double center_x = arc.getX() + xRadius;
		double center_y = arc.getY() + xRadius;
		
		
		// The roles are swapped: the centre gets getEndColor() and the rim getStartColor().
		Color start = getEndColor();
		Color end = getStartColor();
		
		Paint oldPaint = g2d.getPaint();
		
		// Returns before any painting, including the border, when the radius rounds to zero as a
		// float.
		if ((float)radius <= Float.MIN_VALUE) {
			return;
		}
		
		if (arc.getAngleExtent() <= 180 || cateCount != 1) {
			float[] fractions = new float[2];
			fractions[0] = 0.0f;
			fractions[1] = 1.0f;
			Color[] colors = new Color[2];
			colors[0] = start;
			colors[1] = end;
			
			RadialGradientPaint p = new RadialGradientPaint(
					(float)center_x, (float)center_y, (float)radius, fractions, colors);
			g2d.setPaint(p);
			g2d.fill(arcShape);
			
		} else {
			
			//Linear Paint
			double half = arc.getAngleStart() + arc.getAngleExtent()/2.0;
			Point2D from, to;
			// Example: a middle angle of 100 runs the shade from the top centre of the ellipse to
			// the lower endpoint.
			if (half >= 45 && half < 135) {
				from = getPointWithAngle(90);
				to = getBottomPoint();
			} else if (half >= 135 && half < 225){
				from = getPointWithAngle(180);
				to = getRightMostPoint();
			} else if (half >= 225 && half < 315){
				from = getPointWithAngle(270);
				to = getTopPoint();
			} else {
				from = getPointWithAngle(360);
				to = getLeftMostPoint();
			}
			GradientPaint gPaint = new GradientPaint(from, end, to, start);
			g2d.setPaint(gPaint);
			g2d.fill(arcShape);
		}
		
		// The outline is drawn after the fill so it stays on top of it.
		Color border_color = getLineColor();
		g2d.setPaint(border_color);
		g2d.draw(arcShape);
		g2d.setPaint(oldPaint);
	}

	private Point2D getPointWithAngle(double angle){
		// Negating the angle matches screen coordinates: 270 maps to the bottom centre of the
		// bounding box, 360 to the right centre.
		angle = Math.toRadians(-angle);
		double xishu = HALF;
		double xpert = xishu * Math.cos(angle) + xishu;
		double ypert = xishu * Math.sin(angle) + xishu;
		
		double x = arc.getX() + (xpert * arc.getWidth());
		double y = arc.getY() + (ypert * arc.getHeight());
		
		return new Point2D.Double(x, y);
	}
	

	private Point2D getBottomPoint(){
		Point2D p1 = arc.getStartPoint();
		Point2D p2 = arc.getEndPoint();
		
		return p1.getY() > p2.getY() ? p1 : p2;
	}
	
	private Point2D getLeftMostPoint(){
		Point2D p1 = arc.getStartPoint();
		Point2D p2 = arc.getEndPoint();
		
		return p1.getX() > p2.getX() ? p2 : p1;
	}
	
	private Point2D getTopPoint(){
		Point2D p1 = arc.getStartPoint();
		Point2D p2 = arc.getEndPoint();
		
		// Picks the endpoint higher on screen; on a tie the start point is returned.
		return p1.getY() > p2.getY() ? p2 : p1;
	}
	
	private Point2D getRightMostPoint(){
		Point2D p1 = arc.getStartPoint();
		Point2D p2 = arc.getEndPoint();
		
		return p1.getX() > p2.getX() ? p1 : p2;
	}
	
}
