package com.fr.general;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * How the inside of a shape is painted: a color, an image, a texture and so on.
 */
public interface Background extends Serializable {

    /**
     * Fills the shape.
     */
    void paint(Graphics g, Shape shape);

    /**
     * Draws the outline of the shape with this background as its paint.
     */
    void drawWithGradientLine(Graphics g, Shape shape);

    /**
     * The JSON form of this background for the web client.
     */
    JSONObject toJSONObject() throws JSONException;

    /**
     * The name of the kind of background, such as "TextureBackground".
     */
    String getBackgroundType();

    /**
     * A copy of this background.
     */
    Object clone() throws CloneNotSupportedException;
}
