package com.PriviRel.other;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the continent and country list shipped with the app in assets/continent.xml:
 * &lt;continent name="Asia"&gt;&lt;country&gt;India&lt;/country&gt;...&lt;/continent&gt;.
 */
public class ContinentXML {

	private static final String FILE = "continent.xml";

	private List<String[]> pairs;

	/**
	 * @return every {continent, country} pair in file order; empty if the file cannot be read
	 */
	public List<String[]> getContinentCountries(Context context) {
		List<String[]> list = new ArrayList<String[]>();
		InputStream in = null;
		try {
			in = context.getAssets().open(FILE);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String continent = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("continent".equals(parser.getName())) {
					continent = parser.getAttributeValue(null, "name");
				} else if ("country".equals(parser.getName()) && continent != null) {
					list.add(new String[] { continent, parser.nextText().trim() });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * @return the continent of the given country (case ignored), or null when it is not listed;
	 *         the file is read once for each instance
	 */
	public String getCotinent(String country, Context context) {
		if (country == null) {
			return null;
		}
		if (pairs == null) {
			pairs = getContinentCountries(context);
		}
		for (String[] pair : pairs) {
			if (pair[1].equalsIgnoreCase(country.trim())) {
				return pair[0];
			}
		}
		return null;
	}
}
