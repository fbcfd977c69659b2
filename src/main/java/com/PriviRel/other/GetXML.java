package com.PriviRel.other;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *Parse country code XML in to list. 
 */
public class GetXML {
		
	/**
	 * Parse XML argument and return to calling class.
	 * @param xml parser positioned on the country code XML
	 * @return xmlValue, xmlValue is list of data in xml in table format.
	 */
	public List<Object[]> parserXml(XmlPullParser xml){
		
		// Each CountryCode element becomes one two-slot row: [0] is the Name text and [1] is the
		// Code text.
		int eventType;
		String tagname;
		// Holds the most recent text event, so a Name or Code end tag takes whatever text came
		// last before it.
		String txt=null;
		List<Object[]> xmlValue= new ArrayList<Object[]>();
		Object[] values=null;
		
		try {

			eventType = xml.getEventType();

			while(eventType!= XmlPullParser.END_DOCUMENT)
			{
				// getName is null for text events; it is only dereferenced in the tag cases.
				tagname = xml.getName();
				
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
					if(tagname.equalsIgnoreCase("CountryCode"))	{
						values= new Object[2];
					}
					break;
				case XmlPullParser.TEXT:
					txt=xml.getText();
					break;
				case XmlPullParser.END_TAG:
					if(tagname.equalsIgnoreCase("CountryCode"))
						xmlValue.add(values);
					else if(tagname.equalsIgnoreCase("Name"))
						values[0]=txt;
					else if(tagname.equalsIgnoreCase("Code"))
						values[1]=txt;
					break;
				}
				eventType = xml.next();
			}

		} catch (XmlPullParserException e) {
			// A parse error ends the loop, and the rows collected so far are still returned.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		

		return xmlValue;

	}

}
