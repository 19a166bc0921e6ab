package com.fr.stable.unit;

import java.awt.Dimension;

/**
 * 尺寸类，图片相关的尺寸就是这里
 *
 * 
 */
public class UNITDimension implements Cloneable {
    /**
     * Public and mutable; setters and the add methods replace these references, and add results
     * are always FU.
     */
    public UNIT width;
    public UNIT height;

    /**
     * Both sides share the single ZERO instance.
     */
    public UNITDimension() {
        this(UNIT.ZERO, UNIT.ZERO);
    }

    public UNITDimension(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 设置长
     *
     * @param width 长
     */
    public void setWidth(UNIT width) {
        this.width = width;
    }

    /**
     * 返回长
     *
     * @return 长
     */
    public UNIT getWidth() {
        return this.width;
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
     * 返回高
     *
     * @return 高
     */
    public UNIT getHeight() {
        return this.height;
    }

    /**
     * 长度相加
     *
     * @param width 长
     *
     * @return 返回this对象
     */
    public UNITDimension addWidth(UNIT width) {
        // A null argument leaves the width unchanged; a null current width throws.
        this.width = this.width.add(width);
        return this;
    }

    /**
     * 高度相加
     *
     * @param height 高
     *
     * @return 返回this对象
     */
    public UNITDimension addHeight(UNIT height) {
        this.height = this.height.add(height);
        return this;
    }

    /**
     * 换Dimension
     *
     * @return Dimension
     */
    public Dimension toDimension(int resolution) {
        // Each side is truncated separately to whole pixels.
        return new Dimension(this.width.toPixI(resolution), this.height.toPixI(resolution));
    }

    /**
     * 是否相等
     *
     * @param obj 对象
     *
     * @return 若相等返回true
     */
    public boolean equals(Object obj) {

        // A null width or height in the argument throws NullPointerException.
        return obj instanceof UNITDimension
                && ((UNITDimension) obj).width.equals(this.width)
                && ((UNITDimension) obj).height.equals(this.height);
    }

    /**
     * 克隆
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Deep copy, so the clone does not share unit objects with this one.
        UNITDimension cloned = (UNITDimension) super.clone();
        cloned.width = (UNIT) this.width.clone();
        cloned.height = (UNIT) this.height.clone();
        return cloned;
    }

}
