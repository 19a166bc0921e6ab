/*
 * Fills a slice shape with a two-colour shade derived from one base colour. Slices of at most 180
 * degrees, or any slice when the category count is not 1, get a radial gradient centred on the
 * arc's bounds. A single wider slice gets a linear gradient from a point on the ellipse to one of
 * the arc's endpoints, picked by the quadrant of its middle angle. The previous Paint is put back
 * afterwards.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import org.apache.batik.ext.awt.RadialGradientPaint;

public class ArcPlane3DStyle extends Plane3DChart {
	
	private Shape arcShape;
	private Arc2D arc;
	
	/**
	 * With the defaults (one category, radius 0) the gradient is sized to this slice alone; a
	 * non-zero totalRadius lets every slice share one gradient radius.
	 */
	private int cateCount = 1;//根据所有扇区算渐变
	private double totalRadius = 0;//根据所有扇区算渐变
	
	private static final double HALF = 0.5;
	
	public ArcPlane3DStyle(Color co, Arc2D.Double arc, Shape arcShape, boolean avoidOriginDraw) {
		this.color = co;
		this.arc = arc;
		this.arcShape = arcShape;
		this.avoidOriginDraw = avoidOriginDraw;
	}

	public ArcPlane3DStyle(Color co, Arc2D.Double arc, Shape arcShape, boolean avoidOriginDraw, int count, double radius) {
		this.color = co;
		this.arc = arc;
		this.arcShape = arcShape;
		this.avoidOriginDraw = avoidOriginDraw;
		this.cateCount = count;
		this.totalRadius = radius;
	}
	
	public void paintStyle(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		
		double xRadius = arc.getWidth()/2.0;
		// Example: arc width 200 and totalRadius 0 give radius 100 centred at (x + 100, y + 100);
		// totalRadius 150 gives radius 150 at that centre.
		double radius = totalRadius == 0 ? xRadius : totalRadius;
		double center_x = arc.getX() + xRadius;
		double center_y = arc.getY() + xRadius;
		
		
		Color start = getStartColor();
		Color end = getEndColor();

		// A radius that rounds to zero as a float returns without painting anything.
		if((float)radius <= Float.MIN_VALUE){
			return;
		}
		
		Paint oldPaint = g2d.getPaint();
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
			// Example: start 30 and extent 240 give a middle angle of 150, so the shade runs from
			// the left centre of the ellipse to the right-most endpoint; a middle angle of 315 or
			// more, including values past 360, takes the last branch.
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
			// The end colour sits at the ellipse point and the start colour at the arc endpoint.
			GradientPaint gPaint = new GradientPaint(from, end, to, start);
			g2d.setPaint(gPaint);
			g2d.fill(arcShape);
		}
		
		g2d.setPaint(oldPaint);
	}

	private Point2D getPointWithAngle(double angle){
		// The angle is negated because screen y grows downward; 90 maps to the top centre of the
		// bounding box, 180 to the left centre.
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
		
		// Picks the endpoint lower on screen; on a tie the end point is returned.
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
		
		return p1.getY() > p2.getY() ? p2 : p1;
	}
	
	private Point2D getRightMostPoint(){
		Point2D p1 = arc.getStartPoint();
		Point2D p2 = arc.getEndPoint();
		
		return p1.getX() > p2.getX() ? p1 : p2;
	}
	
	private Color getStartColor() {
		return ChartUtils.getShadeStartColor(color, 0.35f);
	}

	private Color getEndColor() {
		return ChartUtils.getShadeEndColor(color, 0.35f);
	}

}
