/*
 * Draws a `GraphicsWorld` onto a surface and advances it one step per `tickWorld` call. Each step
 * can apply forces, run the physics tick and redraw. Redrawing copies a cached field bitmap, adds
 * routes and players, and draws the result at the activity's `scrollPos`. An `ApplyForces` result
 * of 4 plays a pass animation, and 5 marks the status `TACKLED`. Dragging the world's scroll
 * button moves `scrollPos` within the activity's limits and redraws. The context must be a
 * `mainActivity`, because the constructor casts it.
 */
package ralravan.playbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import at.rennevik.physics2D.Body;

import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.task.CalculateMovement;

public class SimulationView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener

{
	public enum Status {
		READY, RUNNING, PAUSED, TACKLED
	}

	private Bitmap backGroundImage = null;

	private int ballIncrement = 0;

	final Handler mHandler = new Handler();

	private boolean isScrolling = false;
	private int scrollBase = 0;

	public Status simulationStatus;

	private Bitmap fieldImage = null;

	/**
	 * When true, `Display` rebuilds the field bitmap. `refresh` sets it, and every completed draw
	 * clears it.
	 */
	public boolean needField = true;

	protected GraphicsWorld world;

	/**
	 * While `calc` reports `isRunning`, simulation ticks are skipped, though non-simulation
	 * redraws still happen.
	 */
	private CalculateMovement calc = null;

	private int routeCode = 0;

	public SimulationView(Context context, GraphicsWorld world, MediaController control,
			final int code) {
		super(context);

		this.world = world;
		this.context = context;
		this.routeCode = code;

		act = (mainActivity) context;

		SurfaceHolder holder = this.getHolder();
		holder.addCallback(this);

		setOnTouchListener(this);
		simulationStatus = Status.READY;
	}

	Context context;

	private mainActivity act = null;

	public void setBackground(Bitmap background) {

		backGroundImage = background;
	}

	public void resetWorld(GraphicsWorld w) {
		this.world = w;

	}

	/**
	 * Returns 0 without drawing when there is no world. Forces are applied only for simulation
	 * ticks, and the physics tick runs only when the result is below 1. For example, a result of 4
	 * skips the physics tick, draws the frame, runs `PassBall`, then clears `nextBallCarrier`.
	 */
	public int tickWorld(boolean isSimulation) {
	
		int retVal = 0;
	
		
		if( world == null )
			return retVal;
		
		boolean doTick = !(isSimulation && calc != null && calc.isRunning);

		if (doTick) {
			if (isSimulation)
				retVal = world.ApplyForces();

			if (retVal < 1) {
				this.world.tick();
			}
			
			Display(retVal);
			
			if (retVal == 4) {
				PassBall();
				world.nextBallCarrier = null;

			}
			
		} 

		return retVal;
	}

	/**
	 * Draws nine frames, i = 1 to 9 out of 10, of the pass over a fresh copy of `fieldImage` each
	 * time. It relies on `Display` having built that bitmap, which `tickWorld` does just before.
	 */
	public void PassBall() {

		
		Canvas c = null;
		for (int i = 1; i < 10; i++) {

			SurfaceHolder holder = this.getHolder();
			try {
				c = holder.lockCanvas(null);
				if (c != null) {
					synchronized (holder) {

						Bitmap theField = Bitmap.createBitmap(this.fieldImage);
						Canvas bCanvas = new Canvas();
						bCanvas.setBitmap(theField);
						
						world.drawOffense(bCanvas, true);
						world.drawDefense(bCanvas, true);

						world.passBall(bCanvas, i, 10);

						c.drawBitmap(theField, 0, act.scrollPos, null);

					}
				}
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}
		
	}

	public void Display(int value) {
		Canvas c = null;

		SurfaceHolder holder = this.getHolder();
		try {
			// `lockCanvas` returns null while the surface is not ready, and then nothing is drawn.
			c = holder.lockCanvas(null);
			if (c != null) {
				synchronized (holder) {

					if (this.fieldImage == null || this.needField == true) {

						Log.d("View", "DrawField");

						int w = world.fieldWidth;
						int h = world.fieldHeight;

						// The cache is sized to the world's field and uses `RGB_565`, so it has no
						// alpha.
						this.fieldImage = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

						Canvas bCanvas = new Canvas();
						bCanvas.setBitmap(fieldImage);

						drawField(bCanvas);
					}

					// Overlays go onto a copy so the cached field stays free of players and
					// routes.
					Bitmap theField = Bitmap.createBitmap(this.fieldImage);

					Canvas bCanvas = new Canvas();
					bCanvas.setBitmap(theField);

					world.drawRoutes(bCanvas, this.routeCode, 0);
					world.drawOffense(bCanvas, true);
					world.drawDefense(bCanvas, true);
									
					c.drawBitmap(theField, 0, act.scrollPos, null);

					this.needField = false;

				}
			}
		} finally {
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
			if (c != null) {
				holder.unlockCanvasAndPost(c);
			}

			// This sits in the `finally` block, so a result of 5 marks the tackle even when
			// nothing could be drawn.
			if (value == 5) {
				simulationStatus = Status.TACKLED;
			}

		}

	}

	/**
	 * Tiles the background from the top-left, with `<=` bounds so the last tiles can overhang. For
	 * example, a width of 300 with 128-wide tiles places columns at 0, 128 and 256. With no
	 * background set, nothing, including the chalk, is drawn.
	 */
	protected void drawField(Canvas canvas) {

		if (backGroundImage != null) {
			int left = 0;
			int top = 0;

			float w = canvas.getWidth();
			float h = canvas.getHeight();

			int tileWidth = backGroundImage.getWidth();
			int tileHeight = backGroundImage.getHeight();

			while (left <= w) {
				while (top <= h) {
					canvas.drawBitmap(backGroundImage, left, top, null);

					top = top + tileHeight;
				}
				left = left + tileWidth;
				top = 0;
			}

			world.drawChalk(canvas);
		}

	}

	public int getGain() {
		return world.getGain();
	}

	/**
	 * Forces a full field rebuild, clears the selection, returns to `READY` and redraws without
	 * applying forces.
	 */
	public void refresh() {
		this.needField = true;

		world.selectPlayer(null);
		simulationStatus = Status.READY;

		tickWorld(false);

	}

	/**
	 * Cancels any movement task and drops the play details, but leaves `simulationStatus` as it
	 * is.
	 */
	public void Stop() {

		if (calc != null)
			calc.cancel(true);

		world.playDetails = null;
	}

	/**
	 * Rebuilds the players, reapplies the activity's plays or formations with `false` (where
	 * `createWorld` passes `true`), then redraws through `refresh`.
	 */
	public void Reload() {
		calc = null;
		simulationStatus = Status.READY;
		world.createPlayers();
		((mainActivity) this.context).control.setPlaysOrFormations(this.world, false);

		refresh();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public boolean onTouch(View view, MotionEvent event) {

		int x = (int) event.getX();
		// Touch y is shifted by `scrollPos` into field coordinates before any hit test.
		int y = (int) (event.getY() - act.scrollPos);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// Only a press on the scroll button starts a drag, and only that press is consumed by
			// returning true.
			if (world.isScrollButtonHere(x, y, act.scrollPos) == true) {
				Log.i("Scrolling", "Touch");
				isScrolling = true;
				scrollBase = y;
				return true;
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			Log.d("View", "Move");

			if (isScrolling) {
				// The drag distance is divided by `scaleY`, so 30 px at scale 2 moves the position
				// by 15 before it is clamped to `scrollMin`..`scrollMax`.
				act.scrollPos = (int) (act.scrollPos + (y - scrollBase) / world.scaleY);
				if (act.scrollPos > act.scrollMax)
					act.scrollPos = act.scrollMax;

				if (act.scrollPos < act.scrollMin)
					act.scrollPos = act.scrollMin;

				tickWorld(false);
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("View", "Up");
			isScrolling = false;
		} 

		return false;
	}

	public boolean onTouchBody(Body b, MotionEvent event) {

		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("View", "Surface Ready");

		// The first frame is drawn as soon as the surface exists, without applying forces.
		tickWorld(false);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("View", "Surface Ready");

	}

}
