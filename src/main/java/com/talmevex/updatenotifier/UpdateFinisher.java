/*
 * Applies a pending update staged under the tmp/update resource by handing it to the bootstrapper.
 * The install root is the parent of the application root when running from a jar, otherwise the
 * root itself. finishUpdates returns true when nothing is staged or everything was consumed, and
 * false when bootstrapping fails or throws, or leaves staged files behind.
 */
package com.talmevex.updatenotifier;

import com.talmevex.rsmanager.Launcher;

import java.io.File;

import org.appwork.tinybootstrap.TinyBootstrap;
import org.appwork.utils.Application;
import org.appwork.utils.Files;
import org.appwork.utils.logging.Log;

/**
 * Diese Klasse finalisiert ein Downloader update
 */
public class UpdateFinisher {


    /**
     * Checkt tmp/update nach updates
     * 
     * @return
     */
    public static synchronized boolean finishUpdates() {
        File root;
        if (Application.isJared(Launcher.class)) {
            root = new File(Application.getRoot()).getParentFile();
        } else {
            root = new File(Application.getRoot());
        }

        // Without a staging directory there is nothing to apply.
        if (!Application.getRessource("/tmp/update").exists()) { return true; }
        if (Files.getFiles(false, true, Application.getRessource("/tmp/update")).size() > 0) {
            File script;
            try {
                if (!TinyBootstrap.bootstrap(root, script = Application.getRessource("/tmp/update"),false)) { return false; }
            } catch (Throwable e) {
                Log.exception(e);
                return false;
            } finally {
                try {
                    // The bootstrapper's error log is written as warnings whether bootstrapping
                    // succeeded, failed or threw.
                    for (final String str : TinyBootstrap.errLog) {
                        Log.L.warning(str);
                    }
                } catch (final Throwable e) {
                    Log.exception(e);
                }

            }


            // Success is judged by the staging directory being empty afterwards.
            if (Files.getFiles(false, true, script).size() == 0) { return true; }

            return false;

        }
        return true;
    }

 

}
