package com.fr.base.headerfooter;

import java.awt.geom.Dimension2D;

/**
 * An element of a report header or footer: a text, a page number, a date, an image or a line
 * break. Elements of a row are laid out side by side by their size.
 */
public abstract class HFElement implements Cloneable {

    /**
     * The size the element takes when painted at the resolution, in pixels.
     */
    public abstract Dimension2D getSize(int resolution);

    /**
     * Shallow copy: subclasses holding mutable fields share them with their copies.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A width and height in pixels.
     */
    static class Size extends Dimension2D {
        private double width;
        private double height;

        /**
         * Only elements of this package build sizes.
         */
        Size(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }

        /**
         * Dimension2D declares this setter, so a Size can change after it is made.
         */
        public void setSize(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }
}
