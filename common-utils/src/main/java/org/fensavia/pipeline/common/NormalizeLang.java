package org.fensavia.pipeline.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps ISO 639 three-letter language codes to their two-letter forms, so a language such as "fra"
 * becomes "fr".
 */
public class NormalizeLang {
	
	private static volatile Map<String,String> langMap = null;
	
	/** 
	 * Normalize language code
	 *
	 * @param locale the locale to normalize
	 * @return a locale with the corresponding valid ISO language. If input is already valid,
	 * return input, otherwise, return the input with a normalized language.
	 *
	 */
	public static Locale normalize(Locale locale) {
		// The table is built on the first call and reused after that; it is shared only once full.
		if (langMap == null) {
			String[] l =  Locale.getISOLanguages();
			Map<String,String> map = new HashMap<String,String>(l.length);
			for (String s: l) {
				map.put(new Locale(s).getISO3Language(),s);
			}
			langMap = map;
		}
		// Keys are only three-letter codes, so a locale with a two-letter or unknown language is
		// returned unchanged.
		String twoLetterLang = langMap.get(locale.getLanguage());
		if (twoLetterLang != null)
			return new Locale.Builder().setLocale(locale).setLanguage(twoLetterLang).build();
		else
			return locale;
	}
}
