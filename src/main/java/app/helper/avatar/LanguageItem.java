/*
 * Plain holder for one row of the language list: two display names and the index that identifies
 * the language.
 */
package app.helper.avatar;

/**
 * One row of the language list. index is the language code stored under sp_key_language_code
 * and understood by AvatarUtils.applyLocale.
 */
public class LanguageItem {
    public String localName;
    public String englishName;
    public int index;

    public LanguageItem(String localName, String englishName, int index) {
        this.localName = localName;
        this.englishName = englishName;
        this.index = index;
    }
}
