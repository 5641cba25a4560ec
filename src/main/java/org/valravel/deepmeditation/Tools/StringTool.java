package org.valravel.deepmeditation.Tools;

/**
 * Capitalisation for names and labels shown on screen.
 */
public class StringTool {

    /** "meditation" gives "Meditation". Null and "" come back as they are. */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** Each word separated by spaces gets a capital first letter: "jane doe" gives "Jane Doe". */
    public static String capitalizeWords(String text) {
        if (text == null) return null;
        StringBuilder result = new StringBuilder();
        for (String word : text.split(" ", -1)) {
            if (result.length() > 0) result.append(' ');
            result.append(capitalizeFirstLetter(word));
        }
        return result.toString();
    }
}
