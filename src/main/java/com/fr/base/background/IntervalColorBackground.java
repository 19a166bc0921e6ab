/*
 * Paints one color as alternating bands inside a rectangle, leaving every other band empty. paint
 * saves the current paint, hands Rectangle2D shapes to paintWithRectangle, then restores the
 * paint. The band size comes from intervalLength, which starts at 0 and must be set through
 * setIntervalLength before anything is drawn. position chooses between full-width bands stacked
 * from the bottom and full-height bands laid from the left.
 */
package com.fr.base.background;

import com.fr.base.GraphHelper;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class IntervalColorBackground extends AbstractBackground {
    
    private static final long serialVersionUID = -3686146578900215327L;
    
    private Color bgColor;
    /**
     * Defaults to 2, so the no-arg constructor gives bottom-up bands; only 2 and 4 select that
     * mode.
     */
    private int position = 2;
    private double intervalLength;

    public IntervalColorBackground() {
        
    }
    
    public IntervalColorBackground(Color c, int position) {
        this.bgColor = c;
        this.position = position;
    }

    public void paint(Graphics g, Shape shape) {
        Graphics2D g2d = (Graphics2D)g;
        Paint oldPaint = g2d.getPaint();
        
        double length = this.getIntervalLength();
        // With a zero length the band counts below would come from dividing by zero, so drawing
        // stops here; the paint has not been changed yet, so nothing needs restoring.
        if (length == 0) {
            return;
        }
        
        if (shape instanceof Rectangle2D) {
            paintWithRectangle(g2d, (Rectangle2D)shape, length);
        }
        
        g2d.setPaint(oldPaint);
    }
        
    private void paintWithRectangle(Graphics2D g2d, Rectangle2D rect, double length) {
        double width = rect.getWidth();
        double height = rect.getHeight();
        
        double x = rect.getX(), y = rect.getY() + height;
        // vNumber:纵向分多少份，hNumber:横向分多少份
        int vNumber = (int)(height / length), hNumber = (int)(width / length);
        g2d.setPaint(bgColor);
        // positions 2 and 4 paint vertical stripes, all others horizontal ones
        if (this.getPosition() == 2 || this.getPosition() == 4) {
            // 纵向的，从下往上铺色
            for (int i = 0; i < vNumber; i++) {
                if (i % 2 == 0) {
                    // Band i spans y-(i+1)*length to y-i*length, and only even indices are filled.
                    // Example: height 100 and length 30 give vNumber 3, so the bottom 0-30 and
                    // 60-90 are filled; the top 10 would be index 3, so it stays empty.
                    GraphHelper.fillRect(g2d, x, y - (i + 1) * length, width, length);
                }
            }
            // 如果上下奇偶性不同，则对剩下的部分着色,从下往上补
            if (vNumber % 2 == 0) {
                // The leftover top strip acts as band vNumber and is filled when that index is
                // even, e.g. height 70 and length 30 fill the top 10.
                GraphHelper.fillRect(g2d, x, rect.getY(), width, height - vNumber * length);
            }
        } else {
            // 横向的,从左往右铺色
            for (int i = 0; i < hNumber; i++) {
                if (i % 2 == 0) {
                    GraphHelper.fillRect(g2d, x + i * length, rect.getY(), length, height);
                }
            }
            if (hNumber % 2 == 0) {
                // Same rule at the right edge: the remainder after hNumber whole bands is filled
                // when hNumber is even.
                GraphHelper.fillRect(g2d, x + hNumber * length, rect.getY(), width - hNumber * length, height);
            }
        }
    }

    public Color getColor() {
        return bgColor;
    }

    public int getPosition() {
        return position;
    }
    
    public void setIntervalLength(double intervalLength) {
        this.intervalLength = intervalLength;
    }
    
    public double getIntervalLength() {
        return this.intervalLength;
    }

    @Override
    public void drawWithGradientLine(Graphics g, Shape shape) {

    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        return null;
    }

    @Override
    public String getBackgroundType() {
        return null;
    }
}
