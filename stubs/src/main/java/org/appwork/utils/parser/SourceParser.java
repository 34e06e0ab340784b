/* Stand-in for the org.appwork library's SourceParser: names the Java source root the translation tooling (TranslateUtils) works on. */
package org.appwork.utils.parser;

import java.io.File;

public class SourceParser {

    private final File root;

    public SourceParser(final File root) {
        this.root = root;
    }
}
