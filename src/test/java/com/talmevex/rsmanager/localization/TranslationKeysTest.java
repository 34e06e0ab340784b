/*
 * Checks that TranslationKeys format their English defaults with arguments. After a test language
 * file is written and selected, the keys are expected to return its texts, but only once the
 * translation cache is cleared. The file contains a literal backslash-n that must come back as a
 * real line break. After each test the file is deleted and the locale and cache go back to
 * English, so later tests see English texts.
 */
package com.talmevex.rsmanager.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.appwork.utils.locale.Loc;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class TranslationKeysTest {

    @AfterEach
    public void backToEnglish() {
        new File(Loc.A_LOCALIZATION_DIR, "xx_TEST.loc").delete();
        Loc.setLocale("en");
        TranslationKeys.clearCachedTranslations();
    }

    @Test
    public void formatsDefaultAndLanguageFileTexts() throws Exception {
        Loc.setLocale("en");
        TranslationKeys.clearCachedTranslations();
        assertEquals("Retry #3", TranslationKeys.TRANSFERCONTROLLER_RETRY.translate(3));
        assertEquals("Buy Traffic", TranslationKeys.ACCOUNTBUYTRAFFIC_TITLE.translate());

        Loc.A_LOCALIZATION_DIR.mkdirs();
        // The file uses CRLF line ends, a comment line and spaces before the equals sign, which
        // the expected texts below must not contain.
        Files.write(new File(Loc.A_LOCALIZATION_DIR, "xx_TEST.loc").toPath(),
                "# test\r\nRSM:::TRANSFERCONTROLLER_RETRY      = Versuch Nr. %s\r\nRSM:::ACCOUNTBUYTRAFFIC_TITLE = Traffic\\nkaufen\r\n".getBytes(StandardCharsets.UTF_8));
        Loc.setLocale("xx_TEST");
        // the cached unformatted text stays until the cache is cleared
        assertEquals("Buy Traffic", TranslationKeys.ACCOUNTBUYTRAFFIC_TITLE.s());
        TranslationKeys.clearCachedTranslations();
        assertEquals("Traffic\nkaufen", TranslationKeys.ACCOUNTBUYTRAFFIC_TITLE.translate());
        assertEquals("Versuch Nr. 7", TranslationKeys.TRANSFERCONTROLLER_RETRY.translate(7));
        assertEquals("xx_TEST", Loc.getLocale());
    }
}
