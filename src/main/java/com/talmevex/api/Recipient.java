/*
 * Pairs a contact string with a RecipientType, whose API constant names the kind of id; the
 * factory method of normalizes file-id recipients before building one.
 */
package com.talmevex.api;

import com.talmevex.api.model.FileInfo;

import java.util.ArrayList;

public class Recipient {
    /**
     * For FILE_ID, a value that parses as an int is kept as it is. Anything else goes through
     * FileInfo.parseUrls and must yield exactly one file, whose id replaces the text; otherwise
     * IllegalArgumentException is thrown. The other types keep the receiver unchanged.
     */
    public static Recipient of(RecipientType publicId, String receiver) {
        switch (publicId) {
        case FILE_ID:
            try {
                Integer.parseInt(receiver);
            } catch (Exception e) {

                ArrayList<FileInfo> ret = FileInfo.parseUrls(receiver);
                if (ret.size() == 1) {
                    receiver = ret.get(0).getFileId() + "";
                } else {
                    throw new IllegalArgumentException("Recipient ID 'FileID' requires ONE valid FileID or URL");
                }
            }
            break;
        case ACCOUNT_ID:
            break;
        case PUBLIC_ID:
            break;
        case ADD_TIME:
            break;
        }
        return new Recipient(publicId, receiver);
    }

    public static enum RecipientType {
        FILE_ID("fileid"),
        ACCOUNT_ID("accountid"),
        PUBLIC_ID("pubid"),
        ADD_TIME("addtime");

        private String apiConstant;

        RecipientType(final String apiConstant) {
            this.apiConstant = apiConstant;
        }

        public String getApiConstant() {
            return apiConstant;
        }
    }

    private final String contact;
    private RecipientType type;

    public Recipient(final RecipientType type, final String contactString) {
        this.type = null;
        this.contact = contactString;
        this.type = type;
    }

    public String getContact() {
        return this.contact;
    }

    public RecipientType getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(this.contact).append("(").append(this.type).append(")").toString();
    }
}
