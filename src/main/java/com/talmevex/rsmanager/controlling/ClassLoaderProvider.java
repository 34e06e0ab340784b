package com.talmevex.rsmanager.controlling;

/**
 * The class loader the modules are loaded with.
 */
public class ClassLoaderProvider {

    public static ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

}
