/*
 * Holds a named set of player positions for one side and converts it to and from XML text. getXml
 * writes a formation element with a name attribute and one position element per entry, each
 * holding code, x and y children. setXml reads that same shape back with a pull parser and appends
 * the positions it finds. The team is stored as an enum but exposed as 0 or 1 through getType and
 * setType, the form Play also uses.
 */
package ralravan.playbook.data;

import android.util.Xml;

import ralravan.playbook.graphics.UserImages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Formation {
	public String Name = "New Formation";
	/**
	 * May be null; getType then reports 0, the same as Offense.
	 */
	public UserImages.Team team;
	
	public class PlayerPosition
	{
		public String PositionCode;
		public Point Location;
	}
	
	public List<PlayerPosition> Positions = new ArrayList<PlayerPosition>();
	
	public String getName()
	{
		return Name;
	}
	
	public void setName(String newName)
	{
		this.Name = newName;
	}
	
	/**
	 * Returns 1 only for Defense; Offense and a null team both give 0.
	 */
	public int getType()
	{
		int retVal = 0;
		if(team == UserImages.Team.Defense)
		{
			retVal = 1;
		}
		return retVal;
	}
	
	/**
	 * Any value other than 0 selects Defense, so setType(2) followed by getType() returns 1.
	 */
	public void setType(int iType)
	{
		if(iType == 0)
		{
			team = UserImages.Team.Offense;
		}
		else
		{
			team = UserImages.Team.Defense;
		}
	}
	
	public String getXml()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try
		{
			serializer.setOutput(writer);
			
			// The document comes out as the declaration followed by, for example, <formation
			// name="A"><position><code>qb</code><x>10</x><y>20</y></position></formation>.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "formation");
			serializer.attribute("", "name", getName());
			
			for (int i = 0; i < Positions.size(); i ++)
			{
				serializer.startTag("", "position");
				
				serializer.startTag("", "code");
				serializer.text(Positions.get(i).PositionCode);
				serializer.endTag("", "code");
				
				serializer.startTag("", "x");
				serializer.text(String.valueOf(Positions.get(i).Location.x));
				serializer.endTag("", "x");
				
				serializer.startTag("", "y");
				serializer.text(String.valueOf(Positions.get(i).Location.y));
				serializer.endTag("", "y");
				
				serializer.endTag("", "position");
			}
			
			serializer.endTag("", "formation");
			serializer.endDocument();
			
			return writer.toString();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Parsed positions are appended to Positions without clearing it, so parsing the same text
	 * twice doubles the entries. Tag names are lowercased before comparison, so matching ignores
	 * case.
	 */
	public void setXml(String xml)
	{
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			
			// getBytes uses the platform default charset, and the null encoding passed to setInput
			// lets the parser detect the encoding itself.
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			
			xpp.setInput(is, null);
			
			int eventType = xpp.getEventType();
			PlayerPosition pp = null;
			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
					String tagName = xpp.getName().toLowerCase();
					
					if(tagName.equals("position"))
					{
						// Each position starts at (0,0) and is filled in by the code, x and y
						// elements that follow its opening tag.
						pp = new PlayerPosition();
						pp.Location = new Point(0,0);
					}
					
					if(tagName.equals("code"))
					{
						pp.PositionCode = xpp.nextText();
					}
					
					if(tagName.equals("x"))
					{
						// Non-numeric text throws NumberFormatException, which the catch blocks
						// below do not handle.
						pp.Location.x = Integer.parseInt(xpp.nextText());
					}
					
					if(tagName.equals("y"))
					{
						pp.Location.y = Integer.parseInt(xpp.nextText());
						// An entry is added only when its y element is read, so code and x must
						// come before y, the order getXml writes them in.
						Positions.add(pp);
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
			throw new RuntimeException("Cannot parse XML");
		}
		catch(IOException e)
		{
			throw new RuntimeException("Cannot parse XML");
		}	
	}
}
