/*
 * Builds, once at class load, the list of known smileys: a fixed set plus one for each
 * smiley_*.png file in the images resource folder. replaceSmileys applies every entry to a text in
 * list order.
 */
package com.talmevex.rsmanager.modules.chat.panel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.appwork.utils.Application;

public class SmileyRegistry {
    private static final SmileyRegistry instance = new SmileyRegistry();

    public static SmileyRegistry getInstance() {
        return instance;

    }

    private final ArrayList<SmileyCode> smileys;

    private SmileyRegistry() {
        smileys = new ArrayList<SmileyCode>();
        // List order is replacement order. Longer codes such as ":-))", "O:-)" and ">:)" are
        // registered before ":-)" and ":)", so the shorter codes cannot consume their characters
        // first.
        smileys.add(new SmileyCode("face-smile-big", ":-))", ":))", ":D", ":-D", ":oD"));
        smileys.add(new SmileyCode("face-angel", "O:-)", "O:)"));
        smileys.add(new SmileyCode("face-devilish", ">:)", ">:-)"));
        smileys.add(new SmileyCode("face-smile", ":-)", ":)", ":o)"));

        smileys.add(new SmileyCode("face-glasses", "8-)", "8)", "8o)"));
        smileys.add(new SmileyCode("face-crying", ":´-(", ":´("));
        smileys.add(new SmileyCode("face-grin", ";-)=)", ":-))"));
        smileys.add(new SmileyCode("face-kiss", ":-x", ":-*", ":-X"));
        smileys.add(new SmileyCode("face-plain", ":-|", ":|", ":o|"));
        smileys.add(new SmileyCode("face-sad", ":(", ":-(", ":o("));
        smileys.add(new SmileyCode("face-surprise", ":o", ":-o", ":O", ":-O"));
        smileys.add(new SmileyCode("face-wink", ";-)", ";)", ";P", ";-P"));
        smileys.add(new SmileyCode("love", "(h)"));

        // listFiles returns null when the folder is missing or unreadable, hence the null check;
        // files are added in whatever order listFiles returns them.
        File[] imgList = Application.getRessource("images").listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".png") && name.startsWith("smiley_")) return true;
                return false;
            }
        });
        if (imgList != null) {

            for (File imageFile : imgList) {
                // For a file smiley_cat.png the image name is "smiley_cat" and the extra code is
                // "(cat)", so both "(smiley_cat)" and "(cat)" turn into that image.
                smileys.add(new SmileyCode(imageFile.getName().replace(".png", ""), "(" + imageFile.getName().replace(".png", "").replace("smiley_", "") + ")"));
            }

        }

    }

    public ArrayList<SmileyCode> getSmileys() {
        // Returns the live list, not a copy, so a caller's changes affect replaceSmileys.
        return smileys;
    }

    public String replaceSmileys(String text) {
        for (SmileyCode c : smileys) {
            text = c.replaceCodes(text);
        }

        return text;

    }

}
