/*
 * Represents a named play: a formation plus, for each position code, a route made of one or more
 * sub-routes of points. getPlayXml nests play, PlayerRoute, SubRoute and Point elements, with
 * positioncode and getball under each PlayerRoute and x and y under each Point. setPlayXml
 * rebuilds playerRoutes from that shape and uses closing tags to decide when a sub-route or a
 * player route is complete. Formation XML is handled separately by the embedded Formation, and
 * setFormationXml copies this play's team and name onto it.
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

public class Play {
	public String Name = "New Play";
	public UserImages.Team team;
	
	public class SubRoute
	{
		public List<Point> route = new ArrayList<Point>();
	}
	
	/**
	 * One player's path; its sub-routes are serialized and rebuilt in list order.
	 */
	public class PlayerRoute
	{
		public String PositionCode;
		public List<SubRoute> Routes = new ArrayList<SubRoute>();
		public int getBall = 0;
		
		// These contain real time info used in simulation mode
		public int currentSimSubRoute = 0;
		/**
		 * Neither counter is written to or read from XML, so a parsed route always starts at
		 * sub-route 0, point 0.
		 */
		public int currentSimPointIndex = 0;		
	}
	

	public List<Play.PlayerRoute> playerRoutes = new ArrayList<Play.PlayerRoute>();
	
	public Formation formation = new Formation();
	
	public String getName()
	{
		return Name;
	}
	
	public void setName(String newName)
	{
		this.Name = newName;
	}
	
	public int getType()
	{
		int retVal = 0;
		if(team == UserImages.Team.Defense)
		{
			retVal = 1;
		}
		return retVal;
	}
	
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
	
	public String getFormationXml()
	{
		return formation.getXml();
	}
	
	/**
	 * Parsing happens first, then the formation's team and name are overwritten with this play's
	 * values as they stand at the time of the call, so set team and Name beforehand.
	 */
	public void setFormationXml(String xml)
	{
		formation.setXml(xml);
		formation.team = this.team;
		formation.setName(this.Name);
	}
	
	public String getPlayXml()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try
		{
			serializer.setOutput(writer);
			
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "play");
			serializer.attribute("", "name", getName());
			
			for (int i = 0; i < playerRoutes.size(); i++)
			{
				// Element names are mixed case here; setPlayXml lowercases every tag before
				// comparing, so they still match on reading.
				serializer.startTag("", "PlayerRoute");
				
				serializer.startTag("", "positioncode");
				serializer.text(playerRoutes.get(i).PositionCode);
				serializer.endTag("", "positioncode");
				
				serializer.startTag("", "getball");
				serializer.text(String.valueOf(playerRoutes.get(i).getBall));
				serializer.endTag("", "getball");
				
				for(int k = 0; k < playerRoutes.get(i).Routes.size(); k++)
				{
					serializer.startTag("", "SubRoute");
					
					for(int j = 0; j < playerRoutes.get(i).Routes.get(k).route.size(); j++)
					{
		
						serializer.startTag("", "Point");
						
						serializer.startTag("", "x");
						serializer.text(String.valueOf(playerRoutes.get(i).Routes.get(k).route.get(j).x));
						serializer.endTag("", "x");
						
						serializer.startTag("", "y");
						serializer.text(String.valueOf(playerRoutes.get(i).Routes.get(k).route.get(j).y));
						serializer.endTag("", "y");
						
						serializer.endTag("", "Point");
					}
					
					serializer.endTag("", "SubRoute");
					
				}


				
				serializer.endTag("", "PlayerRoute");
			}

			serializer.endTag("", "play");
			serializer.endDocument();
			
			return writer.toString();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Routes are appended to playerRoutes without clearing it.
	 */
	public void setPlayXml(String xml)
	{
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			
			xpp.setInput(is, null);
			
			// For example,
			// <PlayerRoute><positioncode>wr</positioncode><getball>1</getball><SubRoute><Point><x>5</x><y>7</y></Point></SubRoute></PlayerRoute>
			// yields one PlayerRoute with getBall 1 and one SubRoute holding the point (5,7).
			int eventType = xpp.getEventType();
			PlayerRoute pr = null;
			SubRoute sr = null;
			Point pt = null;
			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
					String tagName = xpp.getName().toLowerCase();
					
					if(tagName.equals("playerroute"))
					{
						pr = new PlayerRoute();
					}
					
					if(tagName.equals("positioncode"))
					{
						pr.PositionCode = xpp.nextText();
					}
					
					if(tagName.equals("getball"))
					{
						pr.getBall = Integer.parseInt(xpp.nextText());
					}
					
					if(tagName.equals("routeindex"))
					{
						pr.getBall = Integer.parseInt(xpp.nextText());
						sr = new SubRoute();
					}
					
					if(tagName.equals("subroute"))
					{
						sr = new SubRoute();
					}
					
					// A new point is created at each x element and added to the current sub-route
					// at the following y element; the Point wrapper tag itself is not matched.
					if(tagName.equals("x"))
					{
						pt = new Point(0,0);
						pt.x = Integer.parseInt(xpp.nextText());
					}
					
					if(tagName.equals("y"))
					{
						pt.y = Integer.parseInt(xpp.nextText());
						sr.route.add(pt);
					}

					
					break;
					
				case XmlPullParser.END_TAG:
					String endTagName = xpp.getName().toLowerCase();
					
					// A player route joins playerRoutes only at its closing tag, after each nested
					// SubRoute has already been attached to it at that sub-route's own closing
					// tag.
					if(endTagName.equals("playerroute"))
					{
						playerRoutes.add(pr);
					}
					
					if(endTagName.equals("subroute"))
					{
						pr.Routes.add(sr);
					}

					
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
