/*
 * Hosts the play editor screen: it builds a field world from a raw resource, wraps it in a
 * PlayEditorView, and drives editing through a long-press context menu. Menu choices open dialogs
 * whose callbacks either act directly on the activity's control and database or post command codes
 * to mResponseHandler, which loads plays or formations, refreshes views, or switches to the
 * simulation. Loading a saved play or formation sets it on the control and then posts
 * cmd_LOADPLAY_FORMATION, which starts a LoadPlaysOrFormations task to rebuild the field. A second
 * handler, created in onResume and cleared in onPause, shows help text on a timer while the
 * fragment is visible.
 */
package ralravan.playbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import at.rennevik.physics2D.World;
import at.rennevik.physics2D.util.PhysicsFileReader;

import ralravan.playbook.data.Formation;
import ralravan.playbook.data.Play;
import ralravan.playbook.data.Player;
import ralravan.playbook.data.Point;
import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages;
import ralravan.playbook.task.LoadPlaysOrFormations;

import java.io.InputStream;
import java.util.List;

public class PlayEditorFragment extends Fragment {

/**
 * Field view created in initWorld; the menu handlers call its MakePlay to turn the current layout
 * into a Play.
 */
private PlayEditorView playeditorView;
/**
 * World built by createWorld; its selectedPlayer is checked before any menu action runs.
 */
private GraphicsWorld world;
/**
 * Created anew in each onResume, so update is only scheduled between onResume and onPause.
 */
private Handler helpHandler;

/**
 * Dispatches command codes sent from dialogs and menu items. Messages are queued, so the work runs
 * after the dialog callback that posted them has returned, on the thread that constructed this
 * handler.
 */
private Handler mResponseHandler = new Handler() 
{
	@Override
	public void handleMessage(Message msg)
	{
		if(msg != null)
		{
			if (msg.what == Utilities.cmd_REFRESH)
			{
				// REFRESH senders must put a FragControl in obj; any other type fails the cast.
				FragControl fc = (FragControl) msg.obj;
				fc.refresh();
			}
			if (msg.what == Utilities.cmd_LOADPLAYS_OFFENSE)
			{
				LoadPlay(UserImages.Team.Offense);
			}
			if (msg.what == Utilities.cmd_LOADPLAYS_DEFENSE)
			{
				LoadPlay(UserImages.Team.Defense);
			}
			if (msg.what == Utilities.cmd_LOADFORMATIONS_OFFENSE)
			{
				LoadFormation(UserImages.Team.Offense);
			}
			if (msg.what == Utilities.cmd_LOADFORMATIONS_DEFENSE)
			{
				LoadFormation(UserImages.Team.Defense);
			}
			if(msg.what == Utilities.cmd_LOADSIMULATION)
			{
				// LOADSIMULATION expects the activity in obj; the play is rebuilt here under the
				// name Test and handed to the control before the activity switches to the
				// simulation view.
				mainActivity act = (mainActivity)msg.obj;
				Play testPlay = playeditorView.MakePlay("Test");
				act.control.setTestPlay(testPlay);
				act.setFragment(mainActivity.VIEW.SIMULATION,mainActivity.VIEW.PLAYEDITOR);
			}
			if(msg.what == Utilities.cmd_LOADPLAY_FORMATION)  //Force update
			{
				mainActivity act = (mainActivity)msg.obj;
				// Force update: rebuilds the field from the control's current play or formation in
				// a background task, passing the control, the view's world and this handler.
				LoadPlaysOrFormations pof = new LoadPlaysOrFormations(act);
				pof.execute(act.control,playeditorView.world,this);	
			}
		}
	}
};

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.d("PLAY_FRAG","onCreate");
}

@Override
public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
{
    // Builds the menu each time it opens, so the entries reflect the current state: Save Play is
    // added only when the active play name check against "None" passes, and item 1's label names
    // the team the switch leads to.
    super.onCreateContextMenu(menu, v, menuInfo);
    mainActivity act = (mainActivity) getActivity();
    
    menu.setHeaderTitle("Play Editor Menu");
    menu.setHeaderIcon(R.drawable.rdt_s);
    // Item ids are the cases matched in onContextItemSelected; the order argument equals the id,
    // so the switch entry (id 1) sorts first even though it is added later.
    menu.add(0, 2, 2, "Load Play ");
    menu.add(0, 3, 3, "Clear Routes" );
    menu.add(0, 4, 4, "Run Simulation");
    if (act.control.getActivePlayName() != "None")
    {
    	menu.add(0, 5, 5, "Save Play");
    }
    menu.add(0, 6, 6, "Save Play As");
    if (act.control.getActiveTeam() == UserImages.Team.Offense)
    {
    	menu.add(0, 1, 1, "Switch to Edit Defense ");
    }
    else
    {
    	menu.add(0, 1, 1, "Switch to Edit Offense ");
    }
    menu.add(0, 7, 7, "Set Formation");
    menu.add(0, 8, 8, "Delete");
 }

@Override
public boolean onContextItemSelected (MenuItem item)
{	
    // Menu actions are ignored while a player is selected or the view is scrolling; returning true
    // still marks the item as handled.
    if(world.selectedPlayer != null || playeditorView.isScrolling) return true;
    
    // Only group 0 items belong to this menu; others return false so another handler can take
    // them.
    if (item.getGroupId() == 0)
	{
    	mainActivity act = (mainActivity) getActivity();
    	
    	switch (item.getItemId())
		{
		case 1:
			act.SwitchMode();
			break;
		case 2:
			// Load Play only asks for the side here; the list dialog is opened by LoadPlay when
			// mResponseHandler handles the posted code. The positive button maps to Defense and
			// the negative to Offense.
			AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
			builder2.setTitle("Load Play");
			builder2.setMessage("Offense or Defense ?")
					.setCancelable(false)
					.setPositiveButton("Defense", new DialogInterface.OnClickListener() 
					{
						public void onClick(final DialogInterface dialog, final int id) 
						{
							mResponseHandler.sendEmptyMessage(Utilities.cmd_LOADPLAYS_DEFENSE);
						}
					})
					.setNegativeButton("Offense", new DialogInterface.OnClickListener() 
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							mResponseHandler.sendEmptyMessage(Utilities.cmd_LOADPLAYS_OFFENSE);
						}
					});
			AlertDialog alert2 = builder2.create();
			alert2.show();
			break;
		case 3:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(act);
			String name = act.control.getActivePlayName();
			builder3.setTitle("Clear Routes: " + name);
			builder3.setMessage("Confirm Clear")
        				    .setCancelable(false)
        				    .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        				    {
        				    	public void onClick(final DialogInterface dialog, final int id) 
        					    {
        				    			mainActivity act = (mainActivity)getActivity();
        			    	    		// Routes are cleared only for the active team, on the
        			    	    		// world the editor view shows.
        			    	    		act.control.clearRoutes(act.control.getActiveTeam(), playeditorView.world);
        			    	    		String toastMessage = "Routes Cleared !";
        			    	    		act.makeToast(toastMessage,Toast.LENGTH_SHORT);
        				    	}
        					})
        				    .setNegativeButton("No", new DialogInterface.OnClickListener() {
        				    public void onClick(final DialogInterface dialog, final int id) {
        					dialog.cancel();
        				    }
        				});
			AlertDialog alert3 = builder3.create();
			alert3.show();
			break;
		case 4: 
			// The simulation request goes to the activity's handler, not this fragment's, with the
			// freshly built test play ending up in obj.
			Message msg = new Message();
			msg.obj = act;
			msg.what = Utilities.cmd_LOADSIMULATION;
			Play testPlay = playeditorView.MakePlay("Test");
			msg.obj = testPlay;
			act.mResponseHandler.sendMessage(msg);
			break;
		case 5:
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			String name1 = act.control.getActivePlayName();
			builder.setTitle("Save Play: " + name1);
			builder.setMessage("Confirm Save")
				    .setCancelable(false)
				    .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				    {
				    public void onClick(final DialogInterface dialog, final int id) 
				    {
				    		// The name is read again when Yes is pressed, so the save uses the
				    		// active name at that moment; the play is stored in the database and
				    		// also set as the active team's play on the control.
				    		mainActivity act = (mainActivity)getActivity();
						    String name = act.control.getActivePlayName();
				    		Play play = playeditorView.MakePlay(name);
		    	    		act.db.addPlay(play);
		    	    		act.control.setPlay(act.control.getActiveTeam(), play);
		    	    		String toastMessage = "Play " + name + " Saved !";
		    	    		act.makeToast(toastMessage,Toast.LENGTH_SHORT);
				    }
				    })
				    .setNegativeButton("No", new DialogInterface.OnClickListener() {
				    public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				    }
				});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case 6:
			// Save As does nothing, while still consuming the item, when the activity reports
			// saving is not allowed from the editor.
			if(!act.canSave(mainActivity.VIEW.PLAYEDITOR)) return true;
	    	final Dialog dialog1 = new Dialog(getActivity());
			dialog1.setContentView(R.layout.saveas);
			
			dialog1.setTitle("Save Play");
			
			TextView text = (TextView) dialog1.findViewById(R.id.title);
			text.setText("Save this Play As..");
			ImageView image = (ImageView) dialog1.findViewById(R.id.icon);
			image.setImageResource(R.drawable.icon);

			// The OK button dismisses first and then decides: an empty name leaves the toast at
			// Save Cancelled, any other name saves under that name, makes it the active team's
			// play and updates the title. The name is passed to addPlay as typed.
			Button dialogButton = (Button) dialog1.findViewById(R.id.dialogButtonOK);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
		    			String toastMessage = "Save Cancelled";
		    			dialog1.dismiss();
		    			EditText et = (EditText) dialog1.findViewById(R.id.saveasname);
		    			String name = et.getText().toString();
		    			if (!name.isEmpty())
		    			{
		    				mainActivity act = (mainActivity)getActivity();
		    	    		Play play = playeditorView.MakePlay(name);
		    	    		act.db.addPlay(play);
		    	    		act.control.setPlay(act.control.getActiveTeam(), play);
		    	    		act.UpdateTitle();
		    	    		toastMessage = "Play Saved !";
		    			}
		    			act.makeToast(toastMessage,Toast.LENGTH_SHORT);
				}
			});
			dialog1.show();
			break;
		case 7:
			// Set Formation follows the same two-step path as Load Play, posting a formation code
			// instead.
			AlertDialog.Builder builder4 = new AlertDialog.Builder(getActivity());
			builder4.setTitle("Load Formation");
			builder4.setMessage("Offense or Defense ?")
					.setCancelable(false)
					.setPositiveButton("Defense", new DialogInterface.OnClickListener() 
					{
						public void onClick(final DialogInterface dialog, final int id) 
						{
							mResponseHandler.sendEmptyMessage(Utilities.cmd_LOADFORMATIONS_DEFENSE);
						}
					})
					.setNegativeButton("Offense", new DialogInterface.OnClickListener() 
					{
						public void onClick(final DialogInterface dialog, final int id)
						{
							mResponseHandler.sendEmptyMessage(Utilities.cmd_LOADFORMATIONS_OFFENSE);
						}
					});
			AlertDialog alert4 = builder4.create();
			alert4.show();
			break;
			
		case 8:
			AlertDialog.Builder builder5 = new AlertDialog.Builder(act);
			builder5.setTitle("Delete Play");
			builder5.setMessage("Are you sure you want to delete?")
				    .setCancelable(false)
				    .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				    {
				    public void onClick(final DialogInterface dialog, final int id) 
				    {
				    		mainActivity act = (mainActivity)getActivity();
						    String name = act.control.getActivePlayName();
						    String toastMessage;
				    		// deletePlay takes 1 for defense and 0 for offense, the same team code
				    		// the load dialogs use; a false result is shown to the user as an
				    		// attempt to delete the last play.
				    		if (act.db.deletePlay(name, act.control.getActiveTeam() == UserImages.Team.Defense ? 1 : 0))
				    		{
					    		toastMessage = "Play " + name + " Deleted !";
					    		// After a delete the active team's play is cleared and the field
					    		// rebuilt through the same force-update message used after
					    		// loading.
					    		act.control.setPlay(act.control.getActiveTeam(), null);
					    		Message msg = new Message();
								msg.obj = act;
					    		msg.what = Utilities.cmd_LOADPLAY_FORMATION;
					    		mResponseHandler.sendMessage(msg);
				    		}
				    		else
				    		{
				    			toastMessage = "Unable to Delete the Last Play";
				    		}
		    	    		act.makeToast(toastMessage,Toast.LENGTH_SHORT);
				    }
				    })
				    .setNegativeButton("No", new DialogInterface.OnClickListener() {
				    public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				    }
				});
			AlertDialog alert5 = builder5.create();
			alert5.show();
			break;
		}
		return true;
	}
	return false;
}

/**
 * Help timer: the first run only schedules itself five seconds ahead; each later run shows help
 * and reschedules twenty seconds ahead. Because firstTime lives in this single Runnable, it stays
 * false across pause and resume, so later resumes show help at once.
 */
private Runnable update = new Runnable()
{
    boolean firstTime = true;
    
    public void run() 
    {
            long start = System.currentTimeMillis();
            
            long end = System.currentTimeMillis();
            
            if(!firstTime) 
            {
            	mainActivity act = (mainActivity)getActivity();
            	act.displayHelp();
            	// The delay subtracts the time spent in the run, clamped at zero; an elapsed 3 ms
            	// gives 19997 ms.
            	helpHandler.postDelayed(update, Math.max(20000 - (end - start),0));
            }
            else
            {
            	helpHandler.postDelayed(update, Math.max(5000 - (end - start),0));
            }
            firstTime = false;
    }
};

private void LoadFormation(final UserImages.Team team)
{
	final mainActivity act = (mainActivity) getActivity();
	// Team code for the database: 1 for defense, 0 for offense.
	final int t;
	if (team == UserImages.Team.Defense) 
	{
		t = 1;
	} 
	else
	{
		t = 0;
	}
	final Dialog dialog = new Dialog(getActivity());
	dialog.setContentView(R.layout.load);

	String sTeam = "Defensive";
	if (team == UserImages.Team.Offense) 
	{
		sTeam = "Offensive";
	}
	dialog.setTitle("Load " + sTeam + " Formation");

	TextView text = (TextView) dialog.findViewById(R.id.title);
	text.setText("Your Saved Formations..");
	ImageView image = (ImageView) dialog
	.findViewById(R.id.icon);
	image.setImageResource(R.drawable.playbook_sm);
	
	// List rows hold only names; the click handler looks the formation up again by the clicked
	// name and team code instead of indexing listF. An empty list gives a dialog with no rows.
	List<Formation> listF = act.db.getAllFormations(t);
	String[] listContents = new String[listF.size()];
	
	for(int k = 0; k < listF.size(); k++)
	{
		  listContents[k] = listF.get(k).getName();
	}
	ListView dialog_ListView = (ListView) dialog.findViewById(R.id.loadlist);
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,listContents);
	dialog_ListView.setAdapter(adapter);
	dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,final int position, long id) 
		{
		    int t;
			if (team == UserImages.Team.Defense) 
			{
				t = 1;
			} 
			else
			{
				t = 0;
			}	
		    Formation formation = act.db.getFormation(parent.getItemAtPosition(position).toString(),t);
		    // The formation is set on the control first, then the posted force-update rebuilds the
		    // field from it; the dialog closes right after posting, before the rebuild runs.
		    act.control.setFormation(team, formation);
			Message msg = new Message();
			msg.obj = act;
			msg.what = Utilities.cmd_LOADPLAY_FORMATION;
			mResponseHandler.sendMessage(msg);
	    	dialog.dismiss();
		}
	});	
	dialog.show();
}

private void LoadPlay(final UserImages.Team team)
{
	final mainActivity act = (mainActivity) getActivity();
	// Same flow as LoadFormation but over plays; sTeam and t are set together, Defensive with 1 or
	// Offensive with 0.
	String sTeam = "Offensive";
	final int t;
	
	if (team == UserImages.Team.Defense) 
	{
		sTeam = "Defensive";
		t = 1;
	} 
	else
	{
		t = 0;
	}
	final Dialog dialog = new Dialog(getActivity());
	dialog.setContentView(R.layout.load);

	dialog.setTitle("Load " + sTeam + " Play");

	TextView text = (TextView) dialog.findViewById(R.id.title);
	text.setText("Your Saved " + sTeam + " Plays..");
	ImageView image = (ImageView) dialog
			.findViewById(R.id.icon);
	image.setImageResource(R.drawable.playbook_sm);
	

	List<Play> list = act.db.getAllPlays(t);
	String[] listContents = new String[list.size()];
	
	for(int k = 0; k < list.size(); k++)
	{
		  listContents[k] = list.get(k).getName();
	}
	ListView dialog_ListView = (ListView) dialog.findViewById(R.id.loadlist);
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,listContents);
	dialog_ListView.setAdapter(adapter);
	dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,final int position, long id) 
		{
		    int t;
			if (team == UserImages.Team.Defense) 
			{
				t = 1;
			} 
			else
			{
				t = 0;
			}	
		    Play play = act.db.getPlay(parent.getItemAtPosition(position).toString(),t);
		    // The chosen play replaces the given team's play on the control before the
		    // force-update message rebuilds the field from it.
		    act.control.setPlay(team, play);
			Message msg = new Message();
			msg.obj = act;
			msg.what = Utilities.cmd_LOADPLAY_FORMATION;
			mResponseHandler.sendMessage(msg);
	    	dialog.dismiss();
		}
	});	
	dialog.show();
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
	// Inflates the field layout; initWorld fills its fieldLayout before the view is returned, and
	// the four playback buttons are hidden because the editor has no playback.
	View view = inflater.inflate(R.layout.fieldlayout,container,false);
	Log.d("PLAY_FRAG","onCreateView");
	initWorld(view);
	// Long-press anywhere on the fragment view opens the menu built in onCreateContextMenu.
	registerForContextMenu(view);
	ImageButton playButton = (ImageButton)view.findViewById(R.id.playbutton);
	playButton.setVisibility(View.INVISIBLE);

	ImageButton pauseButton = (ImageButton)view.findViewById(R.id.pausebutton);
	pauseButton.setVisibility(View.INVISIBLE);

	ImageButton stopButton = (ImageButton)view.findViewById(R.id.stopbutton);
	stopButton.setVisibility(View.INVISIBLE);

	ImageButton replayButton = (ImageButton)view.findViewById(R.id.replaybutton);
	replayButton.setVisibility(View.INVISIBLE);
	return view;
}

protected void initWorld(View view) 
{
   	// createWorld assigns the world field, which the view constructor below reads, so it runs
   	// first.
   	createWorld();
	LinearLayout layout = (LinearLayout) view.findViewById(R.id.fieldLayout);	
	 // Drops any earlier field view so that a new view does not stack on top of an old one.
	 layout.removeAllViews();

   	mainActivity act = (mainActivity) getActivity();
	// Route display code from two config flags: neither set gives 3, only active gives 1, only
	// inactive gives 2, both give 0. With both set the value goes 3, then 1, then 2, then 0.
	int routeCode = 3;
	if(act.config.editorActiveRoutes)
		routeCode = 1;
	if(act.config.editorInActiveRoutes)
	{
		routeCode = 2;
		if(act.config.editorActiveRoutes)
			routeCode = 0;
	}
	// The editor opens on the active team's side.
	playeditorView = new PlayEditorView(getActivity(), world,act.control.getActiveTeam(),routeCode); 
	playeditorView.setKeepScreenOn(true);
		   		   	
	BitmapFactory.Options o = new BitmapFactory.Options();
	o.inPreferredConfig = Bitmap.Config.RGB_565;
	
	// The grass resource is decoded with default options and set as the field background.
	Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.grass2);	
	playeditorView.setBackground(bm);

	layout.addView(playeditorView);
}

@Override
public void onPause() 
{
	super.onPause();
	// Stops the help timer so it does not fire while paused; onResume schedules it again on a
	// fresh handler.
	helpHandler.removeCallbacks(update);
}

@Override
public void onResume() 
{
	super.onResume();
	Log.d("PLAY_FRAG","onResume");
	helpHandler = new Handler();
	// Posting runs update at once; on its very first run it only schedules the five-second wait.
	helpHandler.post(update);
}

public GraphicsWorld createWorld()
{
	mainActivity act = (mainActivity) getActivity();
	final InputStream field = getResources().openRawResource(R.raw.field);
	PhysicsFileReader pr= new PhysicsFileReader(field);
    // Loads the field from the raw resource; the world's second argument is the configured player
    // size divided by 5, so a size of 10 gives 2.0. The reader is closed once the world is built.
    world= new GraphicsWorld(World.loadWorld(pr, new UserImages()),act.config.playerSize / 5.0F);
    pr.close();
	Point scale = Utilities.GetScale(getActivity());
	float Dpi = Utilities.GetDPI(getActivity());
	// Screen DPI, scale and configured player count are set before the players from the database
	// list are created.
	world.setScreenInfo(Dpi,scale.x,scale.y,act.config.players);
    world.setDrawLandscape(true);
   	List<Player> playerList = act.db.getAllPlayers();
   	world.setPlayers(playerList);
   	world.createPlayers();

    // The control then places its current plays or formations into the new world, and the title is
    // updated to match.
    act.control.setPlaysOrFormations(world,true);
    act.UpdateTitle();
    return world;
}

public void refresh(UserImages.Team team)
{
	// getActivity returns null while the fragment is detached, and playeditorView is null before
	// onCreateView, so each is checked before use.
	mainActivity act = (mainActivity) getActivity();
	if(act != null)
		act.UpdateTitle();
	if(playeditorView != null)
		playeditorView.refresh(team);
}


} //end of playeditor fragment
