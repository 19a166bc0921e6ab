/*
 * Rectangle whose x, y, width and height are UNIT values, converted to and from AWT pixel
 * rectangles at a given resolution. The geometry methods work on raw FU longs read via toFU and
 * rebuild their results through FU.getInstance. The fields are public and can be reassigned; the
 * copy constructor and clone give the copy its own UNIT clones.
 */
package com.fr.stable.unit;

import java.awt.Rectangle;

/**
 * 带UNIT的矩形区域
 *
 */
public class UnitRectangle implements Cloneable {
    /**
     * x轴坐标
     */
    public UNIT x;
    /**
     * y轴坐标
     */
    public UNIT y;
    /**
     * 宽
     */
    public UNIT width;
    /**
     * 高
     */
    public UNIT height;

    /**
     * 获取x轴坐标
     *
     * @return x轴坐标
     */
    public UNIT getX() {
        return this.x;
    }

    /**
     * 设置x轴坐标
     *
     * @param x x轴坐标
     */
    public void setX(UNIT x) {
        this.x = x;
    }

    /**
     * 获取y轴坐标
     *
     * @return y轴坐标
     */
    public UNIT getY() {
        return this.y;
    }

    /**
     * 设置y轴坐标
     *
     * @param y y轴坐标
     */
    public void setY(UNIT y) {
        this.y = y;
    }

    /**
     * 获取宽度
     *
     * @return 宽度
     */
    public UNIT getWidth() {
        return this.width;
    }

    /**
     * 设置宽度
     *
     * @param width 宽度
     */
    public void setWidth(UNIT width) {
        this.width = width;
    }

    /**
     * 获取高
     *
     * @return 高
     */
    public UNIT getHeight() {
        return this.height;
    }

    /**
     * 设置高
     *
     * @param height 高
     */
    public void setHeight(UNIT height) {
        this.height = height;
    }

    /**
     * 构造函数
     *
     * @param rec 矩形
     * @param resolution 分辨率
     */
    public UnitRectangle(Rectangle rec, int resolution) {
        // Each pixel value becomes pix × 3,657,600 / resolution FU, truncated, e.g. x = 48 at 96
        // dpi gives 1,828,800 FU; a resolution of 0 throws ArithmeticException.
        this.x = FU.valueOfPix(rec.x, resolution);
        this.y = FU.valueOfPix(rec.y, resolution);
        this.width = FU.valueOfPix(rec.width, resolution);
        this.height = FU.valueOfPix(rec.height, resolution);
    }

    public UnitRectangle(UnitRectangle rec){
    	// Any failure while copying, including a null rec or a null field, leaves all four fields
    	// at UNIT.ZERO instead of throwing.
    	try {
			this.x = (UNIT)rec.x.clone() ;
			this.y = (UNIT)rec.y.clone() ;
			this.width = (UNIT)rec.width.clone() ;
			this.height = (UNIT)rec.height.clone() ;
		} catch (Throwable e) {
			this.x = UNIT.ZERO;
			this.y = UNIT.ZERO;
			this.width = UNIT.ZERO;
			this.height = UNIT.ZERO;
		}
    }

    public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * 转变成Rectangle
     *
     * @param resolution 分辨率
     *
     * @return Rectangle
     */
    public Rectangle toRectangle(int resolution) {
        return new Rectangle(this.x.toPixI(resolution), this.y.toPixI(resolution),
                this.width.toPixI(resolution), this.height.toPixI(resolution));
    }

    /**
     * 是否相交
     *
     * @param r 另一矩形
     *
     * @return 如果相交返回true，否则false
     */
    public boolean intersects(UnitRectangle r) {
        long tw = this.width.toFU();
        long th = this.height.toFU();
        long rw = r.width.toFU();
        long rh = r.height.toFU();
		// A rectangle with zero or negative width or height never intersects anything.
		if (rw <= 0 || rh <= 0 || tw <= 0 || th <= 0) {
        	return false;
        }
        long tx = this.x.toFU();
        long ty = this.y.toFU();
        long rx = r.x.toFU();
        long ry = r.y.toFU();
        // From here rw, rh, tw and th hold far edges (origin plus size) rather than sizes.
        rw += rx;
        rh += ry;
        tw += tx;
        th += ty;
        // Each far edge must lie strictly past the other's near edge, so rectangles that only
        // touch do not intersect; e.g. (0,0,10,10) and (10,0,5,5) give tw = 10, which is not
        // greater than rx = 10, so the result is false.
        return ((rw < rx || rw > tx) &&
                (rh < ry || rh > ty) &&
                (tw < tx || tw > rx) &&
                (th < ty || th > ry));
    }

    /**
     * 相交的矩形区域
     *
     * @param r 另一矩形
     *
     * @return 相交的区域
     */
    public UnitRectangle intersection(UnitRectangle r) {
        long tx1 = this.x.toFU();
        long ty1 = this.y.toFU();
        long rx1 = r.x.toFU();
        long ry1 = r.y.toFU();
        long tx2 = tx1;
        tx2 += this.width.toFU();
        long ty2 = ty1;
        ty2 += this.height.toFU();
        long rx2 = rx1;
        rx2 += r.width.toFU();
        long ry2 = ry1;
        ry2 += r.height.toFU();
		// The overlap's near edges are the larger of the two origins.
		if (tx1 < rx1) {
			tx1 = rx1;
		}
		if (ty1 < ry1) {
			ty1 = ry1;
		}
		// Its far edges are the smaller of the two far edges.
		if (tx2 > rx2) {
			tx2 = rx2;
		}
		if (ty2 > ry2) {
			ty2 = ry2;
		}
        // Sizes are far minus near; with no overlap they come out zero or negative and are still
        // returned. E.g. (0,0,10,10) with (5,5,10,10) gives (5,5,5,5), and with (20,0,5,5) it
        // gives (20,0,-10,5).
        tx2 -= tx1;
        ty2 -= ty1;
        return new UnitRectangle(FU.getInstance(tx1), FU.getInstance(ty1), FU.getInstance(tx2), FU.getInstance(ty2));
    }

    /**
     * 是否相等
     *
     * @param obj 对象
     *
     * @return true 若相等，否则 false
     */
    public boolean equals(Object obj) {
        // Each UNIT subclass shown compares its own class, so an FU of 1,440,000 does not equal
        // CM(1) here.
        if (obj instanceof UnitRectangle) {
            UnitRectangle r = (UnitRectangle) obj;
            return this.x.equals(r.x)
                    && this.y.equals(r.y)
                    && this.width.equals(r.width)
                    && this.height.equals(r.height);
        }
        // For any other type this is Object identity, which is false.
        return super.equals(obj);
    }

    /**
     * 克隆
     * <p/>
     *
     * @return 返回克隆对象
     * @throws CloneNotSupportedException 不支持clone
     */
    public Object clone() throws CloneNotSupportedException {
        // The shallow copy from super.clone is given separate UNIT clones; a
        // CloneNotSupportedException from a UNIT passes up to the caller.
        UnitRectangle rec = (UnitRectangle) super.clone();
        rec.x = (UNIT) this.x.clone();
        rec.y = (UNIT) this.y.clone();
        rec.width = (UNIT) this.width.clone();
        rec.height = (UNIT) this.height.clone();
        return rec;
    }

    /**
     * for debug
     */
    public String toString() {
        return getClass().getName()
                + "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
