package com.talmevex.api.constants;

/**
 * RemoteFileType Indicates RemoteFileTypes that are still uploading etc..
 * 
 */
public class RemoteFileTypes {
	/**
	 * Values 1 to 5 are image formats. 250 and 255 are markers, so new formats must not use them.
	 */
	public static final int IMAGE_FORMAT_1       = 1;
	public static final int IMAGE_FORMAT_2       = 2;
	public static final int IMAGE_FORMAT_3       = 3;
	public static final int IMAGE_FORMAT_4       = 4;
	public static final int IMAGE_FORMAT_5       = 5;
	/**
	 * Filetype when the Remotefile is still Uploading
	 */
	public static final int UNFINISHED_UPLOAD    = 250;
	/**
	 * Filetype when no ImageExtension is detected
	 */
	public static final int INVALID_IMAGE_EXTENSION    = 255;
}
