/*
 * Holds the playbook's user settings (player size, simulation speed, route display flags, help
 * flag, upgrade value and players per side) and turns them into a small XML document and back.
 * Most setters store their value and then hand the whole object to act.db.updateSettings, so each
 * such change is written out at once. setKey, setNumPlayersInt, setXml and direct field writes do
 * not trigger that write. getXml emits one "player" element with a key attribute and one child per
 * setting, and parse reads the same child names back.
 */
package ralravan.playbook.data;

import android.util.Xml;

import ralravan.playbook.mainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Settings {
	/**
	 * Supported team sizes; getNumPlayersInt and setNumPlayersInt translate them to and from the
	 * head counts 11, 8, 7, 5 and 4.
	 */
	public enum NUMPLAYERS { STANDARD_11, EIGHT, SEVEN, FIVE, FOUR }
	public int upgrade;
	private mainActivity act;
	public int playerSize;
	public int simulationSpeed;
	public boolean simRoutes;
	public boolean editorActiveRoutes;
	public boolean editorInActiveRoutes;
	public NUMPLAYERS players;
	public boolean showHelp;
	/**
	 * Written as the key attribute of the root element by getXml; parse never reads that
	 * attribute, so setXml leaves this value as it was.
	 */
	public String Key = "Key";
	
	public String getKey() 
	{ 
		return Key; 
	}
	
	public void setKey(String value) 
	{ 
		this.Key = value; 
	}
	
	/**
	 * Maps the current enum to its head count, e.g. SEVEN gives 7; the initial 11 is only the
	 * fallback value before the switch assigns.
	 */
	public int getNumPlayersInt()
	{
		int retVal = 11;
		switch(players)
		{
		case STANDARD_11:
			retVal = 11;
			break;
		case EIGHT:
			retVal = 8;
			break;
		case SEVEN:
			retVal = 7;
			break;
		case FIVE:
			retVal = 5;
			break;
		case FOUR:
			retVal = 4;
			break;
		}
		return retVal;
	}
	
	/**
	 * Only 4, 5, 7, 8 and 11 are recognised; any other count, such as 6, leaves players unchanged.
	 * It does not call Update, so parse can use it without writing to the database.
	 */
	public void setNumPlayersInt(int val)
	{
		switch(val)
		{
		case 4:
			players = NUMPLAYERS.FOUR;
			break;
		case 5:
			players = NUMPLAYERS.FIVE;
			break;
		case 7:
			players = NUMPLAYERS.SEVEN;
			break;
		case 8:
			players = NUMPLAYERS.EIGHT;
			break;
		case 11:
			players = NUMPLAYERS.STANDARD_11;
			break;
		}
	}
	
	/**
	 * Fields not set here keep Java defaults: playerSize and simulationSpeed 0, the three route
	 * flags false. Nothing is persisted by the constructor.
	 */
	public Settings(mainActivity act)
	{
		this.act = act;
		upgrade = 0;
		players = NUMPLAYERS.STANDARD_11;
		showHelp = true;
	}
	
	/**
	 * Produces an XML declaration followed by <player key="..."> with children playersize,
	 * simulationspeed, simroutes, editoractiveroutes, editorinactiveroutes, upgrade, showhelp and
	 * players. Any serializer exception is rethrown wrapped in a RuntimeException.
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
            serializer.attribute("", "key", getKey());
            serializer.startTag("", "playersize");
                serializer.text(String.valueOf(playerSize));
            	serializer.endTag("", "playersize");
		    	serializer.startTag("", "simulationspeed");
		        serializer.text(String.valueOf(simulationSpeed));
		    	serializer.endTag("", "simulationspeed");
		    	serializer.startTag("", "simroutes");
		        serializer.text(String.valueOf(simRoutes));
		    	serializer.endTag("", "simroutes");
		    	serializer.startTag("", "editoractiveroutes");
		        serializer.text(String.valueOf(editorActiveRoutes));
		    	serializer.endTag("", "editoractiveroutes");
		    	serializer.startTag("", "editorinactiveroutes");
		        serializer.text(String.valueOf(editorInActiveRoutes));
		    	serializer.endTag("", "editorinactiveroutes");
		    	serializer.startTag("", "upgrade");
		        serializer.text(String.valueOf(upgrade));
		    	serializer.endTag("", "upgrade");
		    	serializer.startTag("", "showhelp");
		        serializer.text(String.valueOf(showHelp));
		    	serializer.endTag("", "showhelp");
		    	serializer.startTag("", "players");
		        // Players are stored as the integer head count rather than the enum name, which is
		        // why parse sends this value through setNumPlayersInt.
		        serializer.text(String.valueOf(this.getNumPlayersInt()));
		    	serializer.endTag("", "players");
		        serializer.endTag("", "player");
            serializer.endDocument();
            return writer.toString();
        } 
        catch (Exception e) 
        {
        	throw new RuntimeException(e);
        }
	}
	
	public void setPlayerSize(int size)
	{
		playerSize = size;
		Update();
	}
	
	public void setSimulationSpeed(int speed)
	{
		simulationSpeed = speed;
		Update();
	}
	
	public void setSimRoutes(boolean show)
	{
		simRoutes = show;
		Update();		
	}

	public void setEditorActiveRoutes(boolean show)
	{
		editorActiveRoutes = show;
		Update();		
	}

	public void setEditorInActiveRoutes(boolean show)
	{
		editorInActiveRoutes = show;
		Update();		
	}
	
	public void setShowHelp(boolean show)
	{
		showHelp = show;
		Update();		
	}
	
	public void setNumPlayers(NUMPLAYERS value)
	{
		players = value;
		Update();		
	}
	
	public void setUpgrade(int value) { upgrade = value; Update(); }
	
	
	/**
	 * Requires act and its db to be set; each persisting setter calls this once, so several setter
	 * calls in a row mean several database updates.
	 */
	private void Update()
	{
		act.db.updateSettings(this);
	}

	public void setXml(String value) 
	{
		this.parse(value);
	}

	/**
	 * Walks the pull-parser events and, on each start tag, reads the element's text with nextText.
	 * Elements missing from the input leave their fields untouched. Non-numeric text in an integer
	 * element makes Integer.parseInt throw NumberFormatException, which is not caught here.
	 * Boolean.parseBoolean gives false for anything other than "true" in any case.
	 */
	public void parse(String xml)
	{
		try 
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        XmlPullParser parser = factory.newPullParser();
            InputStream is = new ByteArrayInputStream(xml.getBytes());
	
	        parser.setInput(is, null);
	
	        int eventType = parser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT){
	            String name = null;
	            switch (eventType){
	                case XmlPullParser.START_DOCUMENT:
	                    break;
	                case XmlPullParser.START_TAG:
	                    // Lowercasing makes tag matching case-insensitive, so <PlayerSize> sets
	                    // playerSize just as <playersize> does.
	                    name = parser.getName().toLowerCase();
	                    if (name.equals("playersize"))
	                    	playerSize = Integer.parseInt(parser.nextText());
	                    if (name.equals("simulationspeed"))
	                    	simulationSpeed = Integer.parseInt(parser.nextText());
	                    if (name.equals("simroutes"))
	                    	simRoutes = Boolean.parseBoolean(parser.nextText());
	                    if (name.equals("editoractiveroutes"))
	                    	editorActiveRoutes = Boolean.parseBoolean(parser.nextText());
	                    if (name.equals("editorinactiveroutes"))
	                    	editorInActiveRoutes = Boolean.parseBoolean(parser.nextText());
	                    if (name.equals("showhelp"))
	                    	showHelp = Boolean.parseBoolean(parser.nextText());
	                    if (name.equals("players"))
	                    	this.setNumPlayersInt(Integer.parseInt(parser.nextText()));
	                    if (name.equals("upgrade"))
	                    	upgrade = Integer.parseInt(parser.nextText());
	                    break;
	                case XmlPullParser.END_TAG:
	                    parser.getName();
	                    break;
	            }
	            eventType = parser.next();
	        }
        
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Cannot parse XML");
        } catch (IOException e) {
            throw new RuntimeException("Cannot parse XML");
        }
	}

}
