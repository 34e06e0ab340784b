/* Stand-in for the org.appwork library's ZipIOReader: extracts a zip archive into a folder. */
package org.appwork.utils.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipIOReader {

    private final ZipFile zip;

    public ZipIOReader(final File zipFile) throws ZipIOException {
        try {
            zip = new ZipFile(zipFile);
        } catch (final IOException e) {
            throw new ZipIOException("Cannot open " + zipFile, e);
        }
    }

    public void extractTo(final File outputDir) throws ZipIOException, IOException {
        final String base = outputDir.getCanonicalPath() + File.separator;
        final Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            final ZipEntry e = entries.nextElement();
            final File out = new File(outputDir, e.getName());
            if (!out.getCanonicalPath().startsWith(base)) throw new ZipIOException("Entry outside the target folder: " + e.getName());
            if (e.isDirectory()) {
                out.mkdirs();
                continue;
            }
            out.getParentFile().mkdirs();
            try (InputStream in = zip.getInputStream(e)) {
                java.nio.file.Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (e.getTime() > 0) out.setLastModified(e.getTime());
        }
    }

    public void close() throws IOException {
        zip.close();
    }
}
