/*
 * Draws the formation editor field on a SurfaceView and lets the user drag players of the active
 * team. tickWorld keeps a cached field bitmap holding the grass tiles, chalk and both teams, and
 * rebuilds it only when needField is set. On every tick it copies that bitmap, draws the selected
 * player on the copy and blits it at the activity's scrollPos. onTouch selects a player or starts
 * scrolling on down, drags or scrolls on move, clears the selection on up, and redraws after every
 * event. The context must be a mainActivity.
 */
package ralravan.playbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import at.rennevik.physics2D.Body;
import at.rennevik.physics2D.UserData;

import ralravan.playbook.data.Formation;
import ralravan.playbook.data.Point;
import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages;

public class FormationEditorView extends SurfaceView implements
		SurfaceHolder.Callback, View.OnTouchListener {

	private Bitmap backGroundImage = null;
	private Bitmap fieldImage = null;
	public boolean needField = true;

	private int scrollBase = 0;
	private boolean isScrolling = false;

	protected GraphicsWorld world;

	public UserImages.Team activeTeam;

	private Context context;

	private mainActivity act = null;

	public FormationEditorView(Context context, GraphicsWorld world, UserImages.Team team) {
		super(context);
		this.context = context;
		this.world = world;
		activeTeam = team;

		act = (mainActivity) this.context;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		setOnTouchListener(this);
	}

	public Formation LoadFormation(String name) {
		Formation f = world.getFormation(activeTeam);
		f.Name = name;
		f.team = activeTeam;
		return f;
	}

	/**
	 * Gets the world's formation for the active team and sets its Name and team before returning
	 * it.
	 */
	public Formation MakeFormation(String name) {
		Formation f = world.getFormation(activeTeam);
		f.Name = name;
		f.team = activeTeam;
		return f;
	}

	public void setBackground(Bitmap background) {
		this.backGroundImage = background;
	}

	public void resetWorld(GraphicsWorld world) {
		this.world = world;
	}

	public void tickWorld() {
		if (world == null)
			return;

		Canvas canvas = null;

		SurfaceHolder holder = getHolder();
		try {
			// lockCanvas returns null when the surface is not ready. Nothing is drawn then, and
			// the finally block unlocks only a canvas that was actually locked.
			canvas = holder.lockCanvas(null);
			if (canvas != null) {
				// Is it worth keeping this synchronized??
				synchronized (holder) {

					// The cache is sized to the world's field dimensions, not the surface, and is
					// rebuilt only when missing or flagged.
					if (fieldImage == null || needField == true) {
						Log.d("View", "DrawField");
						int w = world.fieldWidth;
						int h = world.fieldHeight;

						fieldImage = Bitmap.createBitmap(w, h,
								Bitmap.Config.RGB_565);
						Canvas bCanvas = new Canvas();
						bCanvas.setBitmap(fieldImage);

						this.drawField(bCanvas); // grass, yard lines, hashmarks

						if (activeTeam.equals(UserImages.Team.Offense)) {
							world.drawDefense(bCanvas, true); 
							world.drawOffense(bCanvas, false); 
						} else {
							world.drawOffense(bCanvas, true); // draw team not
																// controlled by
																// user
							world.drawDefense(bCanvas, false);
						}
					}

					needField = false;
					// The selected player is drawn on a copy, so the cached field never keeps a
					// stale selection.
					Bitmap fieldDupe = Bitmap.createBitmap(fieldImage);
					Canvas bCanvas = new Canvas();
					bCanvas.setBitmap(fieldDupe);

					world.drawSelectedPlayer(bCanvas, 0, 0);

					// Drawing at y = scrollPos shifts the field vertically. onTouch subtracts the
					// same offset from touch y.
					canvas.drawBitmap(fieldDupe, 0, act.scrollPos, null);
				}
			}
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

	protected void drawField(Canvas canvas) {
		if (backGroundImage != null) {
			float left = 0, top = 0;
			float screenWidth = canvas.getWidth(), screenHeight = canvas
					.getHeight();
			int tileWidth = backGroundImage.getWidth(), tileHeight = backGroundImage
					.getHeight();

			// The do-while loops draw at least one tile and continue while the start position is
			// at most the canvas edge. With height 100 and tile 40, tiles start at 0, 40 and 80,
			// and 120 ends the column. Chalk is drawn only when a background is set.
			do {
				do {
					canvas.drawBitmap(backGroundImage, left, top, null);
					top += tileHeight;
				} while (top <= screenHeight);

				top = 0;
				left += tileWidth;
			} while (left <= screenWidth);

			world.drawChalk(canvas);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void refresh(UserImages.Team team) {
		activeTeam = team;
		// Forces a field rebuild and clears the selection before redrawing at once.
		needField = true;
		world.selectPlayer(null);
		tickWorld();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		// Touch y becomes field coordinates by removing the scroll offset.
		int y = (int) event.getY() - act.scrollPos;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("View", "FE Down");
			if (world.isScrollButtonHere(x, y, act.scrollPos)) {
				Log.i("Scrolling", "Touch");
				isScrolling = true;
				scrollBase = y;
				return true;
			}
			Point scale = Utilities.GetScale((Activity) context);

			// Only a body belonging to the active team can be selected, as checked in onTouchBody.
			Body b = world.getBodyAtLocation(x, y, activeTeam, scale);

			if (b != null)
				if (onTouchBody(b, event)) {
					Log.d("View", "Select");
					needField = true;
					// DRAWING mode is what lets ACTION_MOVE drag the selected player.
					world.drawMode = GraphicsWorld.DRAWINGMODE.DRAWING;

					return true;
				}
			break;

		case MotionEvent.ACTION_UP:
			Log.d("View", "Up");
			isScrolling = false;

			needField = true;
			world.drawMode = GraphicsWorld.DRAWINGMODE.NONE;
			world.selectPlayer(null);

			break;

		case MotionEvent.ACTION_MOVE:
			Log.d("View", "Move");
			if (world.drawMode == GraphicsWorld.DRAWINGMODE.DRAWING) {
				Log.d("View", "Move");

				Point pt = new Point(x, y);
				world.movePlayer(world.selectedPlayer, pt);
			} else if (isScrolling) {
				// The scroll change is divided by scaleY, then clamped to the activity's
				// scrollMin..scrollMax range.
				act.scrollPos += (y - scrollBase) / world.scaleY;
				if (act.scrollPos > act.scrollMax) {
					act.scrollPos = act.scrollMax;
				}
				if (act.scrollPos < act.scrollMin) {
					act.scrollPos = act.scrollMin;
				}
			}
			break;

		}
		Log.d("View", "Tick");
		tickWorld();

		return false;
	}

	public boolean onTouchBody(Body body, MotionEvent event) {
		UserData userdata = body.getUserData();

		// instanceof is false for null, so bodies without UserImages data are never selected.
		if (userdata != null && userdata instanceof UserImages) {
			UserImages ui = (UserImages) userdata;
			if (ui.team == activeTeam) {
				world.selectPlayer(body);
				return true;
			}
		}
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("View", "Surface Ready");
		// Gives the first frame as soon as the surface exists.
		tickWorld();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

}
