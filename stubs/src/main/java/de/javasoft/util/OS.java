/* Stand-in for de.javasoft's OS: the operating system this JVM runs on, from os.name. */
package de.javasoft.util;

public enum OS {
    Windows,
    Mac,
    Linux,
    Other;

    public static OS getCurrentOS() {
        final String name = System.getProperty("os.name", "").toLowerCase();
        if (name.startsWith("windows")) { return Windows; }
        if (name.startsWith("mac")) { return Mac; }
        if (name.contains("linux")) { return Linux; }
        return Other;
    }
}
