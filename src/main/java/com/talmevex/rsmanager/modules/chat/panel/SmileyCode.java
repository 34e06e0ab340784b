/*
 * Holds one smiley's image name and its text codes, with the generated code "(imageName)" placed
 * first. replaceCodes swaps each code, in its HTMLTranscoder.encodeSimple form, for an img tag
 * naming the image. The text passed in must therefore already be encoded the same way.
 */
package com.talmevex.rsmanager.modules.chat.panel;

import org.appwork.utils.encoding.HTMLTranscoder;

/**
 * Holds information about a smiley. Contains the image name and all valid codes
 * 
 */
public class SmileyCode {
    private final String[] encodedCodes;
    private final String imageName;
    private final String[] codes;

    public SmileyCode(String imageName, String... codes) {
        this.encodedCodes = new String[codes.length + 1];
        // Index 0 of both arrays holds the generated code; the caller's codes follow from index 1.
        this.encodedCodes[0] = HTMLTranscoder.encodeSimple("(" + imageName + ")");
        for (int i = 0; i < codes.length; i++) {
            this.encodedCodes[i + 1] = HTMLTranscoder.encodeSimple(codes[i]);

        }
        this.codes = new String[codes.length + 1];
        this.codes[0] = "(" + imageName + ")";
        for (int i = 0; i < codes.length; i++) {
            this.codes[i + 1] = codes[i];

        }
        this.imageName = imageName;

    }

    public String getPrimaryCode() {

        // Returns the first code the caller passed, skipping the generated one; it requires at
        // least one code in the constructor.
        return codes[1];
    }

    public String getImageName() {
        return imageName;
    }

    public String replaceCodes(String text) {
        for (String code : encodedCodes) {
            // Codes are replaced in array order, so the generated "(name)" form goes first.
            text = text.replace(code, "<img src=\"file:///" + imageName + "\">");

        }
        return text;

    }

}
