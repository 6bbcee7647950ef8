/*
 * Turns free text and URL hosts into sets of lowercase word tokens, optionally dropping common
 * words, and orders suggestion lists newest first with a size cap. Both splitters strip every
 * character other than letters, digits and underscore and discard empty results, so one word
 * yields the same token from a title or a host.
 */
package co.miravio.utilities;

import android.net.Uri;

import co.miravio.models.AutocompleteSuggestion;

import com.ralvonix.apiclient.util.Strings;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AutocompleteHelper
{
    /**
     * Entries are lowercase because filterOutCommonWords compares them with tokens the splitters
     * have already lowercased.
     */
    private static final String[] SKIP_ARRAY = {
            "the", "a", "an", "org", "com", "co", "in", "net", "edu", "gov", "www",
            "api", "in", "from", "to", "of", "for", "on", "with", "at", "by",
            "up", "about", "into", "and", "but", "website", "not"
    };
    private static final HashSet<String> SKIP_SET = new HashSet<>(Arrays.asList(SKIP_ARRAY));

    public static Set<String> splitIntoWords(String words)
    {
        final Set<String> set = new HashSet<>();
        // The character class splits on runs of whitespace, dots and also the pipe character;
        // "Hello, World.com" gives "Hello,", "World" and "com", which the loop turns into hello,
        // world and com.
        final String[] wordSplit = words.split("[\\s|\\.]+");

        // remove all non-word characters from each word
        for (String word : wordSplit)
        {
            word = word.replaceAll("[^\\w]", "");
            word = word.toLowerCase(Locale.US);
            if (!Strings.isBlank(word))
            {
                set.add(word);
            }
        }

        return set;
    }

    public static Set<String> splitIntoWords(String words, boolean filter)
    {
        Set<String> set = splitIntoWords(words);

        return filter ? filterOutCommonWords(set) : set;
    }

    public static Set<String> splitURLDomain(String url)
    {
        final Set<String> set = new HashSet<>();
        final Uri uri = Uri.parse(url);

        if (uri == null || uri.getHost() == null)
        {
            return set;
        }

        final String host = uri.getHost();
        final String[] hostName = host.split("\\.");

        for (String word : hostName)
        {
            word = word.replaceAll("[^\\w]", "");
            word = word.toLowerCase(Locale.US);
            if (!Strings.isBlank(word))
            {
                set.add(word);
            }
        }

        return set;
    }

    public static Set<String> filterOutCommonWords(Collection<String> words)
    {
        Set<String> filteredWords = new HashSet<>();

        for (String word : words)
        {
            if (!SKIP_SET.contains(word))
            {
                filteredWords.add(word);
            }
        }

        return filteredWords;
    }

    public static List<AutocompleteSuggestion> getTopSuggestions(
            List<AutocompleteSuggestion> suggestions, int numItems)
    {
        // Sorts the caller's list in place by descending timestamp, so the argument itself is
        // reordered.
        Collections.sort(suggestions, new Comparator<AutocompleteSuggestion>()
        {
            @Override
            public int compare(AutocompleteSuggestion s1,
                    AutocompleteSuggestion s2)
            {
                return s2.getTimestampAdded() - s1.getTimestampAdded();
            }
        });

        if (suggestions.size() >= numItems)
        {
            // When trimming, the result is a subList view backed by the sorted input, not a copy;
            // shorter lists come back whole.
            suggestions = suggestions.subList(0, numItems);
        }

        return suggestions;
    }
}
