/*
 * Applies the saved language index to the application context through AvatarUtils.applyLocale, so
 * texts taken from that context match the activity once MainActivity restarts; call prepareRestart
 * before the restart.
 */
package app.feature.locale;

import app.base.AppContextHolder;
import app.helper.avatar.AvatarUtils;

/**
 * Housekeeping before MainActivity restarts in a newly chosen language.
 */
public class LocaleRestarter {

    /**
     * The language dialog applies the new locale to the activity only. The application context
     * gets the stored language too, so texts taken from it (toasts, notifications) follow the
     * choice after the restart.
     */
    public static void prepareRestart() {
        AvatarUtils.applyLocale(AppContextHolder.appContext, AvatarUtils.getSavedLanguageIndex());
    }
}
