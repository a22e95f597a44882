/*
 * Hosts the playbook's editors and simulation in one container and swaps fragments by a VIEW
 * value, remembering the shown one as a menu id in curFrag. On create it seeds the database with
 * settings, players and formations when they are empty, loads the first offensive and defensive
 * formations into FragControl, and computes the field's vertical scroll limits. Menu choices and
 * dialog buttons all go through setFragment, while the import steps, the store link and test-play
 * simulations are chained through messages posted to mResponseHandler. Import and export read and
 * write one file per play or formation in a playbook folder on external storage, named with _o or
 * _d and .ply or .frm suffixes. Several features are gated on config.upgrade being above zero.
 */
package ralravan.playbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ralravan.playbook.data.DatabaseHandler;
import ralravan.playbook.data.Formation;
import ralravan.playbook.data.HelpItem;
import ralravan.playbook.data.HelpItemAdapter;
import ralravan.playbook.data.Play;
import ralravan.playbook.data.Player;
import ralravan.playbook.data.PlayerItem;
import ralravan.playbook.data.PlayerItemAdapter;
import ralravan.playbook.data.Point;
import ralravan.playbook.data.Settings;
import ralravan.playbook.graphics.UserImages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the shared FragControl, database handler and settings that every fragment and dialog here
 * reads; curFrag holds the menu id of the view on screen, or -1 before the first fragment is
 * added.
 */
public class mainActivity extends FragmentActivity {
	 	
	/**
	 * Targets for setFragment; when one is passed as returnView it is handed to FragControl along
	 * with the new fragment. RETURNING and NONE reach the default case of setFragment's switch,
	 * which changes nothing but still commits and updates the title.
	 */
	public enum VIEW
	{
		 PLAYEDITOR, FORMATIONEDITOR, PLAYEREDITOR, SIMULATION, SETTINGS, IMPORTEXPORT, HELP, RETURNING, NONE
	}
	/**
	 * State shared across fragments: active team, both formations, the active fragment and a
	 * pending test play; it is written to the database with save and read back with load when the
	 * activity is recreated.
	 */
	public FragControl control = new FragControl();
		
	// Our Database
	public DatabaseHandler db;
	/**
	 * Loaded from the database in onCreate and re-read when the settings dialog is dismissed;
	 * upgrade values above zero unlock import/export, saving past five items and changing the
	 * player count.
	 */
	public Settings config = null;
	
	
	/**
	 * Set by AskPlaysOrFormations and read by Import: true selects .ply play files, false selects
	 * .frm formation files.
	 */
	private boolean importPlays = true;
	/**
	 * Set by AskOffenseOrDefense; false switches Import to the _d suffix and to team type 1.
	 */
	private boolean importOffense = true;

	
	boolean billingSupported = false;
	
	
	public Context context = null;
	public boolean isProVersion = false;
	
	 /**
	  * Menu item id of the shown view, or -1 until the first fragment is added; setFragment uses a
	  * negative value to choose add over replace, and the value is kept in the saved instance
	  * state.
	  */
	 int curFrag;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The team bitmaps are built before any dialog can use them; EditPlayers reads
		// UserImages.o_bitmaps and d_bitmaps by index.
		UserImages.initBitmaps(getResources());
				
		Log.d("MAIN", "onCreate");
		
		db = new DatabaseHandler(this);
		
		// if there isn't a single player in DB, create them all.. assume the worst :)
		int count = db.getPlayerCount();
		if (count < 1)
		{			
			// Settings are created together with the players, so both are seeded only when the
			// player table is empty.
			db.CreateInitialSettings();
			db.CreateInitialPlayers();
		}	
		// Formations are checked on their own, so they are recreated even when players already
		// exist.
		if ( db.getFormationCount() <  1)
		{
			db.CreateInitialFormations();
		}
		
		// Read after seeding, so a first run picks up the initial settings just created.
		config = db.getSettings();
		
		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
 		
		setContentView(R.layout.main);
						
		Point field = Utilities.GetFieldSize(this);
		Point scale = Utilities.GetScale(this);
        // The field scrolls by a negative offset: the start is minus half the gap between the
        // field height and 90 scaled units, the minimum is twice that and the maximum zero. For
        // example a field 1200 high with a scale of 10 gives (1200 - 900) / 2 = 150, so scrollPos
        // is -150, scrollMin -300 and scrollMax 0.
        scrollPos = (field.y - (scale.y * 90)) / 2;
		scrollPos *= -1;
		scrollMin = scrollPos * 2;
 		scrollMax = 0;
 		
 		// A fresh start picks default team and formations; a recreation restores curFrag and
 		// control from saved state instead.
 		if (savedInstanceState == null)
		{
	 		
			// Set the active team
			control.setActiveTeam(UserImages.Team.Offense);
			
			Formation offense, defense;
			
			// Type 0 is offense and 1 defense, as in the import and export code; the first listed
			// formation is fetched again by name through getFormation before it is handed to
			// control.
			List<Formation> frmList = db.getAllFormations(0);
			offense = frmList.get(0);
			offense = db.getFormation(offense.getName(), 0);
			control.setFormation(UserImages.Team.Offense, offense);
						
			// default defensive formation
			frmList = db.getAllFormations(1);
			defense = frmList.get(0);
			defense = db.getFormation(defense.getName(), 1);
			control.setFormation(UserImages.Team.Defense, defense);
						
			// Designate which fragment is currently active
 			curFrag = -1;
 			
 			// bring up the main fragment
 			setFragment(VIEW.PLAYEDITOR, VIEW.NONE);
		}
		else
		{
 			// curFrag is also read in onRestoreInstanceState, which runs after onCreate, so it is
 			// taken here for ReloadFragment to rebuild the saved view at once.
 			curFrag = savedInstanceState.getInt("curFrag");
			// Control state comes from the database, where onSaveInstanceState wrote it with
			// control.save.
			control.load(db);
			ReloadFragment();
		}
		
 		context = this;
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
 	@Override
	public void onResume() {
		super.onResume();
		
		Log.d("MAIN", "onResume");
		 
	}
	
 
	
	/**
	 * Returns the starting offset set in onCreate, which lies between scrollMin and scrollMax.
	 */
	public int getScrollPos()
	{
		return scrollPos;
	}
	
	/**
	 * Flips the active team between offense and defense and drops any pending test play, then
	 * refreshes the fragment only when it is a play or formation editor; other fragments are left
	 * as they are, while the title is updated in every case.
	 */
	public void SwitchMode()
	{
		if (control.getActiveTeam() == UserImages.Team.Offense)
		{
			control.setActiveTeam(UserImages.Team.Defense);
 		}
		else
		{
			control.setActiveTeam(UserImages.Team.Offense);
 		}
		
		// Clear any pending test play
		control.clearTestPlay();
		
		frag = getSupportFragmentManager().findFragmentById(R.id.ContainerLayout);
		
		// need to determine which fragment is up..
		if ((frag == null) || (frag.getClass().getName().contains("PlayEditorFragment")))
		{
		  	PlayEditorFragment pef = (PlayEditorFragment) frag;
		  	if (pef != null)
		  		pef.refresh(control.getActiveTeam());
		}
		else
			if (frag.getClass().getName().contains("FormationEditorFragment"))
			{
			  	FormationEditorFragment fef = (FormationEditorFragment) frag;
			  	if (fef != null)
			  		fef.refresh(control.getActiveTeam());
			}
		
 		UpdateTitle();
	}
	public void UpdateTitle()
	{
 		// The title text is built by control, so it follows the active team and fragment set
 		// there.
 		String title = control.getTitle();
 		setTitle(title);		
			
	}
	
 
	/**
	 * Shows a toast owned by this activity; duration is a Toast length constant such as
	 * LENGTH_LONG.
	 */
	public void makeToast(String msg, int duration)
	{
		Toast toast = Toast.makeText( this, msg, duration);
		toast.setGravity(76, 0, 0);
		toast.show();		
	}
	
	public void displayHelp()
	{
	    // Only when the showHelp setting is on is one of the ten tips shown; otherwise the method
	    // does nothing.
	    if (config.showHelp)
	    {
	    	String[] aHelp = { "To Pass: while drawing route, pick up finger, then lower for a 'long press'",
	    						"Scroll the field by moving the sidelines", 
	    						"Adjust the size of your players from 'Settings'",
	    						"Adjust your Players for Weight, Speed, Quickness and Strength",
	    						"Players will do thier best to follow routes, then the AI takes over", 
	    						"Let the AI do it.. no need for assignments for each player",
	    						"Turn off these help tip messages from 'Settings'",
	    						"Simulate your Plays from the context menu.. press on the field",
	    						"When simulating: Return to editing by pressing the 'Stop' button",
	    						"To Handoff (same as Pass): while drawing route, pick up finger, then lower for a 'long press'"
	    						};
	    	// Math.random() is below 1.0, so index is 0 to 9. The clamp keeps it in that range.
	    	int index = (int)(Math.random() * 10);
	    	if (index > 9)
	    		index = 9;
	        
	  		makeToast( aHelp[index], Toast.LENGTH_LONG);	
	    }	
		
	}
	
	/**
	 * Maps curFrag back to a VIEW and builds a new fragment of that kind in place of the one
	 * shown. Any id not listed, such as -1, falls back to the play editor. Dialogs call this when
	 * they close so the view under them is rebuilt.
	 */
	public void ReloadFragment()
	{
		VIEW v = VIEW.PLAYEDITOR;
 
		switch (curFrag)
		{
		 
		case R.id.menu_plays:
			v = VIEW.PLAYEDITOR;
 			break;
 		case R.id.menu_formations:
 			v = VIEW.FORMATIONEDITOR;
 			break;
 		case R.id.menu_players:
 			v = VIEW.PLAYEREDITOR;
 			break;
 		case R.id.menu_simulation:
 			v = VIEW.SIMULATION;
 			break;
 		}
		
		setFragment(v, VIEW.NONE);		
	}
	
	/**
	 * Builds one transaction per call. The editor and simulation views get a new fragment that is
	 * registered with control, added when nothing was shown yet and replaced otherwise, and
	 * curFrag becomes the matching menu id. Players, settings, import/export and help open dialogs
	 * instead and commit the transaction with nothing in it. The title is refreshed at the end of
	 * every call.
	 */
	public void setFragment(VIEW view, VIEW returnView)
	{		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		
 
		Fragment fragment;
		
		switch (view)
		{
		case PLAYEDITOR:
 
			fragment = new PlayEditorFragment();
			
			control.setActiveFragment(fragment, returnView);
			// curFrag is negative only before the first fragment, when the container is still
			// empty and there is nothing to replace.
			if (curFrag < 0)
			{
				t.add(R.id.ContainerLayout, fragment);
			}
			else
				t.replace(R.id.ContainerLayout, fragment);
			
			curFrag = R.id.menu_plays;
				
			break;
			
		case FORMATIONEDITOR:
			
			fragment = new FormationEditorFragment();
			
			control.setActiveFragment(fragment, returnView);
			if (curFrag < 0)
			{
				t.add(R.id.ContainerLayout, fragment);
			}
			else
				t.replace(R.id.ContainerLayout, fragment);

			curFrag = R.id.menu_formations;
			
			break;
			
		case PLAYEREDITOR:
			
			// Asks which team to edit: Defense passes 1 to EditPlayers and Offense passes 0. The
			// dialog cannot be cancelled, so one of the two runs.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Offense or Defense ?")
			       .setCancelable(false)
			       .setPositiveButton("Defense", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   EditPlayers(1);	   
			        	   }
			       })
			       .setNegativeButton("Offense", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   EditPlayers(0);
			                }
			       });
			final AlertDialog alert = builder.create();
			alert.show();
			
			break;
			
		// When a drawn test play arrives through the handler, returnView is PLAYEDITOR, and
		// control receives it along with the simulation fragment.
		case SIMULATION:
			 	
			fragment = new SimulationFragment();
			control.setActiveFragment(fragment, returnView);
			if (curFrag < 0)
			{
				t.add(R.id.ContainerLayout, fragment);
			}
			else
				if (returnView == VIEW.NONE)
					t.replace(R.id.ContainerLayout, fragment);
				else
					t.replace(R.id.ContainerLayout, fragment);
			
			curFrag = R.id.menu_simulation;
 
			 
			break;
			
		case SETTINGS:			
			// EditSettings only shows the dialog and returns, so the view is reloaded now and
			// again when the dialog is dismissed.
			EditSettings();
			ReloadFragment();
			break;
			
			
		case IMPORTEXPORT:			
			
			// Only upgrade values above zero get the import/export choice; other users see the
			// upgrade prompt.
			if (config.upgrade > 0) 
			{
				final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle("Import / Export Plays and Formations");
				final mainActivity activity = this;
				builder1.setMessage("Import or Export ?")
				       .setCancelable(true)
				       .setNegativeButton("Import", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Message 9 starts the import chain: plays or formations, then
				        	   // offense or defense, then the file picker.
				        	   mResponseHandler.sendEmptyMessage(9);
				        	}
				       })
				       .setPositiveButton("Export", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // The export runs inside the click handler, and the toast reports
				        	   // the boolean it returns.
				        	   boolean written = ExportAllPlaysAndFormations();
				        	   ReloadFragment();
				        	   activity.makeToast(written ? "All Plays and Formations have been written to the PlayBook folder on your SD Card."
				        			   : "Unable to write all Plays and Formations to the PlayBook folder on your SD Card.", Toast.LENGTH_LONG);
				                }
				       });
				final AlertDialog alert1 = builder1.create();
				alert1.show();
				
 				
			}
			else
			{
				String msg = "Import/Export.. and other Advanced Features";
				AskToUpgrade(msg, 0);
 				
			}
			// As with settings, the fragment is reloaded at once, so backing out of the dialog
			// leaves it on screen.
			ReloadFragment();
	     		
			break;
			
		case HELP:
			// LoadHelp only shows the dialog; the dialog's dismiss listener reloads the view again
			// when it closes.
			LoadHelp();
			ReloadFragment();
			break;
		default:
			break;
		}
  
		// Committed for every view, including those that only opened a dialog.
		t.commit();
 
		UpdateTitle();	
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	   
	    // Only request code 20 with RESULT_OK is handled: the activity starts a new instance of
	    // itself and finishes, so onCreate runs again without saved state.
	    if (resultCode == RESULT_OK) 
	    {
	 
	    	if ( requestCode == 20)
	    	{	 
	    		data.getData();
	    		
	    		// Restart the application
	    		Intent intent = new Intent(this, mainActivity.class);
	    		startActivity(intent);
		       	finish();
	 
	    	}
	    	
	    }
	   
	  }
			
 
	/**
	 * Records the choice in importPlays, then posts message 10 so the handler asks offense or
	 * defense next; cancelling the dialog ends the chain there.
	 */
	private void AskPlaysOrFormations()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Import Plays or Formations");
		builder.setMessage("Plays or Formations ?")
		       .setCancelable(true)
		       .setPositiveButton("Formations", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   importPlays = false;
		        	   mResponseHandler.sendEmptyMessage(10);
 
		        	   }
		       })
		       .setNegativeButton("Plays", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        	   importPlays = true;
		        	   mResponseHandler.sendEmptyMessage(10);
  	        	 
		                }
		       });
		final AlertDialog alert = builder.create();
		alert.show();	
		
		  
	}
	
	/**
	 * Records the choice in importOffense, then posts message 11 so the handler runs Import with
	 * both choices set.
	 */
	private void AskOffenseOrDefense()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Import Plays / Formations");
		builder.setMessage("Offense or Defense ?")
		       .setCancelable(true)
		       .setPositiveButton("Defense", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
	        	       importOffense = false;
		        	   mResponseHandler.sendEmptyMessage(11);
 
		        	   }
		       })
		       .setNegativeButton("Offense", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        	   importOffense = true;
		        	   mResponseHandler.sendEmptyMessage(11);
		        	  
		                }
		       });
		final AlertDialog alert = builder.create();
		alert.show();	
		
		  
	}
	
	/**
	 * Lists the playbook folder's files whose names end in the chosen suffix, for example _d.frm
	 * for defensive formations, below an extra All row. Picking a row reads that file and adds or
	 * updates the play or formation in the database; picking All does the same for every listed
	 * file. A failure on one file shows a toast and the others still go through.
	 */
	private void Import()
	{
		final String sTeam;
		String suffix = "_o";
		int tt = 0;  // offense
		
		sTeam = (this.importOffense) ? "Offensive" :"Defensive";
		if (! this.importOffense)
		{
			suffix = "_d";
			tt = 1;
		}
		// Final copies of the team type and suffix so the filter and the list listener can read
		// them.
		final int t = tt;
 	
 		suffix += (this.importPlays) ? ".ply" : ".frm";
		final String Suffix = suffix;
			
		FilenameFilter fileNameFilter = new FilenameFilter() {
	        public boolean accept(File dir, String name) {
	           // Only the file name is lowercased and the suffixes are already lowercase, so a
	           // file named Blitz_O.PLY still matches _o.ply.
	           return name.toLowerCase().endsWith(Suffix);
	        }
	     };
			
		 
		
		String title = "Import " + sTeam + " Plays";
		if (! importPlays)
			title = "Import " + sTeam + " Formations";
			
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.load);
		dialog.setTitle(title);
					
		
		TextView text = (TextView) dialog.findViewById(R.id.title);
		text.setText("Select File..");
		ImageView image = (ImageView) dialog.findViewById(R.id.icon);
		image.setImageResource(R.drawable.inout);		  

		File dir = new File(Environment.getExternalStorageDirectory() + "/playbook");
		// The folder is created when absent; when that fails, no dialog is shown at all.
		if(dir.exists() || dir.mkdir())
		{
		  
		    File[] files = dir.listFiles(fileNameFilter);
		    
		    // Slot 0 holds All, so list position k maps to files[k - 1]. For example Blitz_d.frm
		    // has 11 characters, and cutting the 6-character suffix shows it as Blitz.
		    String[] listContents = new String[files.length + 1];
		    listContents[0] = "All";
		    
		    // list entries are the file names without their 6-character suffix
		    for(int k = 1; k<= files.length ; k++)
		    	listContents[k] = files[k-1].getName().substring(0, files[k-1].getName().length() - 6);
		    					    
		    ListView dialog_ListView = (ListView) dialog.findViewById(R.id.loadlist);	
		    
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listContents);
		    
		    dialog_ListView.setAdapter(adapter);	
		    dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position,
						long id) {
							      			    
					// The shown name becomes the play or formation name, so an item exported under
					// a name whose slash was turned into an underscore comes back with the
					// underscore.
					String selection = parent.getItemAtPosition(position).toString();
				    				    			    					
					if (selection == "All")
					{
						// Import every listed file
						int count = parent.getCount();
						// Starts at 1 to skip the All row; row i reads files[i - 1].
						for (int i=1; i < count; i++)
						{
							selection = parent.getItemAtPosition(i).toString();						
							try
				    		{							
					    		// Read the file from the SD card and import it
					    		File file = files[i - 1];
					    		FileReader fr = new FileReader(file);
					    		
							    BufferedReader br = new BufferedReader(fr);
						        // The XML is the first line of the file; a play's formation is the
						        // second.
						        String xml = br.readLine();
						        String formationXml = br.readLine();
							    fr.close();
							    		
					    		if (importPlays)
					    		{
					    			Play play = new Play();
					    			
					    			play.setType(t);
					    			play.Name = selection;
					    			play.setPlayXml(xml);
					    			// A formation file has only one line, and readLine returns
					    			// null when no second line exists, so the play's formation is
					    			// set only when that line is present.
					    			if (formationXml != null)
					    				play.setFormationXml(formationXml);
					    							    							    		 
					    			// When the database reports the play as existing it is
					    			// overwritten with the file's content; otherwise it is added.
					    			if (db.playExists(play))
					    				db.updatePlay(play);
					    			else							    			
					    				db.addPlay(play);
					    			
					    		}
					    		else
					    		{
					    			Formation frm = new Formation();
					    			
					    			frm.setType(t);
					    			frm.Name = selection;
					    			frm.setXml(xml);
					    							    				 
					    			if (db.formationExists(frm))
					    				db.updateFormation(frm);
					    			else							    			
					    				db.addFormation(frm);
					    		}
					    		
					    		
				    		}
				    		catch (Exception e)
				    		{
				    			// Any exception, such as a file that cannot be opened or a
				    			// database error, is reported for this file and the loop moves on
				    			// to the next one.
				    			makeToast("Unable to Import " + selection, Toast.LENGTH_LONG);
				    		}	
						}
						
						
					}
					else
					{
												
			    		try
			    		{							
				    		// Read the file from the SD card and import it
				    		File file = files[position - 1];
				    		FileReader fr = new FileReader(file);
				    		
						    BufferedReader br = new BufferedReader(fr);
					        String xml = br.readLine();
					        String formationXml = br.readLine();
						    fr.close();
						    		
				    		if (importPlays)
				    		{
				    			Play play = new Play();
				    			
				    			play.setType(t);
				    			play.Name = selection;
				    			play.setPlayXml(xml);
				    			if (formationXml != null)
				    				play.setFormationXml(formationXml);
				    							    							    		 
				    			if (db.playExists(play))
				    				db.updatePlay(play);
				    			else							    			
				    				db.addPlay(play);
				    			
				    		}
				    		else
				    		{
				    			Formation frm = new Formation();
				    			
				    			frm.setType(t);
				    			frm.Name = selection;
				    			frm.setXml(xml);
				    							    				 
				    			if (db.formationExists(frm))
				    				db.updateFormation(frm);
				    			else							    			
				    				db.addFormation(frm);
				    		}
				    		
				    		
			    		}
			    		catch (Exception e)
			    		{
			    			makeToast("Unable to Import " + selection, Toast.LENGTH_LONG);
			    		}			    		
					}
					
					// The dialog closes after any pick and the view is rebuilt, so it reads the
					// imported items fresh.
					dialog.dismiss();
					ReloadFragment();

				}  	
		    });
		    
		    
			dialog.show();
		  
		}
	}
	 
	/**
	 * Writes offensive then defensive formations, then offensive then defensive plays, one file
	 * each. A failed write logs and sets the result to false; the current group still finishes,
	 * but every later group is skipped. It also returns false when the folder can neither be found
	 * nor created.
	 */
	private boolean ExportAllPlaysAndFormations()
	{
		boolean retVal = true;
					
		File dir = new File(Environment.getExternalStorageDirectory() + "/playbook");
		if(dir.exists() || dir.mkdir())
		{
			
			List<Formation> fList = db.getAllFormations(0);
 
			for(Formation f: fList)
			{							
				String name = f.getName().replaceAll("/", "_"); // some names contain a "/" ..giving file writer a hard time
				// For example an offensive formation named I/Form is written as I_Form_o.frm.
				File file = new File(dir, name + "_o" + ".frm");
				
				// Write the formation to the SDCard
				try
				{
					FileWriter fw = new FileWriter(file);
					
					BufferedWriter out = new BufferedWriter(fw);
					
					// Formation files hold only the XML, which Import reads as a single line.
					out.write(f.getXml());
					out.close();
				}
				catch (Exception e)
				{
					Log.e("INOUT", "Could not Export: " + e.getMessage());
					retVal = false;
				}
			}
			
			// And Defense
			if (retVal)
			{

				fList = db.getAllFormations(1);	 
				for(Formation f: fList)
				{							
					String name = f.getName().replaceAll("/", "_"); // some names contain a "/" ..giving file writer a hard time
					File file = new File(dir, name + "_d" + ".frm");
					
					try
					{
						FileWriter fw = new FileWriter(file);
						
						BufferedWriter out = new BufferedWriter(fw);
						
						out.write(f.getXml());
						out.close();
					}
					catch (Exception e)
					{
						Log.e("INOUT", "Could not Export: " + e.getMessage());
						retVal = false;
					}
				}
			}
			
			// PLAYS
			if (retVal )
			{
				// OFFENSE
				List<Play> pList = db.getAllPlays(0);			
				for(Play p: pList)
				{							
					String name = p.getName().replaceAll("/", "_"); // some names contain a "/" ..giving file writer a hard time
					File file = new File(dir, name + "_o" + ".ply");
					
					try
					{
						FileWriter fw = new FileWriter(file);
						
						BufferedWriter out = new BufferedWriter(fw);
						
						// Play files hold the play XML, a newline, then the formation XML,
						// matching the two readLine calls in Import; this layout relies on each
						// XML being on one line.
						out.write(p.getPlayXml() + "\n" + p.getFormationXml());
						out.close();
					}
					catch (Exception e)
					{
						Log.e("INOUT", "Could not Export: " + e.getMessage());
						retVal = false;
					}			
				}
			}
			
			// And Defense
			if (retVal)
			{
				List<Play> pList = db.getAllPlays(1);			
				for(Play p: pList)
				{							
					String name = p.getName().replaceAll("/", "_"); // some names contain a "/" ..giving file writer a hard time
					File file = new File(dir, name + "_d" + ".ply");
					
					try
					{
						FileWriter fw = new FileWriter(file);
						
						BufferedWriter out = new BufferedWriter(fw);
						
						out.write(p.getPlayXml() + "\n" + p.getFormationXml());
						out.close();
					}
					catch (Exception e)
					{
						Log.e("INOUT", "Could not Export: " + e.getMessage());
						retVal = false;
					}
				}
			}
		}
		else
		{
			retVal = false;
		}
		
		return retVal;
		
	}
 	
	/**
	 * For users with upgrade below 1, saving is refused once more than five formations or plays
	 * are stored; a refusal shows the upgrade prompt. For example with 6 plays stored, saving from
	 * the play editor returns false, while with 5 it returns true. Views other than the two
	 * editors always pass.
	 */
	public boolean canSave(VIEW fromView)
	{
		boolean retVal = true;
				
		if (config.upgrade < 1)
		{
			if ((fromView == VIEW.FORMATIONEDITOR) && (db.getFormationCount() > 5))
				retVal = false;
			
			if ((fromView == VIEW.PLAYEDITOR) && (db.getPlayCount() > 5))
				retVal = false;
			
			if (! retVal)
			{
				AskToUpgrade("Saving more than 5.. and other Advanced Features", 0);								
			}
		}
		
		return retVal;
	}
	
	public void EditSettings()
	{
		
		// A separate Settings object is edited through its setters; the activity's config is
		// replaced by a new database read only when the dialog is dismissed.
		final Settings settings = db.getSettings();
 		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.settings);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setTitle("Configuration Settings");
					
		
		TextView text = (TextView) dialog.findViewById(R.id.title);
		text.setText("Settings...");
		ImageView image = (ImageView) dialog.findViewById(R.id.icon);
		image.setImageResource(R.drawable.playbook_sm);		   
		
		SeekBar playerSize = (SeekBar) dialog.findViewById(R.id.seekBar1);
		int max = 10;
		// Both seek bars run from 0 to 10, and a value is stored only when the finger is lifted,
		// not on every step.
		playerSize.setMax(max);
		playerSize.setProgress(settings.playerSize);
		playerSize.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
 
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
               int size = seekBar.getProgress();
               settings.setPlayerSize(size);
            }
 
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// nothing
				
			}
 
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
				
			}
        });

		
		SeekBar simSpeed = (SeekBar) dialog.findViewById(R.id.seekBar2);
		max = 10;
		simSpeed.setMax(max);
		simSpeed.setProgress(settings.simulationSpeed);
		simSpeed.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
 
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
               int speed = seekBar.getProgress();
                settings.setSimulationSpeed(speed);
            }
 
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// nothing
				
			}
 
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// nothing
				
			}
        });

		CompoundButton box = (CompoundButton) dialog.findViewById(R.id.checkBox1);
		// Each check box writes its new state through the setter on every toggle.
		box.setChecked(settings.simRoutes);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
 			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				settings.setSimRoutes(arg1);
				
			}
		});
		
		box = (CompoundButton) dialog.findViewById(R.id.checkBox2);
		box.setChecked(settings.editorActiveRoutes);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
 			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				settings.setEditorActiveRoutes(arg1);
				
			}
		});
		

		// Each player-count radio starts checked when it matches the setting. For users with
		// upgrade below 1, every other radio is disabled, so the count cannot change; upgraded
		// users can pick any of them.
		RadioButton button = (RadioButton) dialog.findViewById(R.id.players11);
		button.setChecked(settings.players == Settings.NUMPLAYERS.STANDARD_11);
		if ((config.upgrade < 1) && (! button.isChecked()))
			button.setEnabled(false);
		else
			button.setEnabled(true);
		
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				 // Only the newly checked radio writes; the one being unchecked fires with false
				 // and is ignored.
				 if (arg1 == true)
					 settings.setNumPlayers(Settings.NUMPLAYERS.STANDARD_11);
			}
		});
		
		button = (RadioButton) dialog.findViewById(R.id.players8);
		button.setChecked(settings.players == Settings.NUMPLAYERS.EIGHT);
		if ((config.upgrade < 1) && (! button.isChecked()))
			button.setEnabled(false);
		else
			button.setEnabled(true);

		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				 if (arg1 == true)
					 settings.setNumPlayers(Settings.NUMPLAYERS.EIGHT);
			}
		});
		
		button = (RadioButton) dialog.findViewById(R.id.players7);
		button.setChecked(settings.players == Settings.NUMPLAYERS.SEVEN);
		if ((config.upgrade < 1) && (! button.isChecked()))
			button.setEnabled(false);
		else
			button.setEnabled(true);

		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				 if (arg1 == true)
					 settings.setNumPlayers(Settings.NUMPLAYERS.SEVEN);
			}
		});
		
		button = (RadioButton) dialog.findViewById(R.id.players5);
		button.setChecked(settings.players == Settings.NUMPLAYERS.FIVE);
		if ((config.upgrade < 1) && (! button.isChecked()))
			button.setEnabled(false);
		else
			button.setEnabled(true);

		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				 if (arg1 == true)
					 settings.setNumPlayers(Settings.NUMPLAYERS.FIVE);
			}
		});
		
		button = (RadioButton) dialog.findViewById(R.id.players4);
		button.setChecked(settings.players == Settings.NUMPLAYERS.FOUR);
		if ((config.upgrade < 1) && (! button.isChecked()))
			button.setEnabled(false);
		else
			button.setEnabled(true);

		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				 if (arg1 == true)
					 settings.setNumPlayers(Settings.NUMPLAYERS.FOUR);
			}
		});
		
		final mainActivity activity = this;
		// On dismiss the config is re-read and the view is rebuilt, so new sizes and counts reach
		// the fragment.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			 
			@Override
			public void onDismiss(DialogInterface dialog) {
				config =  db.getSettings();
	 			activity.ReloadFragment();
			}
		});
		
			
			
		dialog.show();
	}
	
	/**
	 * Lists the players whose team field equals team (0 offense, 1 defense) with one bitmap per
	 * row, indexed by how many players of that team came before it; the first offensive player
	 * gets o_bitmaps[0]. The bitmap array for the team needs at least as many entries as the team
	 * has players. The view is reloaded when the dialog closes.
	 */
	public void EditPlayers(int team)
	{		    		
		final mainActivity activity = this;
		List<Player> playerList = db.getAllPlayers();

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.load);
		dialog.setTitle("Player Menu");
					
		
		TextView text = (TextView) dialog.findViewById(R.id.title);
		text.setText("Players..");
		ImageView image = (ImageView) dialog.findViewById(R.id.icon);
		image.setImageResource(R.drawable.helmet);		  
		List<PlayerItem> listItems = new ArrayList<PlayerItem>();
		
		Bitmap pi;
		int i=0;
		for(Player player: playerList)
		{
			if (player.team == team)
			{			
				if (team == 0)
					pi = UserImages.o_bitmaps[i];
				else
					pi = UserImages.d_bitmaps[i];
				PlayerItem item = new PlayerItem(this, pi, player);					
				listItems.add(item);
				i++;	
			}
		}

		ListView dialog_ListView = (ListView) dialog.findViewById(R.id.loadlist);		
		PlayerItemAdapter adapter = new PlayerItemAdapter(this, listItems);
		
		dialog_ListView.setAdapter(adapter);	
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
	 			activity.ReloadFragment();
			}
		});
		dialog.show();
		  
	
	}
	
	/**
	 * code 1 selects the title about stopping this message, and any other value selects the
	 * feature-required title. Yes posts message 12 to open the store for the pro listing; both
	 * buttons reload the current view.
	 */
	public void AskToUpgrade(String msg, int code)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (code == 1)
			builder.setTitle("To Stop this Message and get Advanced Features.. Upgrade to the Pro Version");
		else
			builder.setTitle("This Feature Requires the Pro Version");
		builder.setMessage(msg + ":  Install Football Team Playbook Pro ($1.99 USD) ?")
		       .setCancelable(true)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    mResponseHandler.sendEmptyMessage(12);
		        	   	ReloadFragment();
		        	   	
		        	   }
		       })
		       .setNegativeButton("Not Yet", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		        	   	ReloadFragment();
		                }
		       });
		final AlertDialog alert = builder.create();
		alert.show();	
		
		  
	}
	
	/**
	 * Forwards the update only when a simulation fragment is in the container; a null fragment
	 * passes the class test but is skipped by the null check.
	 */
	public void UpdateSimulationControls()
	{
		// need to determine which fragment is up..
		frag = getSupportFragmentManager().findFragmentById(R.id.ContainerLayout); 			
		if ((frag == null) || (frag.getClass().getName().contains("SimulationFragment")))
		{
			SimulationFragment sf = (SimulationFragment) frag;
			if (sf != null)
				sf.UpdateSimulationControls();
		}	
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity, menu);
 
		return true;
	}
	
	/**
	 * Shows every item, then hides the one for the current view and also the simulation item, so
	 * the simulation is opened only through setFragment calls such as the handler's test-play
	 * message.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int count = menu.size();
		for(int i=0; i<count; i++)
		{
			MenuItem item = menu.getItem(i);
	        item.setVisible(true);
		}
		
		MenuItem item = menu.findItem(curFrag);
        item.setVisible(false);
		
        item = menu.findItem(R.id.menu_simulation);
        item.setVisible(false);
        
         
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		  
		// The main layout is set again before each choice, so the following setFragment or
		// ReloadFragment puts its fragment into the new container.
		setContentView(R.layout.main);
		
		switch (item.getItemId())
		{ 
		case R.id.menu_plays:
			setFragment(VIEW.PLAYEDITOR, VIEW.NONE);
			break;
		case R.id.menu_formations:
			setFragment(VIEW.FORMATIONEDITOR, VIEW.NONE);
			break;
		case R.id.menu_players:
			setFragment(VIEW.PLAYEREDITOR, VIEW.NONE);
			break;
		case R.id.menu_simulation:
			setFragment(VIEW.SIMULATION, VIEW.NONE);
			break;
		case R.id.menu_importexport:
			setFragment(VIEW.IMPORTEXPORT, VIEW.NONE);
			break;
		case R.id.menu_settings:
			setFragment(VIEW.SETTINGS, VIEW.NONE);
			break;	
			
		// Asks to confirm the upgrade; Yes posts message 12, which opens the store for the pro
		// listing.
		case R.id.menu_upgrade:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Upgrade to the Pro Version");
			builder.setMessage("Please Confirm your Request to Upgrade ($1.99 USD)")
			       .setCancelable(true)
			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   mResponseHandler.sendEmptyMessage(12);
			        	   	ReloadFragment();
			        	   	
			        	   }
			       })
			       .setNegativeButton("Not Yet", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			        	   	ReloadFragment();
			                }
			       });
			final AlertDialog alert = builder.create();
			alert.show();	
			// The layout was just rebuilt; the fragment comes back at once, as for settings.
			ReloadFragment();
			
			break;
			
		case R.id.menu_help:
			setFragment(VIEW.HELP, VIEW.NONE);
			break;	

		case R.id.menu_quit:
			// Closing the activity leaves the database as it is; nothing is saved here.
			finish();
			break;
		}
		

		return true;
	}
		
	/**
	 * Builds a fixed question and answer list in which two entries depend on upgrade: answers
	 * about export and sharing for upgraded users, upgrade answers for the others. The rate button
	 * opens the app's listing in the market app when one can handle it, else a web listing; the
	 * email button starts a send intent with a fixed address and subject.
	 */
	private void LoadHelp()
	{		    		
		final mainActivity activity = this;
		 
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.help);
		dialog.setTitle("Help");
					
		
		TextView text = (TextView) dialog.findViewById(R.id.title);
		text.setText("Common Questions and Answers");
		 
		List<HelpItem> listItems = new ArrayList<HelpItem>();
		listItems.add(new HelpItem("How do I throw a pass?", 
				"When tracing the route of the receiver, pick up your finger at the spot you want the ball thrown " +
				"and then immediately set it back down... holding it there a brief second, then continue on and finish drawing your route."  ));
		listItems.add(new HelpItem("How do I run a simulation on my play?", 
				"Put you finger on an empty section of the field ( long press).  This will generate a context menu, from which you can select 'Run Simulation'"));
		listItems.add(new HelpItem("I'm in the simulation screen, how do I start the play?", 
				"There are some control buttons at the top of the screen..Play, Pause, Stop and Reset"));
		listItems.add(new HelpItem("After I've simulated my play, how do I go back and edit it again?", 
				"Press the 'Stop' button of the simulation controls."));
		listItems.add(new HelpItem("How does my QB hand off the ball?", 
				"Same method as passing the ball."));
		listItems.add(new HelpItem("How can I make my simulations run slower?", 
				"Go to Settings on the application menu. You can change it there."));
		listItems.add(new HelpItem("My player images are way too big ( or small).  How do I change them ?", 
				"Go to Settings on the application menu. You can change it there."));
		listItems.add(new HelpItem("My play is all messed up and I want to start over.", 
				"Put you finger on an empty section of the field ( long press). This will generate a context menu, from which you can select either 'Clear Routes' or 'Load Formation'"));
		listItems.add(new HelpItem("How do I scroll the field?", 
				"Put your finger on the sidelines to move the field up or down"));
		listItems.add(new HelpItem("Why can I edit a formation and put players offsides?", 
				"There are no officials, it does what you tell it to."));
		listItems.add(new HelpItem("How can I make plays for a 5-player team?", 
				"Go to Settings on the application menu. You can change it there. (Pro Version Only)"));
		 
				
		if (config.upgrade > 0)
		{
			listItems.add(new HelpItem("Where do my plays go when I export them?", 
				"It creates a PlayBook folder on your SD Card and puts them in there."));
			listItems.add(new HelpItem("How do I share my plays and formations?", 
					"Using any tools that transfer files,  copy the contents of your Playbook folder to another user's Playbook folder... from there, he can import them."));
		}
		else
		{			
			listItems.add(new HelpItem("How can I upgrade to the Pro Version?", 
				"Select 'Upgrade' from the App Menu"));
			listItems.add(new HelpItem("What else does the Pro Version give me?", 
				"It gets rid of the upgrade 'nag' screens when you run simulations, lets you save more than 5 plays and formations, and also allows for sharing (import/export) of plays."));
		} 		
		listItems.add(new HelpItem("I just want to play a football whole game.. how do I do that?", 
				"Although this is fun and addicting, the app is designed to write plays and see how they work."));
		listItems.add(new HelpItem("I want to rate this app.  How can I do that?", 
				"Select the 'Love it' button to the left... it will take you to a place to rate the app."));
		listItems.add(new HelpItem("I'm having problems and/or have suggestions... who can I contact?", 
				"Select the 'Needs Work' button to the left. Send your comment and I'll do my best to resolve your issue."));
 
		ListView dialog_ListView = (ListView) dialog.findViewById(R.id.loadlist);		
		HelpItemAdapter adapter = new HelpItemAdapter(this, listItems);
	
		dialog_ListView.setAdapter(adapter);	
		  
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
	 			activity.ReloadFragment();
			}
		});
		
		Button btnRateIt = (Button) dialog.findViewById(R.id.btnRateIt);
		 
		btnRateIt.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {

                // isMarket checks that some installed activity can open market links before one is
                // sent.
                if (isMarket(activity)) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=example.playbook"));
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);

                } else {
                	Intent goToAppstore = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=example.playbook"));
                    goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToAppstore);
                }
            }
        });
		
		Button btnEmail = (Button) dialog.findViewById(R.id.btnEmail);
		btnEmail.setOnClickListener ( new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
	          
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@playbook.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "Needs Improvement!");
 				i.setType("plain/text");
				startActivity(i);
			}
		});
			
		dialog.show();
		  
	
	}
	
	
	// Save the current fragment and the control state
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	 
		// curFrag goes into the bundle and control state into the database; onCreate reads both
		// back when the activity is recreated.
		savedInstanceState.putInt("curFrag", curFrag);
		control.save(db);
				
		 
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	 
	  // Read again here, after onCreate has already taken it from the same bundle.
	  curFrag  = savedInstanceState.getInt("curFrag");
 	 	 
	}
	
	/**
	 * Last fragment found in the container by SwitchMode or UpdateSimulationControls.
	 */
	public Fragment frag = null;
	public int scrollPos;
	/**
	 * Scroll bounds set once in onCreate: scrollMin is twice the starting offset and scrollMax is
	 * zero.
	 */
	public int scrollMin;
	public int scrollMax;
	public int simCount = 0;
	
	// Handles the import, upgrade and test-play messages
    public Handler mResponseHandler = new Handler() {
        // Each matching branch runs in turn: 9, 10 and 11 step the import chain, 12 opens the
        // store, and the load-simulation command takes a Play from msg.obj as the test play and
        // shows the simulation with the play editor as the return view.
        public void handleMessage(final Message msg) {
            if (msg != null)
            {
                if (msg.what == 11) // Import
                {
                	Import();
                }
                
                if (msg.what == 9) // Import ask plays or formations
                {
                	AskPlaysOrFormations();
                }
                if (msg.what == 10) // Import ask offense or defense
                {
                	AskOffenseOrDefense();
                }
           
                	
                if (msg.what == 12)
                {
                	openStoreForPro();
                }
                
                if (msg.what == Utilities.cmd_LOADSIMULATION) // Test play that has been drawn in the Play Editor
                {
                	Play testPlay = (Play) msg.obj;
                	control.setTestPlay(testPlay);
                	setFragment(VIEW.SIMULATION, VIEW.PLAYEDITOR);
                }
            }	
        }
    };   

    /**
     * True when at least one installed activity resolves a market search link; any exception
     * during the query leaves the result false.
     */
    private boolean isMarket(Context context) {
        boolean isPlayMarket = false;
        try {
            Intent market = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=dummy"));
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                    market, 0);
            if (list.size() > 0)
                isPlayMarket = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPlayMarket;
    }
    
    /**
     * Uses the same choice as the rate button but opens the pro listing; the new-task flag starts
     * the store in its own task.
     */
    private void openStoreForPro() {
        if (isMarket(this)) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=example.playbook.pro"));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);

        } else {
            Intent goToAppstore = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=example.playbook.pro"));
            goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToAppstore);
        }
    }

	
}
