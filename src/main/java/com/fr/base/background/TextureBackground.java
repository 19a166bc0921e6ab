/*
 * Fills or outlines a shape with a TexturePaint, always putting the previous paint back on the
 * Graphics2D afterwards. The paint is held in one field, shared by painting, equality, getImage
 * and the XML read and write methods. It is written as a TexturePaint child element and read back
 * from that same child tag. A set of static preset paints is built at class load from bundled GIF
 * resources, each tiled to the same anchor rectangle.
 */
package com.fr.base.background;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class TextureBackground extends AbstractBackground {

    private static final long serialVersionUID = 1994011909459388705L;
    
    /**
     * TexturePaint scales its image into this 58 by 42 anchor and repeats it from the origin. It
     * must stay declared above the preset constants, since static fields initialise in order and
     * the presets would otherwise receive null.
     */
    private static final Rectangle2D EMBEDED_IMAGE_RECT = new Rectangle2D.Double(0,0,58,42);
	/**
	 * Being transient, default Java serialization skips it, so a deserialized instance paints
	 * nothing until a paint is set again.
	 */
	private transient TexturePaint texturePaint = null;

	public TextureBackground() {
		// Gives an empty background; paint and drawWithGradientLine return without drawing while
		// the paint is null.
		this(null);
	}

	public TextureBackground(TexturePaint tp) {
		setTexturePaint(tp);
	}


	public void paint(Graphics g, Shape shape) {
		if (getTexturePaint() == null || shape == null) {
			return;
        }
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();

		// The texture is fixed to user-space coordinates through the anchor rectangle, so it does
		// not move with the shape's position.
		g2d.setPaint(getTexturePaint());
		g2d.fill(shape);
		g2d.setPaint(oldPaint);
	}

	public void drawWithGradientLine(Graphics g, Shape shape) {
		if (getTexturePaint() == null || shape == null) {
			return;
        }
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();

		g2d.setPaint(getTexturePaint());
		// Unlike paint, this strokes the outline with the texture using the current stroke.
		g2d.draw(shape);
		g2d.setPaint(oldPaint);
	}

	public TexturePaint getTexturePaint() {
		return texturePaint;
	}

	public void setTexturePaint(TexturePaint tp) {
		texturePaint = tp;
	}

	/**
	 * Equality rests only on the texture paints as ComparatorUtils.equals compares them.
	 */
	public boolean equals(Object obj) {
		return (obj instanceof TextureBackground)
			&& ComparatorUtils.equals(((TextureBackground)obj).texturePaint, this.texturePaint);
	}

    /**
     * Creates the JSON form of this background, same as the parent's.
     *
     * @return  background configuration
     * @throws JSONException
     *
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();

        return js;
    }

    /**
     * Returns null when no paint is set, rather than throwing.
     */
    public Image getImage() {
        return texturePaint != null? texturePaint.getImage() : null;
    }

    public String getBackgroundType() {
        // Matches the name attribute written by writeAdditionalAttr.
        return "TextureBackground";
    }

	//read
	public Background readAdditionalAttr(XMLableReader reader) {
		// The reader calls readXML for each node; only a child tagged TexturePaint replaces the
		// paint, and other tags are ignored. If no such child exists, the existing paint is left
		// as it is.
		reader.readXMLObject(new XMLReadable(){

				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						if (reader.getTagName().equals("TexturePaint")) {

							setTexturePaint(BaseXMLUtils.readTexturePaint(reader));

						}
					}
				}

			});
		// Returns this instance, so the caller receives the same background it read into.
		return this;
	}

	//write
	public void writeAdditionalAttr(XMLPrintWriter writer) {
		// The name is written even without a paint; then no child follows, and reading it back
		// leaves the paint unchanged.
		writer.attr("name", "TextureBackground");
		if (getTexturePaint() != null) {

			BaseXMLUtils.writeTexturePaint(writer, getTexturePaint());

		}
	}

	/**
	 * Each preset loads its image once, during class initialisation, and instances can share these
	 * constants.
	 */
	public static final TexturePaint NEWSPRINT_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Newsprint.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint RECYCLED_PAPER_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/RecycledPaper.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint PARCHMENT_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Parchment.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint STATIONERY_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Stationery.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint GREEN_MARBLE_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/GreenMarble.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint WHITE_MARBLE_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/WhiteMarble.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint BROWN_MARBLE_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/BrownMarble.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint GRANITE_TEXTURE_PAINT =  new TexturePaint(
	                   		createBufferedImage("/com/fr/base/background/images/Granite.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint BLUE_TISSUE_PAPER_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/BlueTissuePaper.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint PINK_TISSUE_PAPER_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/PinkTissuePaper.gif"),
			EMBEDED_IMAGE_RECT);


	public static final TexturePaint PURPLE_MESH_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/PurpleMesh.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint BOUQUET_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Bouquet.gif"),
			EMBEDED_IMAGE_RECT);



	public static final TexturePaint PAPYRUS_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Papyrus.gif"),
			EMBEDED_IMAGE_RECT);



	public static final TexturePaint CANVAS_TEXTURE_PAINT =  new TexturePaint(
	                   		createBufferedImage("/com/fr/base/background/images/Canvas.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint DENIM_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Denim.gif"),
			EMBEDED_IMAGE_RECT);



	public static final TexturePaint WOVEN_MAT_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/WovenMat.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint WATER_DROPLETS_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/WaterDroplets.gif"),
            EMBEDED_IMAGE_RECT);


	public static final TexturePaint PAPER_BAG_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/PaperBag.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint FISH_FOSSIL_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/FishFossil.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint SAND_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Sand.gif"),
			EMBEDED_IMAGE_RECT);



	public static final TexturePaint CORK_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Cork.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint WALNUT_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Walnut.gif"),
            EMBEDED_IMAGE_RECT);



	public static final TexturePaint OAK_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/Oak.gif"),
            EMBEDED_IMAGE_RECT);


	public static final TexturePaint MEDIUM_WOOD_TEXTURE_PAINT =  new TexturePaint(
			createBufferedImage("/com/fr/base/background/images/MediumWood.gif"),
            EMBEDED_IMAGE_RECT);


	/**
	 * TexturePaint needs a BufferedImage, so the classpath image read by BaseUtils is converted
	 * first.
	 */
	private static BufferedImage createBufferedImage(String res) {

		return GraphHelper.createBufferedImageFromImage(
						 BaseUtils.readImage(res));

	}

}
