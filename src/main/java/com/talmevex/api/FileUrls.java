/*
 * Builds download URLs of the form files/<fileId>/<name> under the talmevex.com host, adding
 * ?bin=1 when forceAttachment is set. getAuthenticatedUrl places the path from buildAuthPath
 * between the id and the name. For a positive validity, that path holds an MD5 key over the
 * account, file, kill code, expiry and optional extras.
 */
package com.talmevex.api;

import com.talmevex.account.TrafficShareState;
import com.talmevex.exceptions.ApiException;
import com.talmevex.api.model.FileInfo;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import org.appwork.utils.Hash;

public class FileUrls {

    public static URL getFileUrl(final FileInfo file, final boolean forceAttachment) throws ApiException {
        if (file.getFileName() == null) { throw new ApiException("No Filename. Get Filename first"); }
        final StringBuilder sb = new StringBuilder();
        sb.append("http://www.talmevex.com/files/");

        sb.append(file.getFileId());
        sb.append('/');
        sb.append(file.getFileName());
        if (forceAttachment) {
            sb.append("?");
            sb.append("bin=1");
        }

        URL url;
        try {
            // The file name is appended without encoding, and a MalformedURLException is rethrown
            // as ApiException, so callers handle only that checked type.
            url = new URL(sb.toString());
        } catch (final MalformedURLException e) {
            throw new ApiException("Invalid Filename");
        }
        return url;

    }

    public static URL getAuthenticatedUrl(final FileInfo file, final TalmeVexApi api, final long msValidFromNow, final boolean forceAttachment, String comment, final String restrictionAccount) throws ApiException, NoSuchAlgorithmException, UnsupportedEncodingException {
        if (file.getFileName() == null) { throw new ApiException("No Filename. Get Filename first"); }
        if (file.getKillCode() == null) { throw new ApiException("No KillCode. Get KillCode first"); }
        final StringBuilder sb = new StringBuilder();
        sb.append("http://www.talmevex.com/files/");

        sb.append(file.getFileId());
        sb.append('/');
        sb.append(FileUrls.buildAuthPath(file, api, msValidFromNow, comment, restrictionAccount));
        sb.append(file.getFileName());
        if (forceAttachment) {
            sb.append("?");
            sb.append("bin=1");
        }

        URL url;
        try {
            url = new URL(sb.toString());
        } catch (final MalformedURLException e) {
            throw new ApiException("Invalid Filename");
        }
        return url;

    }

    public static String buildAuthPath(final FileInfo file, final TalmeVexApi api, final long msValidFromNow, String comment, final String restrictionAccount) throws ApiException, UnsupportedEncodingException, NoSuchAlgorithmException {

        if (file.getFileName() == null) { throw new ApiException("No Filename. Get Filename first"); }
        if (file.getKillCode() == null) { throw new ApiException("No KillCode. Get KillCode first"); }
        // The comment is URL-encoded first, and the limit of 100 applies to the encoded length: a
        // space (encoded as +) counts 1 and é (encoded as %C3%A9) counts 6.
        if (comment != null) {
            comment = URLEncoder.encode(comment, "UTF-8");
            if (comment.length() > 100) { throw new ApiException("comment is longer than 100 bytes: " + comment); }
        }
        final StringBuilder sb = new StringBuilder();

        long time;
        // With a zero or negative validity no key is made, and the result is only the comment
        // segment, or an empty string.
        if (msValidFromNow > 0) {
            sb.append(api.getAccountId());
            sb.append(',');
            sb.append(file.getFileId());
            sb.append(',');
            sb.append(file.getKillCode());
            sb.append(',');
            // The current time is read once into time, so the expiry that is hashed equals the one
            // written to the path; for example, 1,000,000 ms now plus 60,000 ms gives 1060
            // seconds.
            sb.append(((time = System.currentTimeMillis()) + msValidFromNow) / 1000l);
            // restrict the link to the given account
            if (restrictionAccount != null) {
                // The restriction account is added only in the two encryption-limited modes; in
                // any other mode it is ignored and does not change the key.
                if (file.getMode() == TrafficShareState.ENABLED_ENCRYPTION_LIMITED || file.getMode() == TrafficShareState.ENABLED_LOGGING_ENCRYPTION_LIMITED) {
                    sb.append(',');
                    sb.append(restrictionAccount);
                }
            }
            if (comment != null) {
                sb.append(',');
                sb.append(comment);
            }
            final String key = Hash.getMD5(sb.toString());
            // Deleting up to the capacity clears the whole builder, because delete caps the end at
            // the current length; the builder then receives t<expiry>-<md5>/.
            sb.delete(0, sb.capacity());

            sb.append("t");

            sb.append(((time + msValidFromNow) / 1000l));
            sb.append('-');
            sb.append(key);
            sb.append('/');

        }

        // The comment segment follows the key, giving for example t1060-<md5>/chello/.
        if (comment != null) {
            sb.append("c");
            sb.append(comment);
            sb.append('/');
        }

        return sb.toString();
    }
}
