package com.calveria.commons.emf.bindings.generic.util;

/**
 * Formatting of Ecore names for display.
 */
public class EcoreFormatUtil {

  /**
   * Returns the name with its first letter in upper case.
   */
  public static String capName(String name) {
    // A null or empty name is returned unchanged.
    return name == null || name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }

  /**
   * Splits a camel case name into its words, joined by the separator: each upper case letter that
   * follows a lower case one, or that starts a word after an acronym, begins a new word.
   * 
   * @param name
   *          the name to format
   * @param separator
   *          the character put between the words
   * @param prefix
   *          a prefix to leave out of the result, or <code>null</code>
   * @param includePrefix
   *          whether the prefix stays in the result
   * @param lowerCase
   *          whether the words are put in lower case
   */
  public static String format(String name, char separator, String prefix, boolean includePrefix, boolean lowerCase) {
    if (name == null) {
      return null;
    }
    // The prefix is dropped only when something follows it, so a name equal to the prefix is kept
    // whole.
    if (prefix != null && !includePrefix && name.startsWith(prefix) && name.length() > prefix.length()) {
      name = name.substring(prefix.length());
    }
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // No separator goes before the first character. For example, "XMLFileName" with ' ' gives
      // "XML File Name": 'F' follows an upper case letter and precedes a lower case one, and 'N'
      // follows a lower case one.
      boolean wordStart = Character.isUpperCase(c) && i > 0
          && (Character.isLowerCase(name.charAt(i - 1)) || (i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1)) && Character.isUpperCase(name.charAt(i - 1))));
      if (wordStart) {
        result.append(separator);
      }
      result.append(lowerCase ? Character.toLowerCase(c) : c);
    }
    return result.toString();
  }
}
