/*
 * Lays out and paints a pie plot in which each category gets its own pie in an equal-width column
 * and each series is one slice of it, sized by its share of the absolute values.
 * layoutDataSeriesGlyph drives the work category by category. For each one, initLabelData first
 * sets the shared radius, widest-label width and quadrant lists, then dealWithDataSeries builds
 * the slice arcs, applies the plot style and positions the labels. Labels go inside the slice, on
 * a ring outside it with overlap avoidance, or in stacked columns when a quadrant holds five or
 * more labels. Lead lines are built only after every label is placed. draw paints an optional
 * shared 3D or highlight base and then hands over to the parent.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 饼图的绘图区域，负责饼图扇形、数据标签及导线的布局与绘制。
 */

public class PiePlotGlyph extends PlotGlyph {
	private static final long serialVersionUID = 7862387644048932954L;
	/**
     * 饼图第一条百分比线的角度
     */
    public static final double START_ANGLE = 90;
    
    private static final double LABEL_ANGLE = 10;
    /**
     * One percent: the lead-line tick is 1% of the plot height, and fallback label padding is 1%
     * of a category column's width.
     */
    private static final double MARGIN_WIDTH = 0.01;
    /**
     * Quadrant limits in degrees, measured counterclockwise from 3 o'clock with 90 at the top, the
     * same convention Arc2D uses.
     */
    private static final double FIRST_QUA = 90D;
    private static final double SECOND_QUA = 180D;
    private static final double THRID_QUA = 270D;
    private static final double FOUTH_QUA = 360D;
    /**
     * Shrink factors for outside labels: the diameter is scaled by 0.9, and by a further 0.8 when
     * several pies share the width.
     */
    private static final double BEST_RAD = 0.9D;
    private static final double WHEN_MORE_RAD = 0.8D;
    /**
     * Fraction of the radius, divided by 3, by which plot style 1 pushes each slice outward along
     * its middle angle.
     */
    private static final double MOVE_GAP = 0.1D;
    /**
     * After the inside-label search, a step factor at or above this value means no fitting spot
     * was found.
     */
    private static final double NO_BOUNDS = 0.9D;
    /**
     * Plot styles 1 and 2 shrink each slice's radius by this divisor.
     */
    private static final double RADIO_PERCENT = 1.2D;
    /**
     * Divisor for the radius of the shared 3D base circle.
     */
    private static final double BASE_PERCENT = 1.31D;
    /**
     * Minimum number of labels in one quadrant that switches outside labels from ring placement to
     * stacked columns.
     */
    private static final int MAX_SERIES_MODE = 5;
    /**
     * Outside labels are anchored on a ring 1.3 times the pie radius.
     */
    protected static final double OUTSIDE_LABEL_RADIUS_COEFFICIENT = 1.3;

    /**
     * 3D样式的饼图
     */
    private Arc3DStyleBase arc3DStyleBase;
    
    /**
     * Built once, on the first point with plot style 2, and painted by draw only when no 3D base
     * exists.
     */
    private ArcHighLightStyleBase arcHighLightStyle;

	
    /**
     * 扇形起始角度，从12点方向(90度)开始，逆时针累加前面各系列所占的角度.
     *
     * @param categoryIndex 目前计算的类别索引
     * @param sIndex        目前计算的系列索引
     * @return 该扇形的起始角度
     */
    protected double getSeriesStartAngle(int categoryIndex, int sIndex) {
        // Example: if earlier series hold 25% and 10%, the slice starts at 90 + 90 + 36 = 216
        // degrees. The value is not wrapped, so callers apply % 360.
        double startAngle = START_ANGLE;
        for (int index = 0; index < sIndex; index++) {
            startAngle += getPercent(index, categoryIndex) * 360;
        }
        return startAngle;
    }
    
    /**
     * 扇形的中间角度
     *
     * @param startAngle 扇形起始角度
     * @param sIndex     目前计算系列索引
     * @param categoryIndex     目前计算类别索引
     * @return 中间角度
     */
    protected double getHalfAngle(double startAngle, int sIndex, int categoryIndex) {
        // Example: a slice starting at 216 degrees that holds 20% has its middle at 216 + 36 = 252
        // degrees.
        return startAngle + getPercent(sIndex, categoryIndex) * 360.0 / 2.0D;
    }
    /**
     * 计算该类别下所有系列值的绝对值总和
     *
     * @param i 类别索引
     */
    protected double getTotalValue(int i) {
        double total = 0.0;

        // 统计该类别下所有系列该类别的总和
        final int sSize = getSeriesSize();
        // Every series must have a DataPoint4Pie at this category, or the cast fails. Negative
        // values count by their magnitude.
        for (int ix = 0; ix < sSize; ix++) {
            final DataSeries s0 = getSeries(ix);
            DataPoint4Pie point = (DataPoint4Pie) s0.getDataPoint(i);
            total += Math.abs(point.getValue());
        }
        return total;
    }
    
    /**
     * Returns the slice's share of its category in the range 0..1. Example: values 30, -10 and 60
     * give the second series 10 / 100 = 0.1.
     */
    protected double getPercent(int sIndex, int i) {
        double total = getTotalValue(i);
        // An all-zero category gives every slice 0 percent rather than dividing by zero.
        if (total <= 0) {
            return 0.0;
        }

        DataSeries s0 = getSeries(sIndex);
        DataPoint4Pie point = (DataPoint4Pie) s0.getDataPoint(i);
        double percent = Math.abs(point.getValue()) / total;
        return percent;
    }

    /**
     * Rounded middle angles of the current category's non-null slices, grouped by quadrant. They
     * are rebuilt for each category, and in stacked mode an entry is replaced by Double.MAX_VALUE
     * once its label is placed.
     */
    private transient List leftUp = new ArrayList();
    private transient List rightUp = new ArrayList();
    private transient List leftDown = new ArrayList();
    private transient List rightDown = new ArrayList();

    private void sortList() {
        // Ascending order makes a slice's list index its stacking slot in
        // dealOutsideLabelBoundsWithLargeSeriesSize.
        Collections.sort(leftUp);
        Collections.sort(leftDown);
        Collections.sort(rightDown);
        Collections.sort(rightUp);

    }

    /**
     * 布局XAxisGlyph和YAxisGlyph，饼图无需调用此方法
     */
    public void layoutAxisGlyph(int resolution) {
        // do nothing
    }

    /**
     * 初始化数据标签信息
     */
    protected void initLabelData(int categoryIndex, int resolution) {
        // radius, maxLabelWidth and the quadrant lists are instance state overwritten per
        // category, so this must run right before that category's dealWithDataSeries.
        this.radius = getPieDimension(categoryIndex) / 2.0;
        this.maxLabelWidth = getMaxLabelWidth(categoryIndex, resolution);
        getSeriesCountWithQuadrant(categoryIndex);
    }

    /**
     * 布局DataSeriesGlyph，即对该PlotGlyph下所有序列进行布局
     */
    public void layoutDataSeriesGlyph(int resolution) {
        //序列条目如果小于等于1移除边框属性
        if (getSeriesSize() <= 1) {
            // With one series or none, the border attribute is dropped from the default condition,
            // so the lone slice has no outline.
            getConditionCollection().getDefaultAttr().
                    remove(AttrBorder.class);
        }

        //计算各个序列对象相关信息
        for (int i = 0; i < getCategoryCount(); ++i) {
            // Initialisation and dealing alternate per category because the shared radius and
            // quadrant lists belong to only one category at a time.
            initLabelData(i, resolution);
            dealWithDataSeries(i, resolution);
        }
        //特殊处理数据标签：数据标签位置
        dealLabelBoundsInOrder();
        // Lead lines run last because they need every label's final bounds.
        dealLeadLineSeries();
    }


    /**
     * 计算各个序列的形状及其数据点标签等
     */
    protected void dealWithDataSeries(int categoryIndex, int resolution) {
        int sSize = getSeriesSize();
        // One path per category collects the outside label rectangles already placed, so later
        // labels in the same pie can avoid them.
        GeneralPath gPath=new GeneralPath();
        for (int j = 0; j < sSize; j++) {
            DataSeries series = getSeries(j);
            DataPoint4Pie point = (DataPoint4Pie) series.getDataPoint(categoryIndex);
            // A null-valued point gets no slice shape and no label bounds, and it is also skipped
            // for lead lines.
            if (point.isValueIsNull()) {//如果饼图的值为空---继续下一个值的设置
                continue;
            }
            //计算扇形形状
            ShapeGlyph shapeGlyph = calculateShapeGlyph4DifferentSub(point);
            point.setDrawImpl(shapeGlyph);
            // getSubType returns 1 here, so the inherited plot style is always applied unless a
            // subclass overrides it.
            if (getSubType() == 1) {
                dealPlotStyle(plotStyle, point);
            }

            //DataLabel处理
            dealLabelBounds(point, resolution, gPath);
        }

    }

    /**
     * 设置系列各点样式
     *
     * @param plotStyle 效果风格
     * @param dataPoint 指定点
     */
    private void dealPlotStyle(int plotStyle, DataPoint4Pie dataPoint) {
        // Applies the inherited plot style number to one slice. Styles 1 and 2 also resize the
        // slice's arc in place, which changes both what is drawn and where lead lines start.
        ShapeGlyph shapeGlyph = (ShapeGlyph) dataPoint.getDrawImpl();
        Arc2D.Double shape = (Arc2D.Double) dataPoint.getShape();
        // Only solid colour fills get a style, since every style is built from that colour.
        if (shapeGlyph.getBackground() instanceof ColorBackground) {
            Color color = ((ColorBackground) shapeGlyph.getBackground()).getColor();

            // 初始化样式
            ChartStyle dataPointStyle = null;

            if (plotStyle == 1) {

                int categoryIndex = dataPoint.getCategoryIndex();
                int seriesIndex = dataPoint.getSeriesIndex();
                Point2D centerPoint = getCenterPoint(seriesIndex, categoryIndex);

                // The 3D base circle is created once per glyph around category 0's centre and is
                // not rebuilt on later layouts.
                if (arc3DStyleBase == null) {
                    double radius = this.radius / BASE_PERCENT;
                    arc3DStyleBase = new Arc3DStyleBase(getArcWithRadius(radius));
                }
                dataPointStyle = new ArcPlane3DStyle(color, shape, shape, true);

                //设置移动位置
                double moveR = MOVE_GAP * radius / 3;
                double sAngle = getSeriesStartAngle(categoryIndex, seriesIndex);
                double halfAngle = getHalfAngle(sAngle, seriesIndex, categoryIndex);
                double r = radius / RADIO_PERCENT;

                // Example: radius 120 gives moveR 4 and r 100. A middle angle of 90 gives dx 0 and
                // dy 4, so the frame is (cx-100, cy-104, 200, 200), shifted 4 up. y is subtracted
                // because screen y grows downward.
                double dx = moveR * Math.cos(Math.toRadians(halfAngle));
                double dy = moveR * Math.sin(Math.toRadians(halfAngle));

                double x = centerPoint.getX() + dx - r;
                double y = centerPoint.getY() - dy - r;

                // setFrame keeps the arc's start and extent and only moves or resizes its bounding
                // box.
                shape.setFrame(x, y, r * 2, r * 2);

            } else if (plotStyle == 2) {
                // Unlike style 1, the highlight base uses the full radius and the slice keeps its
                // centre, shrunk by 1.2.
                if (arcHighLightStyle == null) {
                    arcHighLightStyle = new ArcHighLightStyleBase(getArcWithRadius(radius));
                }
                dataPointStyle = new ArcTopDownShadeStyle(color, shape, shape, true);
                int categoryIndex = dataPoint.getCategoryIndex();
                int seriesIndex = dataPoint.getSeriesIndex();
                Point2D centerPoint = getCenterPoint(seriesIndex, categoryIndex);
                double size = radius / RADIO_PERCENT;
                shape.setFrame(centerPoint.getX() - size, centerPoint.getY() - size, size * 2.0, size * 2.0);
            } else if (plotStyle == 4) {
                // Styles 4 and 5 add a style without changing the arc's geometry. Any other style
                // number leaves the point unstyled.
                dataPointStyle = new ArcTopDownShadeStyle(color, shape, shape, true);
            } else if (plotStyle == 5) {
                dataPointStyle = new ArcTransparentChartStyle(color, shape, true);
            }


            //设置样式
            if (dataPointStyle != null) {
                dataPoint.setDataPointStyle(dataPointStyle);
            }
        }
    }

    /**
     * 获取以某半径的一个圆形,用来生成3D样式
     *
     * @param radius 圆的半径
     * @return 圆
     */
    private Arc2D.Double getArcWithRadius(double radius) {
        // A closed 0–360 outline around the first category's centre, which serves as the common
        // base shape for the style layers.
        Point2D centerPoint = getCenterPoint(0, 0);
        return new Arc2D.Double(centerPoint.getX() - radius, centerPoint.getY() - radius, radius * 2, radius * 2, 0, 360, Arc2D.OPEN);
    }

    /**
     * 父类中用于区分图表子类型方法，需要子类复写
     *
     * @return 饼图的子图型
     */
    public int getSubType() {
        // Returns 1, so dealWithDataSeries applies plot styles.
        return 1;
    }

    private ShapeGlyph calculateShapeGlyph4DifferentSub(DataPoint series) {
        Shape arc2D = getArc2D(series);
        ShapeGlyph shapeGlyph = new ShapeGlyph(arc2D);

        // Fill and border come from the condition collection, with the series colour palette as
        // the default.
        shapeGlyph.dealCondition(getConditionCollection(), series, createColors4Series());

        return shapeGlyph;
    }

    /**
     * 获取给定类别的饼图的中心点
     *
     * @param sIndex 序列索引
     * @param i      类别索引
     * @return 中心点
     */
    protected Point2D getCenterPoint(int sIndex, int i) {
        // The index sIndex does not affect the result. Example: width 900 and 3 categories give
        // 300-wide columns, so category 1 is centred at x 450, half the height down. Only width
        // and height are used, so the point is an offset from the bounds' origin.
        double eachWidth = getBounds().getWidth() / getCategoryCount();
        double normalW = i * eachWidth + eachWidth / 2;
        Point2D centerPoint = new Point2D.Double(normalW, getBounds().getHeight() / 2.0);
        return centerPoint;
    }

    /**
     * 获取给定数据点的扇形形状
     *
     * @param series 给定数据点
     * @return 扇形
     */
    protected Shape getArc2D(DataPoint series) {
        int sIndex = series.getSeriesIndex();
        int i = series.getCategoryIndex();

        // The angle is wrapped because the running sum can pass 360 when slices follow 12 o'clock.
        double sAngle = getSeriesStartAngle(i, sIndex) % 360;
        Point2D centerPoint = getCenterPoint(sIndex, i);
        return getDataPointShape(centerPoint, sAngle, radius, sIndex, i);
    }

    protected transient double radius = 0;

    /**
     * 扇形导线
     */
    public void dealLeadLineSeries() {
        // Visits every category and series again after all labels are placed. Only points whose
        // drawn shape is still an Arc2D get a lead line.
        int categorySize = getCategoryCount();
        int sSize = getSeriesSize();
        for (int i = 0; i < categorySize; i++) {
            for (int j = 0; j < sSize; j++) {
                DataSeries series = getSeries(j);
                DataPoint4Pie point = (DataPoint4Pie) series.getDataPoint(i);

                if (point.isValueIsNull()) {
                    continue;
                }
                ShapeGlyph shapeGlyph = (ShapeGlyph) point.getDrawImpl();
                // The middle angle is recomputed from the percentages rather than read from the
                // arc, so it stays the same after styles 1 and 2 resize the arc.
                double halfAngle = getHalfAngle(getSeriesStartAngle(i, j), j, i);

                if (shapeGlyph != null && shapeGlyph.getShape() != null
                        && shapeGlyph.getShape() instanceof Arc2D) {

                    dealLeadLine((Arc2D) shapeGlyph.getShape(),
                            point,
                            halfAngle % 360
                    );
                }
            }
        }
    }
    
    /**
     * 获取饼图的直径
     *
     * @return 饼图区域维度
     */
    protected double getPieDimension(int categoryIndex) {
        // 获取可绘制区域的维度
        Rectangle2D plotBounds = getBounds();

        // The diameter is the smaller of the column width and the plot height, so the pie fits its
        // column.
        double eachWidth = plotBounds.getWidth() / getCategoryCount();
        double resultD = 0d;
        if (eachWidth > plotBounds.getHeight()) {
            resultD = plotBounds.getHeight();
        } else {
            resultD = eachWidth;
        }

        // 外部标签时缩小饼图
        resultD = deal4BestRad(resultD, categoryIndex);
        return resultD;
    }

    protected double deal4BestRad(double resultD, int categoryIndex) {
        // Only series 0's label settings for this category decide whether the pie shrinks.
        DataPointLabelInfo pieDataLabelInfo = new DataPointLabelInfo();
        getConditionCollection().changeStyleConditionWithInfo(pieDataLabelInfo, getSeries(0).getDataPoint(categoryIndex), null);
        // Position 6 is the outside-label position that isOutsideLabel also tests. Example: 500
        // becomes 450, and with several categories 360.
        if (pieDataLabelInfo != null && pieDataLabelInfo.getPosition() == 6) {
            resultD *= BEST_RAD;
            if (getCategoryCount() > 1) {
                resultD *= WHEN_MORE_RAD;
            }
        }
        return resultD;
    }

    /**
     * 获取该序列的饼图区域
     *
     * @param centerPoint 中心点
     * @param sAngle      起始角度
     * @param radius      半径
     * @param sIndex      目前计算的索引
     * @param categoryIndex     目前计算的索引
     * @return 饼图区域
     */
    protected Arc2D getDataPointShape(Point2D centerPoint, double sAngle, double radius, int sIndex, int categoryIndex) {
        Arc2D resultShape;
        // The extent is positive, so the slice sweeps counterclockwise from sAngle. Callers supply
        // the radius, so the same method builds both the drawn slice and the larger slice used to
        // test inside labels.
        resultShape = new Arc2D.Double(
                centerPoint.getX() - radius, centerPoint.getY() - radius, radius * 2.0, radius * 2.0,
                sAngle, getPercent(sIndex, categoryIndex) * 360, Arc2D.PIE
        );
        return resultShape;
    }

    protected void getSeriesCountWithQuadrant(int i) {
        // Entries from the previous category must go, or its angles would inflate this category's
        // quadrant counts.
        clearList();
        for (int a = 0; a < getSeriesSize(); a++) {
            if (getSeries(a).getDataPoint(i).isValueIsNull()) {
                continue;
            }
            double endTmp = getHalfAngle(getSeriesStartAngle(i, a), a, i) % 360;

            //保留两位小数
            DecimalFormat decimal = new DecimalFormat("######0.00");//格式化设置
            // Rounding to two decimals makes these values equal the angle that
            // dealOutsideLabelBoundsWithLargeSeriesSize rounds the same way, so indexOf can find
            // the slice. The round trip relies on DecimalFormat writing a '.' separator.
            endTmp = Double.valueOf(decimal.format(endTmp)).doubleValue();

            // 90 to 180 inclusive is upper left, up to 270 lower left, up to 360 lower right, and
            // everything below 90 is upper right.
            if (endTmp >= FIRST_QUA && endTmp <= SECOND_QUA) {
                //左上
                leftUp.add(new Double(endTmp));
            } else if (endTmp > SECOND_QUA && endTmp <= THRID_QUA) {
                //左下
                leftDown.add(new Double(endTmp));

            } else if (endTmp > THRID_QUA && endTmp <= FOUTH_QUA) {
                //右下
                rightDown.add(new Double(endTmp));
            } else {
                //右上
                rightUp.add(new Double(endTmp));
            }
        }
        //排序
        sortList();
    }

    protected void dealLeadLine(Arc2D shape, DataPoint4Pie dataPoint, double midAngle) {
        //如果该数据点需要显示导线，那就添加该条导线
        boolean isGuideShow = isGuideLineShow(dataPoint);
        if (!isGuideShow) {
            return;
        }
        TextGlyph textGlyph = dataPoint.getDataLabel();
        Rectangle2D bounds = textGlyph.getBounds();

        //如果当前轮廓区域与这个标签区域相交，那就不添加导线
        if (shape.intersects(bounds)) {
            return;
        }
        // A label touching its own slice needs no lead line. Otherwise the line starts from the
        // arc point that Cylinder.getArcPoint returns for the middle angle.
        Point2D startPoint = Cylinder.getArcPoint(shape, midAngle);
        double startX = startPoint.getX();
        double startY = startPoint.getY();

        setDataPointBoundsWithXYWH(dataPoint, midAngle, bounds, startX, startY);
    }

    private void setDataPointBoundsWithXYWH(DataPoint4Pie dataPoint, double midAngle, Rectangle2D bounds, double startX, double startY) {
        // Chooses the control point z and the end point on the label's border, depending on where
        // the start point lies relative to the label. The parameter bounds is the label box, while
        // this.bounds is the plot area.
        double endX = bounds.getX();
        double endY = bounds.getY();
        double zX = bounds.getX();
        double zY = bounds.getY();

        // Example: a plot 500 high gives a 5-pixel tick.
        double tickLength = this.bounds.getHeight() * MARGIN_WIDTH;

        // The start lies left of the label, so the line ends at the label's left midpoint.
        // Example: label (200,100,60,20) and start (150,140) give z (195,110) and end (200,110).
        if (startX < endX - tickLength) {

            zX = bounds.getX() - tickLength;
            zY = bounds.getY() + bounds.getHeight() / 2;

            endX = bounds.getX();
            endY = bounds.getY() + bounds.getHeight() / 2;
        } else if (startX > endX + bounds.getWidth() + tickLength) {

            // The start lies right of the label, so the line ends one tick inside the right
            // midpoint, with z on the right edge.
            zX = bounds.getX() + bounds.getWidth();
            zY = bounds.getY() + bounds.getHeight() / 2;

            endX = bounds.getX() + bounds.getWidth() - tickLength;
            endY = bounds.getY() + bounds.getHeight() / 2;
        } else if (isInTopAreaOrBottomArea(midAngle)) {

            // The start is horizontally within the label's span near 12 or 6 o'clock, so the line
            // attaches to the bottom or top centre, with z one tick beyond it.
            if (startY > bounds.getY() + bounds.getHeight()) {

                zX = bounds.getX() + bounds.getWidth() / 2;
                zY = bounds.getY() + bounds.getHeight() + tickLength;

                endX = bounds.getX() + bounds.getWidth() / 2;
                endY = bounds.getY() + bounds.getHeight();
            } else if (startY < bounds.getY()) {

                zX = bounds.getX() + bounds.getWidth() / 2;
                zY = bounds.getY() - tickLength;

                endX = bounds.getX() + bounds.getWidth() / 2;
                endY = bounds.getY();

            } else {
                // The start lies inside the label's vertical span, so no lead line is set.
                return;
            }
        } else {
            // The remaining left-half slices (100 to 260 degrees) end inset on the right midpoint,
            // and the others end two ticks into the left midpoint.
            if (midAngle >= 100 && midAngle <= 260) {

                zX = bounds.getX() + bounds.getWidth();
                zY = bounds.getY() + bounds.getHeight() / 2;

                endX = bounds.getX() + bounds.getWidth() - tickLength;
                endY = bounds.getY() + bounds.getHeight() / 2;
            } else {

                zX = bounds.getX() + tickLength;
                zY = bounds.getY() + bounds.getHeight() / 2;

                endX = bounds.getX() + tickLength * 2;
                endY = bounds.getY() + bounds.getHeight() / 2;
            }
        }
        makeSureLeadLinePath(dataPoint, startX, startY, zX, zY, endX, endY);
    }

    private boolean isInTopAreaOrBottomArea(double midAngle) {
        // True within 10 degrees of straight up (90) or straight down (270).
        return midAngle > 80 && midAngle < 100 ||
                midAngle > 260 && midAngle < 280;
    }

    private void makeSureLeadLinePath(DataPoint4Pie dataPoint, double startX, double startY, double zX, double zY, double endX, double endY) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) startX, (float) startY);
        // A cubic curve: the first control point is z and the second is the midpoint between start
        // and end, so the line bends toward the label before meeting it.
        path.curveTo((float) zX, (float) zY,
                (float) ((startX + endX) / 2),
                (float) ((startY + endY) / 2), (float) endX, (float) endY);

        dataPoint.setLeadLine(path);
    }

    /**
     * 该点是否显示导线，如果标签为空或者标签文本为空，这导线不显示
     *
     * @param dataPoint 数据点
     * @return 显示导线则为true, 反之为false
     */
    protected boolean isGuideLineShow(DataPoint dataPoint) {
        // A label with null text but bounds can still return true. Empty text never reaches here
        // with bounds, because dealLabelBounds skips it.
        TextGlyph textGlyph = dataPoint.getDataLabel();
        if (textGlyph == null) {
            return false;
        }
        AttrContents attrContents = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class, dataPoint, null);
        String pieLabel = textGlyph.getText();
        return pieLabel != null && attrContents.isShowGuidLine() && textGlyph.getBounds() != null;
    }   
    
    /**
     * 避免标签互相覆盖.
     *
     * @param gPath    保存标签的路径
     * @param bounds   标签的外边框
     * @param oldAngle 扇形中间角度
     * @param R        外边环的半径
     * @param mx       圆心的X坐标
     * @param my       圆心的Y坐标
     * @return 不与已有标签重叠的边框，找不到时为null
     */
    private Rectangle2D avoidCoverLabelBounds(GeneralPath gPath, Rectangle2D bounds, double oldAngle, double R, double mx, double my) {
        // If the label overlaps earlier ones, whileTmp moves it along the ring. The moved or
        // restored box stays in the caller's labelBounds.
        if (bounds == null) {
            return null;
        }

        //不要改变原来的扇形角度值
        double tmpAngle;
        tmpAngle = oldAngle;

        whileTmp(gPath, bounds, tmpAngle, mx, my, R);
        if (!gPath.intersects(bounds)) {
            // The stored copy is 2 pixels wider, so later labels keep a small horizontal gap.
            Rectangle2D oldBounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() + 2.0, bounds.getHeight()); // 依赖bounds
            gPath.append(oldBounds, false);
            return oldBounds;
        }
        return null;
    }

    private void whileTmp(GeneralPath gPath, Rectangle2D bounds, double tmpAngle, double mx, double my, double R) {
        // Walks the label around the ring in 0.5-degree steps until it clears the labels already
        // in gPath. After more than 360 degrees of travel (about 722 steps) it restores the
        // original box and leaves the overlap.
        Rectangle2D backup = new Rectangle2D.Double();
        backup.setRect(bounds);
        double tt = 0;
        double incAngle = 0.5D;
        while (gPath.intersects(bounds)) {
            tmpAngle = tmpAngle + incAngle;
            if (tt > 360) {
                // 如果跳出循环就替换成以前的bounds
                bounds.setRect(backup);
                break;
            }

            // The anchor on the ring. y is subtracted so that angles grow counterclockwise on
            // screen, matching Arc2D.
            double rx = mx + R * Math.cos(Math.PI * tmpAngle / 180);
            double ry = my - R * Math.sin(Math.PI * tmpAngle / 180);

            // Between 90 and 225 the label's right edge sits on the anchor, centred vertically.
            // Between 225 and 270 its right and bottom edges touch it, between 270 and 315 its
            // left and bottom edges, and otherwise its left edge, centred. tmpAngle is never
            // wrapped back below 360.
            if (tmpAngle > 90 && tmpAngle < SECOND_QUA + 45) {
                //左侧
                bounds.setRect(rx - bounds.getWidth(), ry - bounds.getHeight() / 2, bounds.getWidth(), bounds.getHeight()); // 依赖bounds
            } else if (tmpAngle >= SECOND_QUA + 45 && tmpAngle < THRID_QUA) {
                //左上
                bounds.setRect(rx - bounds.getWidth(), ry - bounds.getHeight(), bounds.getWidth(), bounds.getHeight()); // 依赖bounds
            } else if (tmpAngle >= THRID_QUA && tmpAngle < THRID_QUA + 45) {
                //右上
                bounds.setRect(rx, ry - bounds.getHeight(), bounds.getWidth(), bounds.getHeight()); // 依赖bounds
            } else {
                //右侧
                bounds.setRect(rx, ry - bounds.getHeight() / 2, bounds.getWidth(), bounds.getHeight()); // 依赖bounds
            }
            tt = tt + incAngle;
        }
    }

    /**
     * 根据序列索引和类别索引动态获取半径
     *
     * @param i      类别索引
     * @param sIndex 序列索引
     * @return 定义位置的最终半径值
     */
    protected double changeRadius(int i, int sIndex) {
        // Both indices are ignored here. The result is 1.3 times the current category's radius, so
        // 100 gives 130.
        return radius * OUTSIDE_LABEL_RADIUS_COEFFICIENT;

    }

    /**
     * 处理数据标签的边框
     *
     * @param dataPoint 数据点
     */
    protected void dealLabelBounds(DataPoint dataPoint, int resolution, GeneralPath gPath) {
        TextGlyph textGlyph = dataPoint.getDataLabel();
        if (textGlyph == null) {
            return;
        }
        String label = textGlyph.getText();
        if (label == null || label.length() <= 0) {//如果文本为空，那就直接跳出
            return;
        }


        // A label is treated as outside when its series uses position 6 or shows guide lines.
        if (isOutsideLabel(dataPoint.getSeriesIndex(), dataPoint.getCategoryIndex())) {//如果是外部标签
            dealOutsideLabelBounds(dataPoint, resolution, gPath);
        } else {
            dealInsideLabelBounds(dataPoint, resolution);
        }
    }

    protected boolean isOutsideLabel(int sIndex, int i) {
        AttrContents attrContents = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class, sIndex);
        // The series-level condition is looked up by series index only.
        return attrContents.getPosition() == 6 || attrContents.isShowGuidLine();
    }

    /**
     * 设置外部标签的边框
     *
     * @param dataPoint 点
     */
    private void dealOutsideLabelBounds(DataPoint dataPoint, int resolution, GeneralPath gPath) {
        Rectangle2D labelBounds = new Rectangle2D.Double();
        double startAngle;
        double midAngle;

        int i = dataPoint.getCategoryIndex();
        int sIndex = dataPoint.getSeriesIndex();

        // The wrapped middle angle decides which quadrant count applies.
        startAngle = getSeriesStartAngle(i, sIndex) % 360;//此时可能会有大于360的角度
        midAngle = getHalfAngle(startAngle, sIndex, i) % 360;

        int count;
        // These ranges are half-open, unlike the inclusive ranges that filled the lists.
        if (midAngle >= 90 && midAngle < 180) {
            //左上
            count = leftUp.size();
        } else if (midAngle >= 180 && midAngle < 270) {
            //左下
            count = leftDown.size();
        } else if (midAngle >= 270 && midAngle < 360) {
            //右下
            count = rightDown.size();
        } else {
            //右上
            count = rightUp.size();
        }

        // Crowded quadrants use evenly stacked columns at the pie's sides. Otherwise the label
        // goes on the ring, with overlap avoidance.
        if (count >= MAX_SERIES_MODE) {
            dealOutsideLabelBoundsWithLargeSeriesSize(labelBounds, midAngle, dataPoint, resolution);
        } else {
            dealOutsideLabelBoundsWithLittleSeriesSize(labelBounds, midAngle, dataPoint, gPath, resolution);
        }
        //设置数据点标签边框
        dataPoint.getDataLabel().setBounds(labelBounds);
    }

    protected void dealInsideLabelBounds(DataPoint dataPoint, int resolution) {
        Rectangle2D labelBounds = new Rectangle2D.Double();

        int sIndex = dataPoint.getSeriesIndex();
        int i = dataPoint.getCategoryIndex();

        Point2D centerPoint = getCenterPoint(sIndex, i);
        double tg_height = getLabelDim(dataPoint, resolution).getHeight();
        double tg_width = getLabelDim(dataPoint, resolution).getWidth();
        double time = 0.5D;
        //增加查找距离
        double radius = changeRadius(i, sIndex);
        TextGlyph textGlyph = dataPoint.getDataLabel();

        double sAngle = getSeriesStartAngle(i, sIndex) % 360;//此时可能会有大于360的角度
        double halfAngle = getHalfAngle(sAngle, sIndex, i) % 360;

        Arc2D pie = getDataPointShape(centerPoint, sAngle, radius, sIndex, i);

        // The offset from the centre to the enlarged ring at the middle angle, with screen y
        // flipped.
        double tmpX = radius * Math.cos(Math.PI * halfAngle / 180);
        double tmpY = radius * Math.sin(Math.PI * halfAngle / 180);

        double rx, ry;
        double loopStartValue = 0.5;
        double toleranceValue = 1.0D;
        double addValue = 0.1D;
        // The label is centred at 0.5, 0.6 and so on of that offset, moving outward, until the
        // enlarged slice fully contains it. Example: a search radius of 130 at angle 0 first tries
        // x = cx + 65.
        for (time = loopStartValue; time < toleranceValue; time = time + addValue) {

            rx = centerPoint.getX() + tmpX * time;
            ry = centerPoint.getY() - tmpY * time;

            double centerLabelx = rx - tg_width / 2.0;
            double centerLabely = ry - tg_height / 2.0;
            labelBounds.setRect(centerLabelx, centerLabely, tg_width, tg_height); // 依赖labelBounds
            if (isNotNeedMoveChangeLabelRadius(pie, labelBounds)) {
                textGlyph.setBounds(labelBounds); // 依赖labelBounds
                break;
            }
        }

        // When no step fits, the loop ends with time at or above 0.9 and the label bounds are
        // cleared. This also blocks the lead line, because isGuideLineShow needs bounds.
        if (time >= NO_BOUNDS) {
            textGlyph.setBounds(null);
        }
    }

    protected boolean isNotNeedMoveChangeLabelRadius(Shape pie, Rectangle2D labelBounds) {
        // Requires full containment. A label that only overlaps the slice does not count.
        return pie != null && pie.contains(labelBounds);
    }


    /**
     * 小于五个的序列时设置标签边框.
     *
     * @param gPath     放置标签矩形
     * @param labelBounds     标签边框矩形
     * @param midAngle  标签中点，即角度
     * @param dataPoint 数据点
     * @return 不与已有标签重叠的边框，找不到时为null
     */
    private Rectangle2D dealOutsideLabelBoundsWithLittleSeriesSize(Rectangle2D labelBounds,
                                                                   double midAngle, DataPoint dataPoint, GeneralPath gPath, final int resolution) {
        int sIndex = dataPoint.getSeriesIndex();
        int i = dataPoint.getCategoryIndex();
        Point2D centerPoint = getCenterPoint(sIndex, i);
        Dimension2D dim = getLabelDim(dataPoint, resolution);
        double tg_height = dim.getHeight();
        double tg_width = dim.getWidth();

        //圆心
        double mx = centerPoint.getX(), my = centerPoint.getY();
        double R = changeRadius(i, sIndex);
        // The label anchor on the 1.3× ring at the slice's middle angle.
        double rx = centerPoint.getX() + R * Math.cos(Math.PI * midAngle / 180);
        double ry = centerPoint.getY() - R * Math.sin(Math.PI * midAngle / 180);

        // The initial placement follows whileTmp's bands, except that the last band puts the
        // label's top-left corner on the anchor instead of centring it vertically.
        if (midAngle > 90 && midAngle < SECOND_QUA + 45) {
            //左侧
            labelBounds.setRect(rx - tg_width, ry - tg_height / 2, tg_width, tg_height);   // 依赖labelBounds
        } else if (midAngle >= SECOND_QUA + 45 && midAngle < THRID_QUA) {
            //左上
            labelBounds.setRect(rx - tg_width, ry - tg_height, tg_width, tg_height);  // 依赖labelBounds
        } else if (midAngle >= THRID_QUA && midAngle < THRID_QUA + 45) {
            //右上
            labelBounds.setRect(rx, ry - tg_height, tg_width, tg_height);    // 依赖labelBounds
        } else {
            //右下
            labelBounds.setRect(rx, ry, tg_width, tg_height);// 依赖labelBounds
        }
        //加入到路径上，使其后面不会相互覆盖
        Rectangle2D avoidBounds = avoidCoverLabelBounds(gPath, labelBounds, midAngle, R, mx, my); // 依赖labelBounds
        //计算完标签的边框
        return avoidBounds;
    }

    private double getLabelMargin(final int seriesCount, final double tg_height) {
        // Spacing that fills half the plot height evenly, clamped at 0. Example: height 400,
        // labels 20 high and 5 labels give (200 - 100) / 6 ≈ 16.7.
        return Math.max((bounds.getHeight() / 2.0 - tg_height * seriesCount) / (seriesCount + 1), 0.0);
    }

    protected Dimension2D getLabelDim(DataPoint dataPoint, int resolution) {
        // The label is measured without rotation, using the text attributes from the point's
        // AttrContents condition.
        AttrContents attrContents = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class, dataPoint, null);
        TextAttr textAttr = attrContents.getTextAttr();
        return GlyphUtils.calculateTextDimensionWithNoRotation(dataPoint.getDataLabel().getText(), textAttr, resolution);
    }

    /**
     * 大于等于五个的序列时设置标签边框.
     *
     * @param labelBounds   标签边框矩形
     * @param centerAngle 标签中点，即角度
     * @param dataPoint   数据点
     * @return 与 y轴 契合的 标签矩形
     */
    private Rectangle2D dealOutsideLabelBoundsWithLargeSeriesSize(Rectangle2D labelBounds,
                                                                  double centerAngle, DataPoint dataPoint, int resolution) {
        int i = dataPoint.getCategoryIndex();

        Dimension2D dim = getLabelDim(dataPoint, resolution);
        double tg_height = dim.getHeight();
        double tg_width = dim.getWidth();

        double eachWidth = getBounds().getWidth() / getCategoryCount();
        // tangent is the free width on each side of the pie within its column, and margin centres
        // the widest label in that gap. Example: column 600, pie 300 and widest label 100 give
        // tangent 150 and margin 25, so an 80-wide left label starts at x 45.
        double tangent = (eachWidth - getPieDimension(i)) / 2;
        double margin = (tangent - maxLabelWidth) / 2;


        //保留两位小数
        DecimalFormat decimal = new DecimalFormat("######0.00");
        // Rounded the same way as in getSeriesCountWithQuadrant, so indexOf finds the stored
        // angle.
        centerAngle = Double.valueOf(decimal.format(centerAngle)).doubleValue();


        double quadrantMargin = 0.0;
        double boundsX = 0.0;
        double boundsY = 0.0;
        if (centerAngle <= SECOND_QUA && centerAngle >= FIRST_QUA) {
            //左上
            quadrantMargin = getLabelMargin(leftUp.size(), tg_height);
            // Left-side labels are right-aligned at tangent - margin. If the gap is too narrow,
            // they start at 1% of the column width instead.
            boundsX = ((margin > 0) ? (tangent - margin - tg_width) : (eachWidth * MARGIN_WIDTH))
                    + (eachWidth * i);

            int tmp = leftUp.indexOf(new Double(centerAngle));
            boundsY = tmp * (quadrantMargin + tg_height) + quadrantMargin;
            if (tmp >= 0 && tmp < leftUp.size()) {
                // Marking the slot as used lets a later slice with an equal rounded angle find the
                // next slot. The list keeps its size, so the spacing does not change.
                leftUp.set(tmp, new Double(Double.MAX_VALUE));
            }
        } else if (centerAngle <= THRID_QUA && centerAngle > SECOND_QUA) {
            //左下
            quadrantMargin = getLabelMargin(leftDown.size(), tg_height);
            boundsX = ((margin > 0) ? (tangent - margin - tg_width) : (eachWidth * MARGIN_WIDTH))
                    + (eachWidth * i);

            int tmp = leftDown.indexOf(new Double(centerAngle));
            // Lower-left labels stack downward from the vertical middle, with index 0 nearest 180
            // degrees.
            boundsY = tmp * (quadrantMargin + tg_height) + quadrantMargin + bounds.getHeight() / 2;
            if (tmp >= 0 && tmp < leftDown.size()) {
                leftDown.set(tmp, new Double(Double.MAX_VALUE));
            }
        } else if (centerAngle <= FOUTH_QUA && centerAngle > THRID_QUA) {
            //右下
            quadrantMargin = getLabelMargin(rightDown.size(), tg_height);
            // Right-side labels start just past the pie plus margin. If the gap is too narrow,
            // they are right-aligned at 99% of the column width.
            boundsX = ((margin > 0) ? (tangent + getPieDimension(i) + margin)
                    : (eachWidth * (1 - MARGIN_WIDTH) - tg_width))
                    + (eachWidth * i);

            int tmp = rightDown.indexOf(new Double(centerAngle));
            // Lower-right labels stack upward from the bottom edge, with index 0 nearest 270
            // degrees.
            boundsY = bounds.getHeight() - (tmp + 1) * (tg_height + quadrantMargin);
            if (tmp >= 0 && tmp < rightDown.size()) {
                rightDown.set(tmp, new Double(Double.MAX_VALUE));
            }

        } else {
            //右上
            quadrantMargin = getLabelMargin(rightUp.size(), tg_height);
            boundsX = ((margin > 0) ? (tangent + getPieDimension(i) + margin)
                    : (eachWidth * (1 - MARGIN_WIDTH) - tg_width))
                    + (eachWidth * i);
            int tmp = rightUp.indexOf(new Double(centerAngle));
            // Upper-right labels stack upward from the vertical middle, with index 0 nearest 0
            // degrees.
            boundsY = bounds.getHeight() / 2 - (tmp + 1) * (tg_height + quadrantMargin);
            if (tmp >= 0 && tmp < rightUp.size()) {
                rightUp.set(tmp, new Double(Double.MAX_VALUE));
            }
        }

        //赋值
        labelBounds.setRect(boundsX, boundsY, tg_width, tg_height);
        //计算完标签的边框
        return labelBounds;
    }
    
    private void clearList() {
        leftUp.clear();
        leftDown.clear();
        rightUp.clear();
        rightDown.clear();
    }

    /**
     * 获取该类别下所有序列中最大标签的宽度
     *
     * @param i 类别索引
     * @return 最大的标签宽度
     */
    protected double getMaxLabelWidth(int i, int resolution) {
        double maxLabelWidth_tmp = 0.0;
        DataPoint dataPoint;
        TextAttr textAttr;
        for (int sIndex = 0, sSize = getSeriesSize(); sIndex < sSize; sIndex++) {
            dataPoint = getSeries(sIndex).getDataPoint(i);
            AttrContents attrContents = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class, dataPoint, null);
            textAttr = attrContents.getTextAttr();
            // Points without text attributes or without a label do not count. A null-valued point
            // with a label still counts.
            if (textAttr == null || dataPoint.getDataLabel() == null) {
                continue;
            }
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(dataPoint.getDataLabel().getText(), textAttr, resolution);
            maxLabelWidth_tmp = Math.max(maxLabelWidth_tmp, dim.getWidth());

        }
        return maxLabelWidth_tmp;
    }

    private transient double maxLabelWidth = 0;

    /**
     * 绘制PlotGlyph对象
     *
     * @param g 绘图上下文Graphics
     */
    public void draw(Graphics g, final int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        drawInfo(g);

        // The base shapes were built in plot-local coordinates, so the graphics origin is moved to
        // the plot's corner while they paint and is restored before the parent draws.
        g2d.translate(getBounds().getX(), getBounds().getY());
        // Only one base is painted. The 3D base wins if both exist.
        if (arc3DStyleBase != null) {
            arc3DStyleBase.paintStyle(g);
        } else if (arcHighLightStyle != null) {
        	arcHighLightStyle.paintStyle(g);
        }
        g2d.translate(-getBounds().getX(), -getBounds().getY());

        // The parent paints after the base, so the base ends up underneath.
        super.draw(g, resolution);
    }

    public boolean equals(Object ob) {
        // Any two PiePlotGlyph instances count as equal, whatever their state.
        return (ob instanceof PiePlotGlyph);
    }

    public String getPlotGlyphType() {
        return "PiePlotGlyph";
    }
}
