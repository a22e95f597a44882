/*
 * Stores one player's name, team number and four numeric attributes, and converts them to and from
 * XML. getXml writes a player element with a name attribute and team, weight, strength, quickness
 * and speed children. parse reads those children back by lowercased tag name, and setXml simply
 * delegates to parse.
 */
package ralravan.playbook.data;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Player {
	public String Name = "New Player";
	
	/**
	 * Kept and serialized as a plain int; no mapping to UserImages.Team happens in this class.
	 */
	public int team;
	public int weight;
	public int strength;
	public int quickness;
	public int speed;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
	
	/**
	 * Each value is written as decimal text; for example, a weight of 220 becomes
	 * <weight>220</weight>.
	 */
	public String getXml()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try
		{
			serializer.setOutput(writer);
			
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "player");
			serializer.attribute("", "name", getName());
			
			serializer.startTag("", "team");
			serializer.text(String.valueOf(team));
			serializer.endTag("", "team");
			
			serializer.startTag("", "weight");
			serializer.text(String.valueOf(weight));
			serializer.endTag("", "weight");
			
			serializer.startTag("", "strength");
			serializer.text(String.valueOf(strength));
			serializer.endTag("", "strength");
			
			serializer.startTag("", "quickness");
			serializer.text(String.valueOf(quickness));
			serializer.endTag("", "quickness");
			
			serializer.startTag("", "speed");
			serializer.text(String.valueOf(speed));
			serializer.endTag("", "speed");
	
			serializer.endTag("", "player");
			serializer.endDocument();
			
			return writer.toString();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public void setXml(String xml)
	{
		parse(xml);
	}
	
	/**
	 * Only the five numeric children are read. A child missing from the input leaves its field at
	 * its current value, and Name and PositionCode are left unchanged.
	 */
	public void parse(String xml)
	{
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			
			xpp.setInput(is, null);
			
			int eventType = xpp.getEventType();
			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
					String tagName = xpp.getName().toLowerCase();
					
					if(tagName.equals("team"))
					{
						// Non-numeric text throws NumberFormatException, which the catch blocks
						// below do not handle.
						team = Integer.parseInt(xpp.nextText());
					}
					
					if(tagName.equals("weight"))
					{
						weight = Integer.parseInt(xpp.nextText());
					}
					
					if(tagName.equals("strength"))
					{
						strength = Integer.parseInt(xpp.nextText());
					}
					
					if(tagName.equals("quickness"))
					{
						quickness = Integer.parseInt(xpp.nextText());
					}
					
					if(tagName.equals("speed"))
					{
						speed = Integer.parseInt(xpp.nextText());
					}
					

					break;
					
				case XmlPullParser.END_TAG:
					xpp.getName();
										
					break;
				}
				
				eventType = xpp.next();
			}
			

		}

		catch(XmlPullParserException e)
		{
			// Parser and I/O errors are rethrown as an unchecked exception carrying only a fixed
			// message.
			throw new RuntimeException("Cannot parse XML");
		}
		catch(IOException e)
		{
			throw new RuntimeException("Cannot parse XML");
		}	

	}

	public String getPositionCode() {
		return PositionCode;
	}

	public void setPositionCode(String positionCode) {
		PositionCode = positionCode;
	}
	/**
	 * Held only in memory; neither getXml nor parse includes it.
	 */
	public String PositionCode = "qb";
}
