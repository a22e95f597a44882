/*
 * Holds the shared editor state: the offensive and defensive play and formation, an optional test
 * play, the active team, the shown fragment and a return view. It loads that state into a
 * GraphicsWorld and refreshes whichever fragment is active. Fragment kind is chosen by matching
 * substrings of the fragment's class name, so setActiveFragment must run before getTitle, refresh
 * or setPlaysOrFormations. For persistence only names and small integer codes go to XML. Loading
 * resolves those names back through DatabaseHandler, with team index 0 for offense and 1 for
 * defense.
 */
package ralravan.playbook;

import android.support.v4.app.Fragment;
import android.util.Xml;

import ralravan.playbook.data.DatabaseHandler;
import ralravan.playbook.data.Formation;
import ralravan.playbook.data.Play;
import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages;
import ralravan.playbook.graphics.UserImages.Team;
import ralravan.playbook.mainActivity.VIEW;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FragControl {
	
	/**
	 * Offensive selection; when both are set, setPlaysOrFormations loads the play and uses the
	 * formation only when the play is null.
	 */
	private Play o_play = null;
	private Formation o_formation = null;

	/**
	 * Defensive counterparts of the offensive selection, used the same way.
	 */
	private Play d_play = null;
	private Formation d_formation = null;
	
	/**
	 * Temporary play that stands in for the active team's saved play in the play editor (on
	 * return) and in simulation. It is never written by getXml.
	 */
	private Play testPlay = null;
	
	/**
	 * Set by setActiveFragment; getTitle, refresh and setPlaysOrFormations read its class name, so
	 * it has to be non-null before they are called.
	 */
	private Fragment active_fragment = null;
	
	private Team activeTeam;

	/**
	 * In the play editor, RETURNING makes setPlaysOrFormations load testPlay once and then reset
	 * this to NONE.
	 */
	private VIEW returnView = VIEW.NONE;
	
	/**
	 * Builds the title from a prefix, side, kind and name, each overwritten according to the
	 * active fragment; with no matching fragment the initial defaults are kept.
	 */
	public String getTitle(){
		
		String TITLE = "Team Playbook - Edit ";
		
		if (Utilities.version == Utilities.Version.PRO){
			TITLE = "Team Playbook Pro - Edit ";
		}		
		
		String kind = "Play: ";
		String side = "Offensive ";
		String name = "Odd";
	
		String fragclass = active_fragment.getClass().getName();
		
		if (fragclass.contains("FormationEditorFragment")) {
			kind = "Formation: ";
			name = "None";
			if (activeTeam == Team.Offense) {
				side = "Offensive ";
				if (o_formation != null) name = o_formation.Name;
			}
			else {
				side = "Defensive ";
				if (d_formation != null) name = d_formation.Name;
			}
		}
		
		if (fragclass.contains("PlayEditorFragment")) {
			kind = "Play: ";
			name = "None";
			if (activeTeam == Team.Offense) {
				side = "Offensive ";
				if (o_play != null) name = o_play.Name;
			}
			else {
				side = "Defensive ";
				if (d_play != null) name = d_play.Name;
			}
		}
		
		// Simulation drops "Edit" from the prefix and empties side. Without a return view the name
		// pairs both teams, each using its play name or else its formation name, e.g. "Dive vs.
		// Cover 2".
		if (fragclass.contains("SimulationFragment")) {
			
			TITLE = "Team Playbook - ";
			if (Utilities.version == Utilities.Version.PRO){
				TITLE = "Team Playbook Pro - ";
			}
			
			if (returnView != VIEW.NONE) {
				side = "";
				kind = "Simulate";
				name = "Edited Play";
			}
			else {
				side = "";
				kind = "Simulate";
				if (o_play != null) name = o_play.Name; else name = o_formation.Name;
				name = name + " vs. ";
				if (d_play != null) name = name + d_play.Name; else name = name + d_formation.Name;
			}
		}
		
		// e.g. the offensive formation editor with formation "Base" gives "Team Playbook - Edit
		// Offensive Formation:  [Base]"; the double space comes from kind's trailing space.
		return TITLE + side + kind + " [" + name + "]";
	}
	
	/**
	 * Empties the chosen team's play routes and reloads that play into gfxWorld so the drawing
	 * matches. It also clears the world's own routes and selection, then refreshes the play editor
	 * for that team.
	 */
	public void clearRoutes(UserImages.Team team, GraphicsWorld gfxWorld) {
		
Play play;
		
		if (team == Team.Offense) {
			play = o_play;
		}
		else {
			play = d_play;
		}
		
		// Dropping the test play here stops a later setPlaysOrFormations from bringing back routes
		// that were just cleared.
		testPlay = null;
		
		if (play != null) {
			play.playerRoutes.clear();
			gfxWorld.setPlay(team, play);
		}
		
		gfxWorld.playerRoutes.clear();
		gfxWorld.selectedRoute = null;
		
		PlayEditorFragment v = (PlayEditorFragment) active_fragment;
		if (v != null) v.refresh(team);
		
	}

	public void clearTestPlay() {
		testPlay = null;
	}
	
	/**
	 * Redraws the current fragment without touching the graphics world; the editors refresh for
	 * activeTeam and the simulation takes no team.
	 */
	public void refresh() {
		
		String fragclass = active_fragment.getClass().getName();
		
		if (fragclass.contains("FormationEditorFragment")) {
			FormationEditorFragment v = (FormationEditorFragment) active_fragment;
			if (v != null) v.refresh(activeTeam);
		}
		
		if (fragclass.contains("PlayEditorFragment")) {
			PlayEditorFragment v = (PlayEditorFragment) active_fragment;
			if (v != null) v.refresh(activeTeam);
		}
		
		if (fragclass.contains("SimulationFragment")) {
			SimulationFragment v = (SimulationFragment) active_fragment;
			if (v != null) v.refresh();
		}
	
	}
	
	/**
	 * Pushes the selection into gfxWorld in the way the active fragment needs, then refreshes it
	 * if doRefresh is true.
	 */
	public void setPlaysOrFormations(GraphicsWorld gfxWorld, boolean doRefresh) {

		String fragclass = active_fragment.getClass().getName();
		
		if (fragclass.contains("FormationEditorFragment")) {
			FormationEditorFragment v = (FormationEditorFragment) active_fragment;
			if (v != null) {
					
				if (o_formation != null) gfxWorld.setFormation(Team.Offense, o_formation);
				if (d_formation != null) gfxWorld.setFormation(Team.Defense, d_formation);
				
				// Clearing the plays means later title and load calls fall back to the formations
				// until plays are set again.
				o_play = null;
				d_play = null;

				testPlay = null;
				
				if (doRefresh) v.refresh(activeTeam);
			
			}
		}

		if (fragclass.contains("PlayEditorFragment")) {
			PlayEditorFragment v = (PlayEditorFragment) active_fragment;
			if (v != null) {
				
				// Only the active team's slot may take testPlay; the other team always gets its
				// saved play or formation. Resetting returnView afterwards makes the test play
				// apply to this one load.
				if (returnView == VIEW.RETURNING) {
					
					if (activeTeam == Team.Offense) {
					
						if (testPlay != null) {
							gfxWorld.setPlay(Team.Offense, testPlay);
						}
						else {
							if (o_play != null)
								gfxWorld.setPlay(Team.Offense, o_play);
							else
								gfxWorld.setFormation(Team.Offense, o_formation);
						}
					
						if (d_play != null)
							gfxWorld.setPlay(Team.Defense, d_play);
						else
							gfxWorld.setFormation(Team.Defense, d_formation);
					
					}
					else {
								
						if (testPlay != null) {
							gfxWorld.setPlay(Team.Defense, testPlay);
						}
						else {
							if (d_play != null)
								gfxWorld.setPlay(Team.Defense, d_play);
							else
								gfxWorld.setFormation(Team.Defense, d_formation);
						}
					
						if (o_play != null)
							gfxWorld.setPlay(Team.Offense, o_play);
						else
							gfxWorld.setFormation(Team.Offense, o_formation);
					
					}
					
					returnView = VIEW.NONE;
					
				}
				else {
					
					// Normal entry: each team shows its play if one is set, otherwise its
					// formation.
					if (o_play != null)
							gfxWorld.setPlay(Team.Offense, o_play);
					else
							gfxWorld.setFormation(Team.Offense, o_formation);
				
					if (d_play != null)
							gfxWorld.setPlay(Team.Defense, d_play);
					else
							gfxWorld.setFormation(Team.Defense, d_formation);

				}
								
				// The test play is discarded after loading, so a second call shows the saved play
				// instead.
				testPlay = null;
				
				if (doRefresh) v.refresh(activeTeam);
			
			}
		}

		// Unlike the play editor, simulation uses testPlay whenever it is set, whatever returnView
		// is, and leaves both testPlay and returnView unchanged.
		if (fragclass.contains("SimulationFragment")) {
			SimulationFragment v = (SimulationFragment) active_fragment;
			if (v != null) {
					
				if (activeTeam == Team.Offense) {
				
					if (testPlay != null) {
						gfxWorld.setPlay(Team.Offense, testPlay);
					}
					else {
						if (o_play != null)
							gfxWorld.setPlay(Team.Offense, o_play);
						else
							gfxWorld.setFormation(Team.Offense, o_formation);
					}
				
					if (d_play != null)
						gfxWorld.setPlay(Team.Defense, d_play);
					else
						gfxWorld.setFormation(Team.Defense, d_formation);
				
				}
				else {
							
					if (testPlay != null) {
						gfxWorld.setPlay(Team.Defense, testPlay);
					}
					else {
						if (d_play != null)
							gfxWorld.setPlay(Team.Defense, d_play);
						else
							gfxWorld.setFormation(Team.Defense, d_formation);
					}
				
					if (o_play != null)
						gfxWorld.setPlay(Team.Offense, o_play);
					else
						gfxWorld.setFormation(Team.Offense, o_formation);
				
				}
				
				if (doRefresh) v.refresh();
			
			}
		}
	}
	
	/**
	 * Gives "None" when the active team has no formation; any team other than Offense reads the
	 * defensive slot.
	 */
	public String getActiveFormationName() {
		String fmName = "None";
		
		if (activeTeam == Team.Offense) {
			if (o_formation != null) fmName = o_formation.Name;
		}
		else {
			if (d_formation != null) fmName = d_formation.Name;
		}
		
		return fmName;
	}
	
	/**
	 * Same rule as getActiveFormationName, applied to the plays.
	 */
	public String getActivePlayName() {
		String plyName = "None";
		
		if (activeTeam == Team.Offense) {
			if (o_play != null) plyName = o_play.Name;
		}
		else {
			if (d_play != null) plyName = d_play.Name;
		}
		
		return plyName;
	}
	
	/**
	 * Sets the fragment and its return view together, so one navigation step updates both.
	 */
	public void setActiveFragment(Fragment activeFragment, VIEW retView) {

		active_fragment = activeFragment;
		this.returnView = retView;
		
	}

	public void setActiveTeam(Team currTeam) {
		
		activeTeam = currTeam;
		
	}

	public Team getActiveTeam() {
		
		return activeTeam;
		
	}

	public void setTestPlay(Play currentTestPlay) {
		
		testPlay = currentTestPlay;
		
	}

	/**
	 * Any team other than Offense writes the defensive slot; passing null clears it.
	 */
	public void setPlay(Team team, Play play) {
		
		if (team == Team.Offense) {
			this.o_play = play;
		}
		else {
			this.d_play = play;
		}
		
	}

	public void setFormation(Team team, Formation formation) {
		
		if (team == Team.Offense) {
			this.o_formation = formation;
		}
		else {
			this.d_formation = formation;
		}
		
	}

	public VIEW getReturnView() {
		
		return returnView;
		
	}

	/**
	 * Hands this object to the database handler for storage; the result is true on every path
	 * shown.
	 */
	public boolean save(DatabaseHandler db) {
		boolean retVal = true;
		
		db.updateFragControl(this);
		
		return retVal;
	}

	/**
	 * Reads the stored XML and restores fields from it; plays and formations are looked up in db
	 * by name.
	 */
	public boolean load(DatabaseHandler db) {
		boolean retVal = true;
		
		String xml = db.getFragControlXML();
		setXml(xml, db);
		
		return retVal;
	}
	
	// XML-related Methods
		public String getXml(){
			
			// activeTeam is coded 0 for offense and 1 otherwise. returnView is coded 0 to 5 for
			// the six listed views and -1 for any other value, such as NONE or RETURNING.
			int team = 0;
		    if (activeTeam == Team.Defense) team = 1;
		      
		    int rv = -1;
		    switch (returnView) {
		      
		    case PLAYEDITOR:
		      rv = 0;
		      break;
		      
		    case FORMATIONEDITOR:
		      rv = 1;
		      break;
		      
		    case PLAYEREDITOR:
		      rv = 2;
		      break;
		      
		    case SIMULATION:
		      rv = 3;
		      break;
		      
		    case SETTINGS:
		      rv = 4;
		      break;
		        
		    case IMPORTEXPORT:
		      rv = 5;
		      break;
		     
		    default:
		      break;
		    }
		            		
			// Output is a fragcontrol element holding o_play, d_play, o_formation and d_formation
			// name elements (each only if set), then activeteam and returnview. For example,
			// offense in the play editor with play Dive gives
			// ...<o_play>Dive</o_play><activeteam>0</activeteam><returnview>0</returnview>.
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "fragcontrol");
				serializer.attribute("", "key", "fragcontrol");
				
		        if (o_play != null) {
		          serializer.startTag("", "o_play");
		          serializer.text(String.valueOf(o_play.getName()));
		          serializer.endTag("", "o_play");
		        }
	
		        if (d_play != null) {
		          serializer.startTag("", "d_play");
		          serializer.text(String.valueOf(d_play.getName()));
		          serializer.endTag("", "d_play");
		        }
		        
		        if (o_formation != null) {
		          serializer.startTag("", "o_formation");
		          serializer.text(String.valueOf(o_formation.getName()));
		          serializer.endTag("", "o_formation");
		        }
		        
		        if (d_formation != null) {
		          serializer.startTag("", "d_formation");
		          serializer.text(String.valueOf(d_formation.getName()));
		          serializer.endTag("", "d_formation");
		        }
		            
		        serializer.startTag("", "activeteam");
		        serializer.text(String.valueOf(team));
		        serializer.endTag("", "activeteam");
		            
		        serializer.startTag("", "returnview");
		        serializer.text(String.valueOf(rv));
		        serializer.endTag("", "returnview");

		        serializer.endTag("", "fragcontrol");
				serializer.endDocument();
				return writer.toString();
				
			} catch (Exception e) {
				// Any serializer failure is rethrown unchecked, so callers get no partial string.
				throw new RuntimeException(e);
			}
		}
		
		public void setXml(String string, DatabaseHandler db) {
			parse(string, db);
		}
		
		/**
		 * Walks start tags, matching names case-insensitively, and sets only the fields whose
		 * elements are present; fields absent from the XML keep their current values.
		 */
		public void parse(String xml, DatabaseHandler db) {
			
			XmlPullParserFactory pullparserfactory;
			try {
				pullparserfactory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = pullparserfactory.newPullParser();
				// Bytes use the platform default charset; a null encoding lets the parser detect
				// it from the declaration.
				InputStream in_s = new ByteArrayInputStream(xml.getBytes());
				parser.setInput(in_s, null);
				
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String name = null;
					switch (eventType)
					{
					case XmlPullParser.START_TAG:
						name = parser.getName();
						
						name = name.toLowerCase();
						
						if (name.equals("o_play")) {
			                // nextText reads the element text and moves the parser to the matching
			                // end tag.
			                String playName = parser.nextText();
			                o_play = db.getPlay(playName, 0);
			            }
			            
			            if (name.equals("d_play")) {
			                String playName = parser.nextText();
			                d_play = db.getPlay(playName, 1);
			            }
			            
			            if (name.equals("o_formation")) {
			                String formationName = parser.nextText();
			                o_formation = db.getFormation(formationName, 0);
			            }
			            
			            if (name.equals("d_formation")) {
			                String formationName = parser.nextText();
			                d_formation = db.getFormation(formationName, 1);
			            }
			                        		
			            if (name.equals("activeteam")) {
			                int team = Integer.parseInt(parser.nextText());
			                // Any code other than 1 restores Offense.
			                activeTeam = Team.Offense;
			                if (team == 1) activeTeam = Team.Defense;
			            }
			            
			            if (name.equals("returnview")) {
			                int code = Integer.parseInt(parser.nextText());
			                // Code -1 and any other unknown code become NONE, so RETURNING never
			                // survives a save and load.
			                returnView = VIEW.NONE;
			                switch (code) {
			                case 0:
			                  returnView = VIEW.PLAYEDITOR;
			                  break;
			                  
			                case 1:
			                  returnView = VIEW.FORMATIONEDITOR;
			                  break;
			                  
			                case 2:
			                  returnView = VIEW.PLAYEREDITOR;
			                  break;
			                  
			                case 3:
			                  returnView = VIEW.SIMULATION;
			                  break;
			                  
			                case 4:
			                  returnView = VIEW.SETTINGS;
			                  break;
			                  
			                case 5:
			                  returnView = VIEW.IMPORTEXPORT;
			                  break;
			                 
			                default:
			                  break;
			                }
			            }   
			            
			            break;
						
					case XmlPullParser.END_TAG:
						name = parser.getName();

						break;
					}
					
					// Advances to the next event; the loop ends at END_DOCUMENT.
					eventType = parser.next();
				}
				
			} catch (XmlPullParserException e) {
				// Both parse and I/O failures surface as the same unchecked exception with a
				// generic message.
				throw new RuntimeException("Cannot parse XML");
			} catch (IOException e) {
				throw new RuntimeException("Cannot parse XML");
			}
		 
		}
	
	
}
