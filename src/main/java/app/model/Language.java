/*
 * Plain holder for a language's display name, its code and whether it is chosen in a list.
 */
package app.model;

/** A language offered in the language lists. */
public class Language {
    private String languageName, languageCode;
    /**
     * selected starts false and changes only through setSelected.
     */
    private boolean selected;

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
