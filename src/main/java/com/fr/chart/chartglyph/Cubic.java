/*
 * Models a 3D box (cuboid) for charts and turns it into 2D faces for drawing, hit-testing and JSON
 * export. The position, size and depth fields are pushed through the Projection in init, which
 * fills an eight-entry corner array. The face builders (top, bottom, left, right, front, back)
 * read that array, so every public path first calls init to bring the corners up to date with the
 * setters. draw always gradient-fills the front, right and top faces from a plain background
 * colour. The covers array chooses which faces the outline, background and border routines handle,
 * and in what order.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Iterator;

import org.apache.batik.ext.awt.LinearGradientPaint;

/**
 * 是图元基类的其中一个实现，实现该图元的功能同一般的Cubic。
 *
 */

public class Cubic extends GeneralGlyph implements Object3D {
	private static final long serialVersionUID = 7339367968061606971L;
	/**
	 * Face codes stored in covers; the switch statements below match on the same literal values 0
	 * to 5.
	 */
	public static final byte TOP = 0;
	public static final byte BOTTOM = 1;
	public static final byte LEFT = 2;
	public static final byte RIGHT = 3;
	public static final byte FRONT = 4;
	public static final byte BACK = 5;
    
	private float x = 0;
	private float y = 0;
	private float z = 0;
	private float width;
	private float height;
	private boolean isHorizontal = false;
	/**
	 * Extent along z: the back corners sit at z - deep, so a larger value pushes the back face
	 * further from the front.
	 */
	private float deep = 60;
	
	/**
	 * Default visible faces, in the order they are appended or painted; later faces overlap
	 * earlier ones.
	 */
	private byte[] covers = {TOP, RIGHT, FRONT};
	private Projection  projection = new Projection();
	
	/**
	 * Corners indexed as 0 (x,y), 1 (x+w,y), 2 (x,y+h), 3 (x+w,y+h) at depth z, and 4 to 7 as the
	 * same corners at z - deep; only init writes this array.
	 */
	private Point2D[] points = new Point2D[8];
	private static final int ZERO = 0;
	private static final int ONE = 1;
	private static final int TWO = 2;
	private static final int THREE = 3;
	private static final int FOUR = 4;
	private static final int FIVE = 5;
	private static final int SIX = 6;
	private static final int SEVEN = 7;
	
	public Cubic(){
	}
	
	/**
	 * z stays 0 and deep keeps its default of 60 with this constructor.
	 */
	public Cubic(double x,double y,
				 double width,double height){
		this.x = (float)x;
		this.y = (float)y;
		this.width = (float)width;
		this.height = (float)height;
	}
	
	/**
	 * The array is stored as given, not copied, so later changes to it by the caller change which
	 * faces are handled.
	 */
	public void setCovers(byte[] covers){
		this.covers = covers;
	}
	
	public void setCubicWidthHeight(double width, double height){
		this.width = (float)width;
		this.height = (float)height;
	}

	public double getHeight() {
		return height;
	}

	public double getWidth() {
		return width;
	}
	
	public void setIsHorizontal(boolean isHorizontal){
		this.isHorizontal = isHorizontal;
	}
	
	public void setCubicPosition(double x, double y){
		this.x = (float)x;
		this.y = (float)y;
	}
	
	/**
	 * 正面与背面对应点之间在水平方向上的投影距离
	 */
	public double getGapWidth() {
		// Points 0 and 4 are the same (x,y) corner at the front and the back, so their x offset is
		// how far the depth shifts sideways after projection.
		Point2D[] points = getPoints();
		return Math.abs(points[FOUR].getX() - points[ZERO].getX());
	}

	/**
	 * 正面与背面对应点之间在竖直方向上的投影距离
	 */
	public double getGapHeight() {
		Point2D[] points = getPoints();
		// Vertical counterpart of getGapWidth, using the same front and back pair of corners.
		return Math.abs(points[ZERO].getY() - points[FOUR].getY());
	}

	public Point2D[] getPoints(){
		// Recomputes the corners from the current fields before returning the shared array, so
		// callers always see the latest geometry; later calls overwrite the entries they hold.
		init();
		return points;
	}
	
	public Point2D getBasePoint() {
		// Point 4 is the (x,y) corner on the back face.
		return getPoints()[4];
	}
	
	public void setCubic(double x, double y, double z, double width, double height, double deep){
		this.x = (float)x;
		this.y = (float)y;
		this.z = (float)z;
		this.width = (float)width;
		this.height = (float)height;
		this.deep = (float)deep;
	}

	public double getDeep() {
		return deep;
	}

	public void setDeep(double deep) {
		this.deep = (float)deep;
	}
	
	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * 在给定的Graphics对象上绘制该图形
	 * @param g 要绘制成的Graphics对象
	 * @param resolution 分辨率
	 */
	public void draw(Graphics g, int resolution) {
		Graphics2D g2d=(Graphics2D)g;
		Paint oldPaint = g2d.getPaint();
        
        // The setters never recompute the corners, so they must be projected again before any face
        // is built.
        init();
        
        //只有纯颜色背景时按渐变方式填充，其他背景不绘制
        Background background = getBackground();
        Color baseColor = null;
        
        if (background instanceof ColorBackground) {
            if (((ColorBackground) background).getColor() != null) {
                baseColor = (((ColorBackground) background).getColor());
            }
        }
        
        // When baseColor is null, no face is filled and only the saved paint is restored.
        if (baseColor != null) {//如果是pure的Background
	        
        	//正面渐变        	
        	Color startColor = baseColor;
        	Color endColor = ChartUtils.getColorFromBaseColor(baseColor, 0.0, -0.3, 0.35);
        	Color midColor = ChartUtils.getColorFromBaseColor(baseColor, 0.0, -0.1, 0.1);        	
        	// With this spread the colour goes from the base colour at 0 to the mid colour at 20%
        	// of the way, then eases to the darker end colour.
        	float[] dist = {0.0f, 0.2f, 1.0f};
        	Color[] colors = {startColor, midColor, endColor};
        	
        	Point2D startPoint, endPoint;
        	
        	//柱形图 和 条形图 的 背景渐变 方向 是 不同 的
        	//前面 是从左到右
        	//后者 是从下到上
        	if (isHorizontal){
        		// The horizontal case runs the gradient along the bottom edge, from point 2
        		// (x,y+h) to point 3 (x+w,y+h), so it goes across the width.
        		startPoint = points[TWO];
        		endPoint = points[THREE];
        	} else {
        		startPoint = points[TWO];
        		// The vertical case runs from point 2 (x,y+h) up to point 0 (x,y), so the gradient
        		// goes along the height.
        		endPoint = new Point2D.Double(points[ZERO].getX(), points[ZERO].getY());
        	}
        	
        	//起止点重合时无法生成渐变，改用纯色填充
        	if(startPoint.getX() == endPoint.getX() && startPoint.getY() == endPoint.getY()){
        		g2d.setPaint(midColor);
        	} else {
        		LinearGradientPaint p = new LinearGradientPaint(startPoint, endPoint, dist, colors);
        		g2d.setPaint(p);
        	}
        	// Faces are filled front, right, top whatever the covers array says, and the top face
        	// is drawn last so it overlaps the shared edges.
        	g2d.fill(front());
        	
        	
        	//侧面渐变        	
        	startColor = ChartUtils.getColorFromBaseColor(baseColor, 0.0, 0.1, -0.1);
        	midColor = ChartUtils.getColorFromBaseColor(baseColor, 0.0, -0.05, 0.2);
        	endColor = ChartUtils.getColorFromBaseColor(baseColor, 0.0, 0.05, 0.1);        	
        	dist = new float[]{0.0f, 0.7f, 1.0f};
        	colors = new Color[]{startColor, midColor, endColor};
        	
        	startPoint = points[THREE];
        	// The side gradient goes from point 3 (front, x+w,y+h) to point 5 (back, x+w,y), so it
        	// spans both depth and height.
        	endPoint = points[FIVE];
        	
        	if(startPoint.getX() == endPoint.getX() && startPoint.getY() == endPoint.getY()){
           		g2d.setPaint(midColor);
           	} else {
           		LinearGradientPaint p = new LinearGradientPaint(startPoint, endPoint, dist, colors);
        		g2d.setPaint(p);
        	}
        	g2d.fill(right());
        	
        	
        	//上面渐变        	
        	Color tStartColor = ChartUtils.getColorFromBaseColor(baseColor, 0.0, -0.05, 0.05);
        	Color tEndColor = ChartUtils.getColorFromBaseColor(baseColor, 0.0, -0.2, 0.3);
        	// Vertical two-colour gradient from the front top corner (point 0) to the back edge's
        	// y (point 5), so it shades the top face from front to back.
        	GradientPaint p2 = new GradientPaint(points[ZERO], tStartColor, new Point2D.Double(points[ZERO].getX(), points[FIVE].getY()), tEndColor);
        	g2d.setPaint(p2);
        	g2d.fill(top());
        }
        
        // The paint is restored on both paths, so callers keep their Graphics state.
        g2d.setPaint(oldPaint);
    }
    
    public void draw3DBase(Graphics g, int resolution) {
        Graphics2D g2d=(Graphics2D)g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        
        init();
        
        Color startColor, endColor;
        Paint paint;
        
       
        // The base face is drawn at 18% opacity so it reads as a faint shadow plane.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.18f));
        startColor = new Color(145, 151, 156);
        endColor = new Color(198, 205, 210);
        // Only the first entry of covers is checked here, so covers must hold at least one entry;
        // with the default covers, whose first entry is TOP, nothing is filled and only the
        // composite and paint are swapped and restored.
        if (covers[0] == BOTTOM) {
            // The end point shares x with point 2 and takes y from point 6, so the gradient runs
            // along the floor's depth.
            Point2D endPoint = new Point2D.Double(points[TWO].getX(), points[SIX].getY());
            paint = new GradientPaint(points[TWO], startColor, endPoint, endColor);
            g2d.setPaint(paint);
            g2d.fill(bottom());
        } else if (covers[0] == LEFT) {
            // The start point takes point 0's x and point 4's y, so the gradient goes sideways
            // toward point 4 across the left face.
            Point2D startPoint = new Point2D.Double(points[ZERO].getX(), points[FOUR].getY());
            paint = new GradientPaint(startPoint, startColor, points[FOUR], endColor);
            g2d.setPaint(paint);
            g2d.fill(left());
        } 
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }
    
    /**
     * 绘制背景
     */
    private void paintBackground(Graphics2D g2d){
        if( getBackground() != null ) {
            /** 实现3D效果 */
            Background brighterBackground = getBrighterBackground();
            Background darkerBackground = getDarkerBackground();
            
            if (covers != null){
            	for (int i = 0; i < covers.length; i++){
            		switch(covers[i]){
            			case 0: //TOP
            				brighterBackground.paint(g2d, top());
            				break;
            			case 1 : //BOTTOM
            				brighterBackground.paint(g2d, bottom());
            				break;
            			case 2 : //LEFT 
            				darkerBackground.paint(g2d, left());
            				break;	            				
            			case 3 : // RIGHT
            				darkerBackground.paint(g2d, right());
            				break;
            			case 4 : // FRONT
            				getBackground().paint(g2d, front());
            				break;
            			case 5 : // BACK
            				getBackground().paint(g2d, back());
            				break;
            			default :
            				break;
            		}
            	}
            }
        }
    }
    
    
    private void paintLine(Graphics2D g2d) {
        int lineStyle = getBorderStyle();
        // A style of 0 means no border, and so does a null colour. The paint set here is not
        // restored afterwards, only the stroke.
        if ((lineStyle != 0) && (getBorderColor() != null)) {
            Stroke oldStroke = g2d.getStroke();
            g2d.setStroke(GraphHelper.getStroke(lineStyle));
            g2d.setPaint(getBorderColor());
            if (covers != null){
            	for (int i = 0; i < covers.length; i++){
            		switch(covers[i]){
        				case 0: //TOP
        					g2d.draw(top());
        					break;
        				case 1 : //BOTTOM
        					g2d.draw(bottom());
        					break;
        				case 2 : //LEFT 
        					g2d.draw(left());
        					break;	            				
        				case 3 : // RIGHT
        					g2d.draw(right());
        					break;
        				case 4 : // FRONT
        					g2d.draw(front());
        					break;
        				case 5 : // BACK
        					g2d.draw(back());
        					break;
        				default :
        					break;
        			}
            	}
            }
            g2d.setStroke(oldStroke);
        }
    }
    
    /**
     * Backgrounds other than a plain colour, and colour backgrounds with a null colour, come back
     * unchanged.
     */
    private Background getBrighterBackground() {
        Background background = getBackground();

        if (background instanceof ColorBackground) {
            if (((ColorBackground) background).getColor() != null) {
                background = ColorBackground.getInstance(((ColorBackground) background).getColor().brighter());
            }
        }
        return background;
    }
    
    /**
     * Mirror of getBrighterBackground, using Color.darker instead.
     */
    private Background getDarkerBackground() {
        Background background = getBackground();

        if (background instanceof ColorBackground) {
            if (((ColorBackground) background).getColor() != null) {
                background = ColorBackground.getInstance(((ColorBackground) background).getColor().darker());
            }
        }
        return background;
    }

    private void init(){
    			// Front corners sit at depth z and back corners at z - deep, with the same x,y
    			// order in both halves; the face builders depend on this index layout.
    			points[ZERO] = projection.projectee(x, y, z);
		        points[ONE] = projection.projectee( x + width, y, z );
		        points[TWO] = projection.projectee( x, y + height, z );
		        points[THREE] = projection.projectee( x + width, y + height, z );
		        points[FOUR] = projection.projectee( x, y, z - deep );
		        points[FIVE] = projection.projectee( x + width, y, z - deep );
		        points[SIX] = projection.projectee( x, y + height, z - deep );
		        points[SEVEN] = projection.projectee( x + width, y + height, z - deep );
    }
	
	/**
	 * 柱状的顶面轮廓
	 * @return Path2D
	 */
	private GeneralPath top(){
		GeneralPath topArea = new GeneralPath();
		topArea.moveTo((float)points[ZERO].getX(),(float)points[ZERO].getY());
		topArea.lineTo((float)points[ONE].getX(),(float)points[ONE].getY());
		topArea.lineTo((float)points[FIVE].getX(),(float)points[FIVE].getY());
		topArea.lineTo((float)points[FOUR].getX(),(float)points[FOUR].getY());
		topArea.closePath();
		return topArea;
	}
	
	/**
	 * 柱状的底面轮廓
	 * @return Path2D
	 */
	private GeneralPath bottom(){
		GeneralPath bottomArea = new GeneralPath();
		bottomArea.moveTo((float)points[TWO].getX(),(float)points[TWO].getY());
		bottomArea.lineTo((float)points[THREE].getX(),(float)points[THREE].getY());
		bottomArea.lineTo((float)points[SEVEN].getX(),(float)points[SEVEN].getY());
		bottomArea.lineTo((float)points[SIX].getX(),(float)points[SIX].getY());
		bottomArea.closePath();
		return bottomArea;
	}
	
	/**
	 * 柱状的右面轮廓
	 * @return Path2D
	 */
	private GeneralPath right(){
		GeneralPath rightArea = new GeneralPath();
		rightArea.moveTo((float)points[ONE].getX(),(float)points[ONE].getY());
		rightArea.lineTo((float)points[THREE].getX(),(float)points[THREE].getY());
		rightArea.lineTo((float)points[SEVEN].getX(),(float)points[SEVEN].getY());
		rightArea.lineTo((float)points[FIVE].getX(),(float)points[FIVE].getY());
		rightArea.closePath();
		return rightArea;
	}
	
	/**
	 * 柱状的左面轮廓
	 * @return Path2D
	 */
	private GeneralPath left(){
		GeneralPath leftArea = new GeneralPath();
		leftArea.moveTo((float)points[ZERO].getX(),(float)points[ZERO].getY());
		leftArea.lineTo((float)points[TWO].getX(),(float)points[TWO].getY());
		leftArea.lineTo((float)points[SIX].getX(),(float)points[SIX].getY());
		leftArea.lineTo((float)points[FOUR].getX(),(float)points[FOUR].getY());
		leftArea.closePath();
		return leftArea;
	}
	
	/**
	 * 柱状的正面轮廓
	 * @return Path2D
	 */
	private GeneralPath front(){
		GeneralPath frontArea = new GeneralPath();
		frontArea.moveTo((float)points[ZERO].getX(),(float)points[ZERO].getY());
		frontArea.lineTo((float)points[ONE].getX(),(float)points[ONE].getY());
		frontArea.lineTo((float)points[THREE].getX(),(float)points[THREE].getY());
		frontArea.lineTo((float)points[TWO].getX(),(float)points[TWO].getY());
		frontArea.closePath();
		return frontArea;
	}
	
	/**
	 * 将柱状靠远处的面轮廓
	 * @return Path2D
	 */
	public GeneralPath back(){
		GeneralPath backArea = new GeneralPath();
		backArea.moveTo((float)points[FOUR].getX(),(float)points[FOUR].getY());
		backArea.lineTo((float)points[FIVE].getX(),(float)points[FIVE].getY());
		backArea.lineTo((float)points[SEVEN].getX(),(float)points[SEVEN].getY());
		backArea.lineTo((float)points[SIX].getX(),(float)points[SIX].getY());
		backArea.closePath();
		return backArea;
	}
	
	/**
	 * 获得轮廓
	 */
	public Shape getFrontShape(){
		// init runs first because front reads the shared corners without refreshing them.
		init();
		return front();
	}

	/**
	 * 获取3D轮廓
	 */
    public Shape getOutline4Fill() {
    	init();
    	GeneralPath generalPath = new GeneralPath();
    	
    	if (covers != null){
        	for (int i = 0; i < covers.length; i++){
        		switch(covers[i]){
    				case 0: //TOP
    					generalPath.append(top(), false);
    					break;
    				case 1 : //BOTTOM
    					generalPath.append(bottom(), false);
    					break;
    				case 2 : //LEFT 
    					generalPath.append(left(), false);
    					break;	            				
    				case 3 : // RIGHT
    					generalPath.append(right(), false);
    					break;
    				case 4 : // FRONT
    					generalPath.append(front(), false);
    					break;
    				case 5 : // BACK
    					generalPath.append(back(), false);
    					break;
    				default :
    					break;
    			}
        	}
        }
    	
    	return generalPath;
    }
    
    /**
     * 根据上面得到的点，连接起来，计算轮廓
     */
    public Shape getShape() {
    	// Hit area and outline use only the front face, not the depth faces.
    	init();
    	return front();
    }
    
	/**
	 * 没有可选择的子图元
	 */
    public Iterator selectableChildren(){
    	// Always an empty iterator, because a cube has no child glyphs to select.
    	return Collections.EMPTY_LIST.iterator();
    }
    
    /**
     * 判定两个立方体是否相等
     */
    public boolean equals(Object ob) {
    	// Beyond super.equals, this compares only deep and the projection; the other fields of
    	// this class are not checked here.
    	return ob instanceof Cubic
				&& super.equals(ob)
				&& ((Cubic)ob).getDeep() == this.deep
				&& ComparatorUtils.equals(((Cubic)ob).getProjection(), this.projection);        
    }


    /**
     * 到json对象的转换
     * @param repo 资源库
     * @return json对象
     * @throws JSONException
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        js.put("x", x);
        js.put("y", y);
        js.put("z", z);
        js.put("width", width);
        js.put("height", height);
        js.put("deep", deep);
        // The corners are written as they stand after the last init, so any entry is null if no
        // geometry method has run yet.
        js.put("points", points);
        js.put("projection", projection.toJSONObject());
        return js;
    }
}
