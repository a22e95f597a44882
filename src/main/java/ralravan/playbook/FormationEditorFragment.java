/*
 * Runs the formation editor screen: onCreateView inflates the field layout, builds a GraphicsWorld
 * from the raw field resource and puts a FormationEditorView into it. A context menu on that view
 * offers team switching, load, save, save-as and delete, and each choice opens a dialog whose
 * callbacks read and write formations through the activity's db and control objects. Load and
 * delete do not touch the view directly; they post messages to mResponseHandler, which opens the
 * team's load list or runs LoadPlaysOrFormations against the editor view's world. Most methods
 * cast getActivity() to mainActivity, so the host activity must be one.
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
import ralravan.playbook.data.Player;
import ralravan.playbook.data.Point;
import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages;
import ralravan.playbook.task.LoadPlaysOrFormations;

import java.util.List;

public class FormationEditorFragment extends Fragment {

	private FormationEditorView formationeditorView;

	/**
	 * Static, so it is shared by every instance; save-as resets it to empty when its dialog opens
	 * and fills it from the text field on OK.
	 */
	static String dialogText = "";

	/**
	 * Set by createWorld and used by setPlayers, which therefore must not run before createWorld
	 * has assigned it.
	 */
	private GraphicsWorld world = null;

	/**
	 * Each message code is tested separately. cmd_REFRESH expects a FragControl in msg.obj, and
	 * cmd_LOADPLAY_FORMATION expects the mainActivity. Dialog callbacks post here, so the work
	 * runs after the callback has returned.
	 */
	private Handler mResponseHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == Utilities.cmd_REFRESH) {
					FragControl fc = (FragControl) msg.obj;
					fc.refresh();
				}
				if (msg.what == Utilities.cmd_LOADFORMATIONS_OFFENSE) {
					LoadFormation(UserImages.Team.Offense);
				}
				if (msg.what == Utilities.cmd_LOADFORMATIONS_DEFENSE) {
					LoadFormation(UserImages.Team.Defense);
				}
				if (msg.what == Utilities.cmd_LOADPLAY_FORMATION) { // load formation
					mainActivity act = (mainActivity) msg.obj;
					LoadPlaysOrFormations pof = new LoadPlaysOrFormations(act);
					// Inside the anonymous Handler, this is the Handler itself, not the fragment,
					// and that Handler is what the task receives.
					pof.execute(act.control, formationeditorView.world, this);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		mainActivity act = (mainActivity) getActivity();
		menu.setHeaderTitle("Formation Editor Menu");
		menu.setHeaderIcon(R.drawable.playbook_sm);
		// Item ids 1 to 5 in group 1 are the case labels in onContextItemSelected. The switch item
		// uses order 2, the same as Load.
		menu.add(1, 2, 2, "Load Formation");
		menu.add(1, 3, 3, "Save Formation");
		menu.add(1, 4, 4, "Save Formation  As");
		// The label names the opposite of the currently active team, because case 1 toggles it.
		if (act.control.getActiveTeam() == UserImages.Team.Offense)
			menu.add(1, 1, 2, "Switch to Defensive");
		else
			menu.add(1, 1, 2, "Switch to Offensive");
		menu.add(1, 5, 5, "Delete");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items from any other group return false, so the menu event can be handled elsewhere.
		if (item.getGroupId() == 1) {
			final mainActivity act = (mainActivity) getActivity();
			switch (item.getItemId()) {
			case 1:
				act.SwitchMode();
				break;

			case 2: // load formation
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("Load Formation");
				// The Defense choice is the positive button and Offense the negative one. The
				// dialog cannot be cancelled, so the user must pick one of them.
				builder.setMessage("Offense or Defense ?")
						.setCancelable(false)
						.setPositiveButton("Defense",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										mResponseHandler.sendEmptyMessage(Utilities.cmd_LOADFORMATIONS_DEFENSE);
									}
								})
						.setNegativeButton("Offense",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										mResponseHandler.sendEmptyMessage(Utilities.cmd_LOADFORMATIONS_OFFENSE);
									}
								});

				// Create the alert dialog box
				AlertDialog alert = builder.create();
				alert.show();
				break;

			case 3: // save current formation
				AlertDialog.Builder ABuilder = new AlertDialog.Builder(act);

				// Saving keeps the active formation's current name. updateFormation rewrites that
				// stored entry rather than adding a new one.
				String name = act.control.getActiveFormationName();
				ABuilder.setTitle("Save Formation: " + name);
				ABuilder.setMessage("Confirm Save")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										mainActivity act = (mainActivity) getActivity();
										String name = act.control
												.getActiveFormationName();
										// Built from the view's world at click time, so unsaved
										// drags are included.
										Formation formation = formationeditorView
												.MakeFormation(name);
										act.db.updateFormation(formation);
										// Also makes the saved formation the control's formation
										// for the active team.
										act.control.setFormation(
												act.control.getActiveTeam(),
												formation);
										String toastMessage = "Formation "
												+ name + " Saved !";
										act.makeToast(toastMessage,
												Toast.LENGTH_SHORT);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog Aalert = ABuilder.create();
				Aalert.show();
				break;

			case 4: // save as
				// When canSave refuses, the item is still reported as handled, but no dialog
				// opens.
				if (!act.canSave(mainActivity.VIEW.FORMATIONEDITOR))
					return true;
				final Dialog dialog = new Dialog(getActivity());

				dialog.setContentView(R.layout.saveas);
				dialog.setTitle("Save Formation");
				((TextView) dialog.findViewById(R.id.title))
						.setText("Save this Formation As..");
				ImageView image = (ImageView) dialog.findViewById(R.id.icon);
				image.setImageResource(R.drawable.playbook_sm);

				Button dialogButton = (Button) dialog
						.findViewById(R.id.dialogButtonOK);

				dialogText = "";

				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String toastMessage = "Save Cancelled";
						dialog.dismiss();
						EditText et = (EditText) dialog
								.findViewById(R.id.saveasname);
						// An empty name skips the database write and shows the default "Save
						// Cancelled" toast.
						dialogText = et.getText().toString();
						if (!dialogText.isEmpty()) {
							mainActivity act = (mainActivity) getActivity();
							Formation formation = formationeditorView
									.MakeFormation(dialogText);
							// addFormation stores a new entry under the typed name, which then
							// becomes the active team's formation. UpdateTitle runs after that, so
							// the title can show the new name.
							act.db.addFormation(formation);
							act.control.setFormation(
									act.control.getActiveTeam(), formation);
							act.UpdateTitle();
							toastMessage = "Formation Saved !";
						}
						act.makeToast(toastMessage, Toast.LENGTH_SHORT);
					}
				});

				dialog.show();
				break;

			case 5: // delete

				AlertDialog.Builder DBuilder = new AlertDialog.Builder(act);
				DBuilder.setTitle("Delete Formation");
				DBuilder.setMessage("Are you sure you want to delete?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										String toastMessage;
										mainActivity act = (mainActivity) getActivity();
										String name = act.control
												.getActiveFormationName();
										// The team's last formation is kept: nothing is deleted and
										// the toast says so.
										if (act.db.getAllFormations(act.control.getActiveTeam() == UserImages.Team.Defense ? 1 : 0).size() > 1
												&& act.db.deleteFormation(name, act.control.getActiveTeam() == UserImages.Team.Defense ? 1 : 0)) {
											toastMessage = "Formation " + name
													+ " Deleted !";
											int t = 0;
											if (act.control.getActiveTeam() == UserImages.Team.Defense)
												t = 1;
											// The list is re-read after the delete. With two
											// formations and one deleted, it holds just the
											// survivor.
											List<Formation> list = act.db
													.getAllFormations(t);
											// The first one listed becomes active.
											Formation formation = act.db
													.getFormation(list.get(0)
															.getName(), t);
											act.control.setFormation(
													act.control.getActiveTeam(),
													formation);
											// Posting cmd_LOADPLAY_FORMATION makes the handler run
											// LoadPlaysOrFormations, so the editor's world shows
											// the newly active formation.
											Message msg = new Message();
											msg.obj = act;
											msg.what = Utilities.cmd_LOADPLAY_FORMATION; // load Formation
											mResponseHandler
													.sendMessage(msg);

										} else
											toastMessage = "Unable to Delete the Last Formation";
										act.makeToast(toastMessage,
												Toast.LENGTH_SHORT);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog Dalert = DBuilder.create();
				Dalert.show();
				break;

			}
			return true;
		}
		return false;
	}

	/**
	 * Shows a list dialog of the team's saved formation names. Picking one makes it the control's
	 * formation for the given team, not necessarily the active one, then reloads the world through
	 * the handler and closes the dialog. With no saved formations the list is simply empty.
	 */
	private void LoadFormation(final UserImages.Team team) {
		final mainActivity act = (mainActivity) getActivity();
		int t = 0;
		if (team == UserImages.Team.Defense)
			t = 1;
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.load);
		String sTeam = "Defensive";
		if (team == UserImages.Team.Offense)
			sTeam = "Offensive";
		dialog.setTitle("Load " + sTeam + " Formation");
		((TextView) dialog.findViewById(R.id.title))
				.setText("Your Saved Formations..");
		ImageView image = (ImageView) dialog.findViewById(R.id.icon);
		image.setImageResource(R.drawable.playbook_sm);

		List<Formation> listF = act.db.getAllFormations(t);
		// The array keeps the order of listF, so a list position gives back the exact name used
		// for the database lookup below.
		String[] listContents = new String[listF.size()];
		for (int k = 0; k < listF.size(); k++)
			listContents[k] = listF.get(k).getName();

		ListView dialog_ListView = (ListView) dialog
				.findViewById(R.id.loadlist);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, listContents);
		dialog_ListView.setAdapter(adapter);
		dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Recomputed here because the outer t is not final and cannot be captured.
				int t = 0;
				if (team == UserImages.Team.Defense)
					t = 1;

				Formation formation = act.db.getFormation(parent
						.getItemAtPosition(position).toString(), t);
				act.control.setFormation(team, formation);

				Message msg = new Message();
				msg.obj = act;
				msg.what = Utilities.cmd_LOADPLAY_FORMATION; // load Formation
				mResponseHandler.sendMessage(msg);

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fieldlayout, container, false);
		// initWorld creates the world and the editor view before the layout is returned.
		initWorld(view);
		registerForContextMenu(view);

		ImageButton playButton = (ImageButton) view.findViewById(R.id.playbutton);
		// Play, pause, stop and replay buttons from the shared field layout are hidden on this
		// screen.
		playButton.setVisibility(ImageButton.INVISIBLE);
		ImageButton pauseButton = (ImageButton) view.findViewById(R.id.pausebutton);
		pauseButton.setVisibility(ImageButton.INVISIBLE);
		ImageButton stopButton = (ImageButton) view.findViewById(R.id.stopbutton);
		stopButton.setVisibility(ImageButton.INVISIBLE);
		ImageButton replayButton = (ImageButton) view.findViewById(R.id.replaybutton);
		replayButton.setVisibility(ImageButton.INVISIBLE);

		return view;
	}

	protected void initWorld(View view) {
		// Must run first, because the editor view's constructor takes the world that createWorld
		// assigns.
		createWorld();

		mainActivity act = (mainActivity) getActivity();
		formationeditorView = new FormationEditorView(getActivity(), world,
				act.control.getActiveTeam());

		formationeditorView.setKeepScreenOn(true);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.grass2);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.fieldLayout);
		formationeditorView.setBackground(bm);

		// The container is emptied first, so it only ever holds this one editor view.
		layout.removeAllViews();
		layout.addView(formationeditorView);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setPlayers() {
		mainActivity act = (mainActivity) getActivity();

		// Players must be handed to the world before createPlayers builds them.
		List<Player> playerList = act.db.getAllPlayers();
		world.setPlayers(playerList);

		world.createPlayers();
	}

	public void refresh(UserImages.Team team) {
		// The view exists only after onCreateView, so earlier calls do nothing.
		if (formationeditorView != null) {
			((mainActivity) getActivity()).UpdateTitle();
			formationeditorView.refresh(team);
		}
	}

	public GraphicsWorld createWorld() {
		PhysicsFileReader reader = new PhysicsFileReader(getResources()
				.openRawResource(R.raw.field));
		mainActivity act = (mainActivity) getActivity();

		// The world gets a fifth of the configured player size. For example, playerSize 10 gives
		// 2.0.
		world = new GraphicsWorld(World.loadWorld(reader, new UserImages()),
				act.config.playerSize / (float) 5.0);
		// The reader is closed once loadWorld has consumed it.
		reader.close();

		Point scale = Utilities.GetScale(getActivity());

		float Dpi = Utilities.GetDPI(getActivity());
		world.setScreenInfo(Dpi, scale.x, scale.y, act.config.players);

		world.setDrawLandscape(true);

		// Players are created before control.setPlaysOrFormations receives the world.
		setPlayers();
		act.control.setPlaysOrFormations(world, true);

		return world;
	}

}
