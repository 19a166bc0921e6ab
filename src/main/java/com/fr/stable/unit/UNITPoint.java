package com.fr.stable.unit;

/**
 * 点，包含一个x轴和一个y轴坐标
 * <p/>
 */
public class UNITPoint implements Cloneable {
    /**
     * x轴坐标
     */
    public UNIT x;
    /**
     * y轴坐标
     */
    public UNIT y;

    /**
     * 构造函数
     */
    public UNITPoint() {
        // Starts at the origin, sharing the ZERO instance.
        this(UNIT.ZERO, UNIT.ZERO);
    }

    /**
     * 构造函数
     *
     * @param x x轴坐标
     * @param y y轴坐标
     */
    public UNITPoint(UNIT x, UNIT y) {
        this.x = x;
        this.y = y;
    }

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
     * 判断变量是否相同
     *
     * @param obj 对象
     *
     * @return true 若对象相同，否则false
     */
    public boolean equals(Object obj) {

        // Null coordinates in the argument throw; there is no matching hashCode override.
        return obj instanceof UNITPoint
                && ((UNITPoint) obj).x.equals(this.x)
                && ((UNITPoint) obj).y.equals(this.y);
    }

    /**
     * 克隆
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException 不支持克隆对
     */
    public Object clone() throws CloneNotSupportedException {
        // Copies both coordinates so changes to the clone's units do not reach this point.
        UNITPoint cloned = (UNITPoint) super.clone();
        cloned.x = (UNIT) this.x.clone();
        cloned.y = (UNIT) this.y.clone();
        return cloned;
    }

}
