package com.amazon.social.util;

import com.amazon.ebook.util.text.LanguageTag;
import com.amazon.ebook.util.text.SortFriendlyFormat;
import com.amazon.ebook.util.text.StringUtil;

import java.util.Locale;

/**
 * Format friend names so they can then be alphabetically sorted using default
 * sort order. Punctuation other than apostrophes is removed and leading
 * articles can be moved to the end.
 */
public class SortFriendlyFriendFormat extends SortFriendlyFormat {
	/**
	 * punctuation characters to preserve
	 */
	private final static String CHARS_TO_PRESERVE = "[\\']";

	/**
	 * Get instance for default locale
	 * 
	 * @return instance
	 */
	public static SortFriendlyFriendFormat getInstance() {
		// The default locale is read on every call, not cached.
		return getInstance(Locale.getDefault());
	}

	/**
	 * Get instance for given locale
	 * 
	 * @param locale
	 * @return instance
	 */
	public static SortFriendlyFriendFormat getInstance(final Locale locale) {
		// Locale and language factories without the flag pass false, and each call builds a new
		// instance.
		return new SortFriendlyFriendFormat(locale, false);
	}

	/**
	 * Get an instance for the given language
	 * 
	 * @param language
	 * @return instance
	 */
	public static SortFriendlyFriendFormat getInstance(final String language) {
		return new SortFriendlyFriendFormat(LanguageTag.toLocale(language),
				false);
	}

	/**
	 * Get instance for given locale
	 * 
	 * @param locale
	 * @param dontGuessPronunciation
	 *            passed on to the base format
	 * @return instance
	 */
	public static SortFriendlyFriendFormat getInstance(final Locale locale,
			boolean dontGuessPronunciation) {
		return new SortFriendlyFriendFormat(locale, dontGuessPronunciation);
	}

	/**
	 * Get an instance for the given language
	 * 
	 * @param language
	 * @param dontGuessPronunciation
	 *            passed on to the base format
	 * @return instance
	 */
	public static SortFriendlyFriendFormat getInstance(final String language,
			boolean dontGuessPronunciation) {
		return new SortFriendlyFriendFormat(LanguageTag.toLocale(language),
				dontGuessPronunciation);
	}

	/**
	 * Constructor for the given locale.
	 * 
	 * @param locale
	 *            locale for which string format is sort-friendly
	 * @param dontGuessPronunciation
	 *            passed on to the base format
	 */
	private SortFriendlyFriendFormat(final Locale locale,
			boolean dontGuessPronunciation) {
		// Only characters matching this class, the apostrophe, survive punctuation removal.
		super(locale, CHARS_TO_PRESERVE, dontGuessPronunciation);
	}

	@Override
	public String format(final String str) {
		// The one-argument form always moves articles.
		return format(str, true);
	}

	
	/**
	 * Make string sort-friendly.
	 * 
	 * Punctuation is removed, except for the characters designated to be
	 * preserved, articles are optionally moved and a CJK prefix is added.
	 * 
	 * @param str input string
	 * @param shouldMoveArticles indicates if articles should be moved (true) or not (false)
	 * @return formatted string, or the input itself if it is empty
	 */
	public String format(final String str, boolean shouldMoveArticles) {
		if (!StringUtil.isEmpty(str)) {
			String s = removePunctuation(str);

			if(shouldMoveArticles)
			{
				// Article moving works on the punctuation-stripped text; the untouched input is
				// passed alongside it.
				s = moveArticles(s, str);
			}
			
			// Trim runs last, after the CJK prefix is added, so spaces left at either end by the
			// earlier steps are dropped from the final result.
			return addCJKPrefix(s).trim();
		} else {
			// Empty input skips every step and is returned unchanged.
			return str;
		}
	}

}
