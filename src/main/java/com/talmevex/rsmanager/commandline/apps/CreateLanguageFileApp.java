/*
 * Handles "createlng". It takes a language name and a workspace path and checks the translation
 * files of three source trees against their key classes. It then builds one combined localization
 * file, writes it into the localization directory as the name plus ".loc", and exits the JVM.
 */
package com.talmevex.rsmanager.commandline.apps;

import com.talmevex.translation.RsApiTranslation;
import com.talmevex.rsmanager.commandline.CommandApp;
import com.talmevex.rsmanager.commandline.CommandEvent;
import com.talmevex.rsmanager.localization.TranslationKeys;

import java.io.File;

import org.appwork.utils.IO;
import org.appwork.utils.locale.APPWORKUTILS;
import org.appwork.utils.locale.Loc;
import org.appwork.utils.locale.TranslateUtils;
import org.appwork.utils.parser.SourceParser;

public class CreateLanguageFileApp extends CommandApp {

    public CreateLanguageFileApp() {
        super("createlng");
        super.addParameter("file", "lng-name e.g. de_DE");
        super.addParameter("ws", "Workspace");
        setDescription(TranslationKeys.CREATELANGUAGEFILE_DESC.translate());

    }

    @Override
    public void execute(CommandEvent evt) {
        try {
            // args[0] is the language name and args[1] is the workspace. With fewer than two
            // arguments, the index exception is caught and printed below, and the process still
            // exits.
            String save = evt.getArgs()[0];
            String ws = evt.getArgs()[1];
            boolean write = true;
            // Source paths are joined with backslashes, so they only resolve on a Windows-style
            // layout.
            TranslateUtils.checkTranslateFiles(new SourceParser(new File(ws + "\\RSManager\\src")), TranslationKeys.class, write);
            TranslateUtils.checkTranslateFiles(new SourceParser(new File(ws + "\\JavaTalmevexAPI\\src")), RsApiTranslation.class, write);
            TranslateUtils.checkTranslateFiles(new SourceParser(new File(ws + "\\AppWorkUtils\\src")), APPWORKUTILS.class, write);

            // Combines three source directories and their three key classes into a single file's
            // contents.
            String ret = TranslateUtils.createLocFile(save, new File[] { new File(ws + "\\AppWorkUtils\\src\\"), new File(ws + "\\RSManager\\src"), new File(ws + "\\JavaTalmevexAPI\\src") }, new Class<?>[] { APPWORKUTILS.class, TranslationKeys.class, RsApiTranslation.class });
            File file = new File(Loc.A_LOCALIZATION_DIR, save + ".loc");
            System.out.println("Write to " + file);
            // Any existing file is deleted first, so the output holds only the newly generated
            // contents.
            file.delete();
            IO.writeStringToFile(file, ret);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the process ends here with status 1 after both success and failure.
        System.exit(1);

    }

}
