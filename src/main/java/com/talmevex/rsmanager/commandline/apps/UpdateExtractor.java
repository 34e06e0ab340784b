/*
 * Extracts a zip archive from a fixed local path into a fixed update directory. The target
 * directory is deleted first, and the args parameter is not read.
 */
package com.talmevex.rsmanager.commandline.apps;

import java.io.File;
import java.io.IOException;

import org.appwork.utils.Files;
import org.appwork.utils.zip.ZipIOException;
import org.appwork.utils.zip.ZipIOReader;

public class UpdateExtractor {
    public static void extractUpdate(String[] args) throws InterruptedException, IOException, ZipIOException {
        File f = new File("D:\\User\\jdoe\\workspace\\RSManager\\build\\nsis\\rsm.zip");

        final ZipIOReader zipReader = new ZipIOReader(f);

        File update = new File("C:\\Program Files\\TalmeVexManager5\\libs\\tmp\\update");
        try {
            // Deleting recursively before extracting leaves only the archive's contents in the
            // target. The finally block closes the reader even when deletion or extraction throws.
            Files.deleteRecursiv(update);
            zipReader.extractTo(update);
        } finally {
            zipReader.close();
        }

    }

}
