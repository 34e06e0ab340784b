/* Stand-in for the org.appwork library's ImageProvider: loads images/<name>.png from the class path (or from the images folder under the application root), scales and caches them. */
package org.appwork.utils.ImageProvider;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.appwork.utils.Application;
import org.appwork.utils.logging.Log;

public class ImageProvider {

    private static final HashMap<String, BufferedImage> IMAGES = new HashMap<String, BufferedImage>();
    private static final HashMap<String, ImageIcon>     ICONS  = new HashMap<String, ImageIcon>();

    public static BufferedImage getBufferedImage(final String name, final boolean useCache) throws IOException {
        synchronized (IMAGES) {
            if (useCache && IMAGES.containsKey(name)) { return IMAGES.get(name); }
        }
        final String rel = "images/" + name + ".png";
        URL url = ImageProvider.class.getClassLoader().getResource(rel);
        if (url == null) {
            final File f = Application.getResource(rel);
            if (!f.exists()) { throw new IOException("Image not found: " + rel); }
            url = f.toURI().toURL();
        }
        final BufferedImage img = ImageIO.read(url);
        if (img == null) { throw new IOException("Not an image: " + url); }
        if (useCache) {
            synchronized (IMAGES) {
                IMAGES.put(name, img);
            }
        }
        return img;
    }

    /** the image scaled to fit width x height; IOException when there is no such image */
    public static ImageIcon getImageIcon(final String name, final int width, final int height, final boolean useCache) throws IOException {
        final String key = name + "_" + width + "x" + height;
        synchronized (ICONS) {
            if (useCache && ICONS.containsKey(key)) { return ICONS.get(key); }
        }
        final ImageIcon ret = new ImageIcon(scaleBufferedImage(getBufferedImage(name, useCache), width, height));
        if (useCache) {
            synchronized (ICONS) {
                ICONS.put(key, ret);
            }
        }
        return ret;
    }

    /** like the four-argument form, but a missing image gives a blank icon of that size */
    public static ImageIcon getImageIcon(final String name, final int width, final int height) {
        try {
            return getImageIcon(name, width, height, true);
        } catch (final IOException e) {
            Log.exception(e);
            return new ImageIcon(new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB));
        }
    }

    /** img scaled (up or down) to fit maxW x maxH, keeping its aspect ratio */
    public static BufferedImage scaleBufferedImage(final BufferedImage img, final int maxW, final int maxH) {
        final double f = Math.min(maxW / (double) img.getWidth(), maxH / (double) img.getHeight());
        final int w = Math.max(1, (int) Math.round(img.getWidth() * f)), h = Math.max(1, (int) Math.round(img.getHeight() * f));
        if (w == img.getWidth() && h == img.getHeight()) { return img; }
        final BufferedImage ret = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = ret.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return ret;
    }

    /** img centred on a transparent w x h canvas */
    public static BufferedImage resizeWorkSpace(final Image img, final int w, final int h) {
        final BufferedImage ret = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = ret.createGraphics();
        g.drawImage(img, (w - img.getWidth(null)) / 2, (h - img.getHeight(null)) / 2, null);
        g.dispose();
        return ret;
    }
}
