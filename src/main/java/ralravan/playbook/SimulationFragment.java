/*
 * Runs a play simulation in a fragment of `mainActivity`. `onCreateView` calls `initWorld`, which
 * first calls `createWorld` to build a `GraphicsWorld` from the raw field resource, the stored
 * players and the current play. It then wraps that world in a `SimulationView` and wires four
 * buttons that set `PlayState`. While the fragment is resumed, the `update` runnable reposts
 * itself on `handler` and advances the view only when `PlayState` is 0. When the view reports
 * `TACKLED`, it toasts the gain and stops. Context-menu choices either return to the editor or
 * send a command through `mResponseHandler`.
 */
package ralravan.playbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import at.rennevik.physics2D.World;
import at.rennevik.physics2D.util.PhysicsFileReader;

import ralravan.playbook.data.Player;
import ralravan.playbook.data.Point;
import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages;
import ralravan.playbook.task.LoadPlaysOrFormations;

import java.util.List;

public class SimulationFragment extends Fragment {

	/**
	 * The click handlers set 0 for play, 1 for pause, 2 for stop and 3 for replay, and it starts
	 * at -1 until one is pressed. Only 0 makes `update` tick the world, and
	 * `UpdateSimulationControls` highlights the button whose number matches.
	 */
	public int PlayState = -1;

	private GraphicsWorld world;

	private SimulationView simulationView;

	private SimulationController controller;

	private Handler handler;

	/**
	 * Milliseconds between ticks, set by `createWorld` before `onResume` starts the loop.
	 */
	private int delay = 0;

	public SimulationFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SIM_FRAG", "onCreate");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Both items use group 2 with ids 1 and 2, the pair that `onContextItemSelected` matches
		// on.
		menu.setHeaderTitle("Simulation Menu");
		menu.setHeaderIcon(R.drawable.rdt_s);
		menu.add(2, 1, 1, "Exit Back to Editor");
		menu.add(2, 2, 2, "Simulation Settings");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (item.getGroupId() == 2) {

			mainActivity act = (mainActivity) this.getActivity();

			switch (item.getItemId()) {

			case (1):

				// `PlayState` is set to 2 before `Stop`, so the `update` loop stops ticking before
				// the view's play details are cleared and the editor is shown.
				PlayState = 2;
				simulationView.Stop();
				((mainActivity) this.getActivity()).setFragment(mainActivity.VIEW.PLAYEDITOR,
						mainActivity.VIEW.RETURNING);
				break;
			case (2):

				// The activity travels as the message's `obj`, and the `cmd_LOADSIM_SETTINGS`
				// branch of `mResponseHandler` casts it back to open the settings fragment.
				Message mMessage = new Message();
				mMessage.obj = act;
				mMessage.what = Utilities.cmd_LOADSIM_SETTINGS;
				mResponseHandler.sendMessage(mMessage);

				break;
			}
		}

		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fieldlayout, container, false);

		// `initWorld` casts `getActivity()` to `mainActivity` and creates `handler`, so it must
		// run before `onResume` posts `update`.
		initWorld(view);

		// Registering the inflated root means a long press anywhere on the field opens the
		// simulation menu.
		registerForContextMenu(view);

		Log.d("PLAY_FRAG", "onCreateView");

		return view;
	}

	/**
	 * Each of the four buttons is reset to alpha 160 and unselected, and only the one matching
	 * `PlayState` gets alpha 200 and is selected. With `PlayState` at -1, no button is
	 * highlighted. The buttons are found through the activity, so the layout must already be
	 * attached.
	 */
	public void UpdateSimulationControls() {

		ImageButton obut = (ImageButton) this.getActivity().findViewById(R.id.playbutton);
		obut.setAlpha(160);
		if (PlayState == 0) {
			obut.setAlpha(200);
			obut.setSelected(true);
		} else
			obut.setSelected(false);
		obut.invalidate();

		obut = (ImageButton) this.getActivity().findViewById(R.id.pausebutton);
		obut.setAlpha(160);
		if (PlayState == 1) {
			obut.setAlpha(200);
			obut.setSelected(true);
		} else
			obut.setSelected(false);
		obut.invalidate();

		obut = (ImageButton) this.getActivity().findViewById(R.id.stopbutton);
		obut.setAlpha(160);
		if (PlayState == 2) {
			obut.setAlpha(200);
			obut.setSelected(true);
		} else
			obut.setSelected(false);
		obut.invalidate();

		obut = (ImageButton) this.getActivity().findViewById(R.id.replaybutton);
		obut.setAlpha(160);
		if (PlayState == 3) {
			obut.setAlpha(200);
			obut.setSelected(true);
		} else
			obut.setSelected(false);
		obut.invalidate();

	}

	protected void initWorld(View view) {

		final mainActivity act = (mainActivity) this.getActivity();

		createWorld();

		// `routeCode` is 0 when `simRoutes` is on and 3 when it is off, and the view passes it to
		// `drawRoutes`.
		int routeCode = 0;
		if (act.config.simRoutes == false)
			routeCode = 3;

		simulationView = new SimulationView(this.getActivity(), this.world, this.controller, routeCode);
		simulationView.setKeepScreenOn(true);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.grass2);

		LinearLayout fieldLayout = (LinearLayout) view.findViewById(R.id.fieldLayout);

		simulationView.setBackground(bm);

		// Clearing the layout first leaves the new `SimulationView` as its only child.
		fieldLayout.removeAllViews();
		fieldLayout.addView(simulationView);

		ImageButton button = (ImageButton) view.findViewById(R.id.playbutton);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setAlpha(160);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				act.simCount++;

				// every fifth run of the free version asks for an upgrade instead
				int flash = act.simCount % 5;
				// The counter rises before the test, so on the 5th, 10th and later multiples the
				// prompt appears when `upgrade` is below 1, and `PlayState` stays unchanged.
				if (flash == 0 && act.config.upgrade < 1) {
					act.AskToUpgrade("Please support continued development", 1);
				} else {
					// `PlayState` gates ticking in `update`, while the view's status is what
					// `update` reads back to detect a tackle.
					PlayState = 0;
					simulationView.simulationStatus = SimulationView.Status.RUNNING;
					((mainActivity) SimulationFragment.this.getActivity()).UpdateSimulationControls();
					act.makeToast("Executing", 0);
				}
			}

		});

		button = (ImageButton) view.findViewById(R.id.pausebutton);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setAlpha(160);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PlayState = 1;
				simulationView.simulationStatus = SimulationView.Status.PAUSED;
				act.UpdateSimulationControls();
				act.makeToast("Pause", Toast.LENGTH_SHORT);
			}

		});

		button = (ImageButton) view.findViewById(R.id.stopbutton);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setAlpha(160);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PlayState = 2;
				act.makeToast("Stopping", Toast.LENGTH_SHORT);
				act.UpdateSimulationControls();

				// `Stop` cancels any movement task and clears `playDetails` before control returns
				// to the editor.
				simulationView.Stop();
				act.setFragment(mainActivity.VIEW.PLAYEDITOR, mainActivity.VIEW.RETURNING);
			}

		});

		button = (ImageButton) view.findViewById(R.id.replaybutton);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setAlpha(160);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// `PlayState` 3 keeps `update` idle while `Reload` rebuilds the players and play
				// and redraws them in the `READY` state. Play must be pressed again to run.
				PlayState = 3;
				act.makeToast("Resettiing", Toast.LENGTH_SHORT);
				act.UpdateSimulationControls();
				simulationView.Stop();
				simulationView.Reload();

			}

		});

		handler = new Handler();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending callback halts the loop, and `onResume` reposts `update` to restart
		// it.
		this.handler.removeCallbacks(update);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("SIM_FRAG", "onCreate");
		this.handler.post(update);
	}

	/**
	 * Runs on the handler's thread and always reschedules itself, so the loop keeps cycling while
	 * resumed and only does work when `PlayState` is 0.
	 */
	private Runnable update = new Runnable() {
		public void run() {

			long start = System.currentTimeMillis();
			if (PlayState == 0) {
				simulationView.tickWorld(true);

				if (simulationView.simulationStatus == SimulationView.Status.TACKLED) {

					int gain = simulationView.getGain();

					String sGain = "yd gain";
					if (gain < 0)
						sGain = "yd loss";

					// For example, a gain of -3 produces "Tackled: -3yd loss".
					String message = "Tackled: " + Integer.toString(gain) + sGain;

					((mainActivity) getActivity()).makeToast(message, Toast.LENGTH_LONG);
					// Setting 2 stops further ticks, and the view stays `TACKLED` until `refresh`
					// or `Reload` sets it back to `READY`.
					PlayState = 2;

					simulationView.Stop();
				}
			}
			long end = System.currentTimeMillis();

			// The time spent ticking is subtracted so ticks start about `delay` apart. For
			// example, delay 300 with a 120 ms tick waits 180 ms. A tick longer than `delay`, or a
			// negative `delay`, posts with 0.
			handler.postDelayed(update, Math.max(delay - (end - start), 0));
		}
	};
	/**
	 * The type of `obj` depends on `what`: a `FragControl` for refresh and a `mainActivity` for
	 * the other two commands.
	 */
	private Handler mResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message inputMessage) {
			if (inputMessage == null)
				return;

			if (inputMessage.what == Utilities.cmd_REFRESH) {
				FragControl fc = (FragControl) inputMessage.obj;
				fc.refresh();

			}

			if (inputMessage.what == Utilities.cmd_LOADSIM_SETTINGS) {
				mainActivity act = (mainActivity) inputMessage.obj;
				act.setFragment(mainActivity.VIEW.SETTINGS, mainActivity.VIEW.SIMULATION);
			}

			if (inputMessage.what == Utilities.cmd_LOADPLAY_FORMATION) {
				mainActivity act = (mainActivity) inputMessage.obj;
				LoadPlaysOrFormations pof = new LoadPlaysOrFormations(act);
				// Inside this anonymous class, `this` is `mResponseHandler` itself, and it is
				// passed to the loading task with the view's world.
				pof.execute(act.control, simulationView.world, this);
			}

		}
	};

	/**
	 * The field is loaded from `R.raw.field` with a scale of `playerSize` over 5, so a
	 * `playerSize` of 5 gives 1.0. The reader is closed once `loadWorld` has consumed it. The
	 * world then gets the screen scale, density and player count, the players from the database,
	 * and the current plays or formations.
	 */
	public GraphicsWorld createWorld() {
		mainActivity act = (mainActivity) this.getActivity();

		PhysicsFileReader physicsFile = new PhysicsFileReader(getResources().openRawResource(R.raw.field));
		this.world = new GraphicsWorld(World.loadWorld(physicsFile, new UserImages()),
				act.config.playerSize / (float) 5);
		physicsFile.close();

		Point size = Utilities.GetScale(this.getActivity());
		float dpi = Utilities.GetDPI(this.getActivity());
		this.world.setScreenInfo(dpi, size.x, size.y, act.config.players);
		this.world.setDrawLandscape(true);

		List<Player> playerCards = act.db.getAllPlayers();
		world.setPlayers(playerCards);
		world.createPlayers();

		act.control.setPlaysOrFormations(this.world, true);

		// Each step of `simulationSpeed` takes 50 ms off 550, so speed 5 gives 300 ms. Speeds
		// above 11 go negative, and `update` clamps the wait to 0.
		delay = 550 - act.config.simulationSpeed * 50;

		act.UpdateTitle();

		return world;
	}

	public void refresh() {
		mainActivity act = (mainActivity) this.getActivity();
		act.UpdateTitle();
		// The view exists only after `onCreateView`, so `refresh` may run earlier and only update
		// the title.
		if (simulationView != null) {
			simulationView.refresh();
		}
	}
}
