/* Stand-in for the org.appwork library's Translate: the interface of the translation enums. */
package org.appwork.utils.locale;

public interface Translate {

    String s();

    String s(Object... args);

    String getDefaultTranslation();

    int getWildCardCount();

    default String translate(final Object... args) {
        return this.s(args);
    }
}
