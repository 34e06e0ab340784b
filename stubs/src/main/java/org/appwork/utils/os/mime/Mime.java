/* Stand-in for the org.appwork library's mime helper (returned by CrossSystem.getMime()): system file icons per extension and mime type descriptions. */
package org.appwork.utils.os.mime;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

public class Mime {

    private final HashMap<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

    /** the system icon for files with this extension (null: no extension), scaled to width x height */
    public synchronized ImageIcon getFileIcon(final String extension, final int width, final int height) throws IOException {
        final String key = extension + "_" + width + "_" + height;
        ImageIcon ret = cache.get(key);
        if (ret == null) {
            final File tmp = File.createTempFile("icon", extension == null ? "" : "." + extension);
            try {
                final Icon icon = FileSystemView.getFileSystemView().getSystemIcon(tmp);
                final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                if (icon != null && icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
                    final BufferedImage src = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                    final Graphics2D gs = src.createGraphics();
                    icon.paintIcon(new JLabel(), gs, 0, 0);
                    gs.dispose();
                    final Graphics2D g = img.createGraphics();
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(src, 0, 0, width, height, null);
                    g.dispose();
                }
                ret = new ImageIcon(img);
                cache.put(key, ret);
            } finally {
                tmp.delete();
            }
        }
        return ret;
    }

    /** e.g. "image/png" -> "PNG image", "application/pdf" -> "PDF file" */
    public String getMimeDescription(final String mimeType) {
        if (mimeType == null || mimeType.indexOf('/') < 0 || mimeType.equals("application/octet-stream")) return "File";
        final String type = mimeType.substring(0, mimeType.indexOf('/'));
        String sub = mimeType.substring(mimeType.indexOf('/') + 1);
        sub = sub.substring(sub.lastIndexOf('.') + 1);
        if (sub.startsWith("x-")) sub = sub.substring(2);
        return sub.toUpperCase() + " " + (type.equals("application") ? "file" : type);
    }
}
