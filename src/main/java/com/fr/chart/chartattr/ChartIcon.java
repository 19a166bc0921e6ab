/*
 * Draws a chart as a fixed 400 by 225 icon on a white background, either onto a given Graphics or
 * into a new image. Both paths build a new glyph from the chart's default sample data through
 * createGlyph on every call, so the icon shows later changes to the chart.
 */
package com.fr.chart.chartattr;

import com.fr.base.ScreenResolution;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartIcon;
import com.fr.base.chartdata.ChartData;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class ChartIcon implements BaseChartIcon, XMLable {
	private static final int WIDTH = 400;
	private static final int HEIGHT = 225;

	private BaseChart chart;

	public ChartIcon(BaseChart _chart) {
		this.chart = _chart;
	}

	public void setBaseChart(BaseChart baseChart) {
		chart = baseChart;
	}

	/**
	 * The origin is moved to (x, y) for drawing and moved back afterwards, and the previous paint
	 * is restored, so the caller's Graphics keeps its state apart from what was drawn.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		g.translate(x, y);
		g2d.setPaint(Color.white);
		g2d.fillRect(0, 0, getIconWidth(), getIconHeight());
		createGlyph().draw(g2d, ScreenResolution.getScreenResolution());
		g.translate(-x, -y);

		g2d.setPaint(oldPaint);
	}

	/**
	 * 根据数据模型创建视图对象.
	 * 
	 * @return 视图对象
	 */
	protected BaseChartGlyph createGlyph() {

		// 根据建立ChartData,以告知chartGlyph所有的数据
		ChartData chartData = chart.defaultChartData();

		// 根据根据建立第一个glyph(glyph:描述图表在一个真实的画布上面是如何表现的)
		BaseChartGlyph glyph = chart.createGlyph(chartData);

		// 设定新图标的边界
		glyph.setBounds(new Rectangle2D.Double(0, 0, getIconWidth(),
				getIconHeight()));

		return glyph;
	}

	public int getIconWidth() {
		return WIDTH;
	}

	public int getIconHeight() {
		return HEIGHT;
	}

	/**
	 * 返回图表对象
	 */
	public BaseChart getChart() {
		return this.chart;
	}

	public BufferedImage createIconImage() {
		BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(getIconWidth(), getIconHeight(),
				2);
		Graphics2D g2d = bufferedImage.createGraphics();
		Composite oldC = g2d.getComposite();
		// The white fill uses a fully opaque SRC_ATOP composite, and the previous composite is
		// restored before the glyph is drawn.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1.0f));
		g2d.setPaint(Color.WHITE);
		g2d.fillRect(0, 0, getIconWidth(), getIconHeight());
		g2d.setComposite(oldC);
		createGlyph().draw(g2d, ScreenResolution.getScreenResolution());
		return bufferedImage;
	}

	public void readXML(XMLableReader reader) {

	}

	/**
	 * 写成XML文件.
	 */
	public void writeXML(XMLPrintWriter writer) {
	}

	/**
	 * With a chart set, returns a new icon that wraps a clone of that chart instead of the
	 * superclass copy; without one, returns the superclass copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		ChartIcon cone = (ChartIcon) super.clone();
		if (this.chart != null) {
			return new ChartIcon((BaseChart) chart.clone());		
		}
		return cone;
	}
}
