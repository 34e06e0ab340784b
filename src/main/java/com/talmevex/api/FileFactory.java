/*
 * Builds download URLs for an APIFile under a fixed files base address. createURL joins the file
 * ID and file name. createSecuredURL places the segment from createCustom between them.
 * createCustom can sign an expiry time with an MD5 over account, file ID, kill code and optional
 * extras, and can add a comment segment. Both URL builders can append bin=1 and turn a malformed
 * result into ApiException.
 */
package com.talmevex.api;

import com.talmevex.api.constants.DownloadAccessStatus;
import com.talmevex.api.data.APIFile;
import com.talmevex.exceptions.ApiException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import org.appwork.utils.Hash;

public class FileFactory {

	static public URL createURL(APIFile file, boolean forceAttachment) throws ApiException {
		// The file name must already be loaded; the file ID is appended as it stands, without a
		// check.
		if (file.getFileName() == null) throw new ApiException("No Filename. Get Filename first");

		StringBuilder sb = new StringBuilder();
		sb.append("http://www.talmevex.com/files/");
		sb.append(file.getFileID());
		sb.append('/');
		sb.append(file.getFileName());
		if (forceAttachment) {
			sb.append("?");
			sb.append("bin=1");
		}
		try {
			return new URL(sb.toString());
		} catch (MalformedURLException e) {
			throw new ApiException("Invalid Filename");
		}
	}

	static public URL createSecuredURL(APIFile file, TalmeVexApi API, long msValidFromNow, boolean forceAttachment, String comment, String restrictionAccount) throws ApiException, NoSuchAlgorithmException, UnsupportedEncodingException {
		// The kill code is required because createCustom hashes it; createCustom checks both
		// values again itself.
		if (file.getFileName() == null) throw new ApiException("No Filename. Get Filename first");
		if (file.getKillCode() == null) throw new ApiException("No KillCode. Get KillCode first");
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.talmevex.com/files/");
		sb.append(file.getFileID());
		sb.append('/');
		// This yields an empty string, a signed segment, a comment segment or both. Each segment
		// ends in '/', so the file name follows directly.
		sb.append(createCustom(file, API, msValidFromNow, comment, restrictionAccount));
		sb.append(file.getFileName());
		if (forceAttachment) {
			sb.append("?");
			sb.append("bin=1");
		}
		try {
			return new URL(sb.toString());
		} catch (MalformedURLException e) {
			throw new ApiException("Invalid Filename");
		}
	}

	/**
	 * encodes the part between http://www.talmevex.com/files and the
	 * fileName
	 */
	static public String createCustom(APIFile file, TalmeVexApi API, long msValid, String comment, String restrictionAccount) throws ApiException, UnsupportedEncodingException, NoSuchAlgorithmException {
		if (file.getFileName() == null) throw new ApiException("No Filename. Get Filename first");
		if (file.getKillCode() == null) throw new ApiException("No KillCode. Get KillCode first");
		if (comment != null) {
			comment = URLEncoder.encode(comment, "UTF-8");
			// The limit applies to the encoded text, so escapes count against it; for example "a
			// b" becomes "a+b" and "é" becomes six characters.
			if (comment.length() > 100) throw new ApiException("comment is longer than 100 bytes: " + comment);
		}
		StringBuilder sb = new StringBuilder();

		/*
		 * Signed part: "t<expiry>-<md5 of accountid,fileid,killcode,expiry[,restriction][,comment]>/"
		 */
		if(msValid>0){
			
			sb.append(API.getAccountId());
			sb.append(',');
			sb.append(file.getFileID());
			sb.append(',');
			sb.append(file.getKillCode());
			sb.append(',');
			// Reading the clock once keeps the hashed expiry and the 't' prefix identical; two
			// reads could fall in different seconds and make them differ.
			long time = System.currentTimeMillis();
			// Expiry is in whole seconds and truncated, e.g. time 10000 ms plus msValid 5500 gives
			// 15.
			sb.append((time + msValid) / 1000);
			// A restriction account is only signed for the two LIMITED share modes; for any other
			// mode it is silently left out.
			if (restrictionAccount != null && (file.getTrafficShareMode() == DownloadAccessStatus.ENABLED_ENCRYPTION_LIMITED || file.getTrafficShareMode() == DownloadAccessStatus.ENABLED_LOGGING_ENCRYPTION_LIMITED)) {
				sb.append(',');
				sb.append(restrictionAccount);

			}
			if (comment != null) {
				sb.append(',');
				sb.append(comment);
			}
			String key  = Hash.getMD5(sb.toString());
			// capacity() is at least length(), and delete stops at the end of the content, so this
			// clears everything before the prefix is written.
			sb.delete(0, sb.capacity());
			sb.append("t");
			sb.append((time+ msValid) / 1000);
			sb.append('-');
			sb.append(key);
			sb.append('/');
			
		}
		// The comment segment is added whether or not the link is signed, using the same encoded
		// text that was hashed.
		if (comment != null) {
			sb.append("c");
			sb.append(comment);
			sb.append('/');
		}

		return sb.toString();

	}
}
