/*
 * Holds one autocomplete entry, which comes either from history or from search, and lets entries
 * be ordered and compared. Ordering sorts by type first and then by title. Equality and hashing
 * use title, type and category, and ignore description and timestamp.
 */
package co.miravio.models;

import android.content.Context;

import co.miravio.R;

public class AutocompleteSuggestion {
    /**
     * Declaration order matters here because compareTo ranks by ordinal, so history entries
     * (ordinal 0) sort before search entries (ordinal 1).
     */
    public enum SuggestionType {
        SUGGESTION_TYPE_HISTORY,
        SUGGESTION_TYPE_SEARCH
    }

    private String title;
    private String description;
    private SuggestionType suggestionType;
    private int timestampAdded;
    private String category;

    /**
     * Sets the timestamp to 0 and, through the next constructor, the category to the empty string.
     */
    public AutocompleteSuggestion(String title, String description, SuggestionType suggestionType){
        this(title, description, suggestionType, 0);
    }

    public AutocompleteSuggestion(String title, String description, SuggestionType suggestionType, int timestampAdded){
        this(title, description, suggestionType, timestampAdded, "");
    }

    public AutocompleteSuggestion(String title, String description, SuggestionType suggestionType, int timestampAdded, String category){
        this.title = title;
        this.description = description;
        this.suggestionType = suggestionType;
        this.timestampAdded = timestampAdded;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    /**
     * For search suggestions the stored description is ignored and the text is built from the
     * string resource with the title as its argument; for history entries the stored description
     * is returned as given, which may be null.
     */
    public String getDescription(Context context) {
        if (suggestionType == SuggestionType.SUGGESTION_TYPE_SEARCH) {
            return context.getString(R.string.search_for_string, title);
        } else {
            return description;
        }
    }

    public SuggestionType getSuggestionType() {
        return suggestionType;
    }

    /**
     * Compares type before title, so a history entry "zoo" sorts before a search entry "apple".
     * Titles of the same type compare with case-sensitive String ordering.
     */
    public int compareTo(AutocompleteSuggestion another) {

        if (this.getSuggestionType().ordinal() > another.getSuggestionType().ordinal()) {
            return 1;
        } else if (this.getSuggestionType().ordinal() < another.getSuggestionType()
                .ordinal()) {
            return -1;
        } else {
            return this.getTitle().compareTo(another.getTitle());
        }

    }

    /**
     * Title, type and category are dereferenced directly, so none of them may be null on this
     * object. Two entries that differ only in description or timestamp are equal.
     */
    public boolean equals(Object obj){
        AutocompleteSuggestion another;
        if (obj instanceof AutocompleteSuggestion) another = (AutocompleteSuggestion)obj;
        else return false;

        return title.equals(another.getTitle()) && suggestionType.equals(another.getSuggestionType()) && category.equals(another.getCategory());
    }

    /**
     * Sums the hashes of the same three fields equals compares, so equal entries always get equal
     * hash codes.
     */
    @Override
    public int hashCode(){
        int hashcode = 0;
        hashcode += title.hashCode();
        hashcode += suggestionType.hashCode();
        hashcode += category.hashCode();
        return hashcode;
    }

    public int getTimestampAdded() { return timestampAdded; }

    public String getCategory() { return category; }
}
