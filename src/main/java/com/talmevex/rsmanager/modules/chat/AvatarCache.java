/*
 * Supplies avatar icons for chat contacts and for the own account by checking three sources in
 * turn. It looks first in an in-memory map, then in a PNG file under tmp/avatar that is reused for
 * up to 48 hours, then in a fresh download at size 300. If none of them gives an image, a bundled
 * picture chosen by gender is used. The resolved image is then scaled to the requested size, and
 * that copy is cached under its own key.
 */
package com.talmevex.rsmanager.modules.chat;

import com.talmevex.contact.ContactApi;
import com.talmevex.contact.ContactInfo;
import com.talmevex.contact.ContactInfo.Gender;
import com.talmevex.http.HttpConnection;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.appwork.utils.Application;
import org.appwork.utils.ImageProvider.ImageProvider;
import org.appwork.utils.logging.Log;

public class AvatarCache {
    /**
     * Created eagerly when the class loads; every caller shares this one map through getInstance.
     */
    private static final AvatarCache INSTANCE = new AvatarCache();

    /**
     * to avoid to much iops, we keep the loaded images cached here
     */
    private final HashMap<String, Image> imageCache;

    /**
     * The tcv parameter carries the current millis, so each request URL differs. On any exception
     * the partial file is deleted and null is returned. ImageIO.read also gives null when no
     * reader fits the data.
     */
    private static BufferedImage downloadAvatarFile(final File file, final String avatarURL) {
        try {
            file.getParentFile().mkdirs();
            file.delete();// the images on server MIGHT have changed, we use
                          // tcv in url
            HttpConnection.download(new URL(avatarURL + "?tcv=" + System.currentTimeMillis()), file);
            return ImageIO.read(file);

        } catch (Exception e) {
            // there are no ressources
            file.delete();
            return null;
        }
    }

    /**
     * 
     * @return
     */
    public static AvatarCache getInstance() {
        return INSTANCE;
    }

    /**
     * Create a new instance of AvatarCache. This is a singleton class. Access
     * the only one instance by using {@link #getInstance()}.
     */
    private AvatarCache() {
        imageCache = new HashMap<String, Image>();
    }

    /**
     * Removes the disk file and every map entry whose key starts with avatarID, which covers the
     * unscaled image and all its "avatarID_w-h" scaled copies.
     */
    public void clearCachedAvatar(final String avatarID) {
        final File cache = Application.getRessource("tmp/avatar/" + avatarID + ".png");
        cache.delete();
        Iterator<Map.Entry<String, Image>> it = imageCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Image> next = it.next();
            if (next.getKey().startsWith(avatarID)) {
                it.remove();
            }
        }

    }

    /**
     * loads the avatar for given contact
     * 
     * 
     * @param contact
     * @param height
     * @return
     */
    public Icon getIcon(final ChatContact contact, final int width, final int height) {
        return loadIcon(contact.getContact().getAvatarID(), contact.getGender(), width, height);
    }

    /**
     * loads the avatar for given user
     * 
     * @param contact
     * @param height
     * @return
     */
    public Icon getIcon(final ContactInfo rcApi, final int width, final int height) {
        return loadIcon(rcApi.getAvatarID(), rcApi.getGender(), width, height);
    }

    private Icon loadIcon(final String avatarID, final Gender gender, final int width, final int height) {

        Image image = imageCache.get(avatarID);
        if (image == null) {
            final File cache = Application.getRessource("tmp/avatar/" + avatarID + ".png");
            // A missing file reports lastModified 0, so it also lands in the delete branch.
            // Otherwise a file older than 172,800,000 ms (48 hours) is dropped and fetched again
            // by the download step below.
            if (System.currentTimeMillis() - cache.lastModified() > 1000l * 60 * 60 * 48) {
                cache.delete();
            } else {
                if (cache.exists() && cache.length() > 0) {
                    try {
                        image = ImageIO.read(cache);
                    } catch (IOException e1) {
                        Log.exception(e1);
                    }
                    // Stored even when reading failed and image is null; the download step below
                    // then overwrites this entry.
                    imageCache.put(avatarID, image);
                }
            }
        }
        if (image == null) {
            final File cache = Application.getRessource("tmp/avatar/" + avatarID + ".png");
            image = downloadAvatarFile(cache, ContactApi.avatarUrl(avatarID, 300));
            imageCache.put(avatarID, image);
        }

        if (image == null) {

            try {
                // The fallback name is built from the gender, e.g. MALE gives "avatar_male"; it
                // replaces any null stored for this avatar ID.
                image = ImageProvider.getBufferedImage("avatar_" + gender.name().toLowerCase(), true);
                imageCache.put(avatarID, image);
            } catch (IOException e1) {
                Log.exception(e1);
            }

        }

        // Scaled copies are keyed by ID and size, e.g. ID abc at 63 by 63 gives "abc_63-63".
        Image ret = imageCache.get(avatarID + "_" + width + "-" + height);

        if (ret == null) {

            ret = ImageProvider.resizeWorkSpace(ImageProvider.scaleBufferedImage((BufferedImage) image, width, height), width, height);
            imageCache.put(avatarID + "_" + width + "-" + height, ret);

        }
        return new ImageIcon(ret);

    }

}
