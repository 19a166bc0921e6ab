package com.fr.base.chart;

import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.FCloneable;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;
import java.util.Iterator;

/**
 * A drawable element of a chart with a shape and selectable children.
 */
public interface Glyph extends Serializable, FCloneable {

	public void draw(Graphics g, int sheetIndex);
	
	/**
	 * Raw Iterator: callers must cast each child themselves.
	 */
	public Iterator selectableChildren();
	
	public Shape getShape();
	
	/**
	 * @param repo
	 * @return
	 * @throws JSONException
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException;
}
