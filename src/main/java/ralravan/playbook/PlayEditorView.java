/*
 * Lets the user draw player routes on a scrollable field surface and redraws that surface on
 * demand. A down touch on a player of the active team selects it, starts a new SubRoute and
 * switches the world into DRAWING mode. Move events add points and redraw. The up event hands the
 * route to the world, clears the selection and records the time. A long click within 1500 ms of
 * that up restarts drawing for the same player in append mode. The vertical offset is shared with
 * mainActivity through its scrollPos field, and tickWorld reads it on every redraw.
 */
package ralravan.playbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import at.rennevik.physics2D.Body;

import ralravan.playbook.data.Play;
import ralravan.playbook.data.Point;
import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages;

//-----------------------------------------------------------
// Play editor surface
public class PlayEditorView extends SurfaceView implements View.OnTouchListener,SurfaceHolder.Callback {
	
	//--------------------------
	// Vars
	protected GraphicsWorld world;
	private Bitmap backGroundImage=null;
	private Bitmap fieldImage = null;
	private Bitmap fieldDupe = null;
	public boolean needField = true;
	private Play.SubRoute selectedRoute = null;
	private Context context;
	/**
	 * Time in milliseconds of the last up event that committed a route. Zero means no append is
	 * armed. A long click clears it, so each committed route allows at most one append.
	 */
	private long lastUp=0;
	private Play defPlay = new Play();
	/**
	 * When true, the next committing up event calls AppendRoute instead of AddRoute.
	 */
	private boolean appendMode = false;
	public Point lastClick = new Point(0,0);
	private Body lastSelected = null;
	private mainActivity act = null;
	public UserImages.Team activeTeam;
	private boolean surfaceNoGood = false;
	/**
	 * Passed to drawRoutes. The constructor derives it from the route type and the team.
	 */
	private int routeCode = 0;
	/**
	 * Touch y, in field coordinates, at the moment the scroll button was pressed.
	 */
	private int scrollBase=0;
	public boolean isScrolling=false;
	
	final GestureDetector gestureDetector=new GestureDetector( new GestureDetector.SimpleOnGestureListener(){
		@Override
		public void onLongPress( MotionEvent e ) {
			Log.e("","Longpress detected");
			if (lastUp>0){
				long time = System.currentTimeMillis();
				Log.d("View","Time ="+ String.valueOf(time));
				time = time - lastUp;
				lastUp=0;
				if (time <= 1500){
					int x = (int)e.getX();
				    int y = (int)e.getY();
					Log.d("View","Double-Tap");
					selectedRoute = defPlay.new SubRoute();
					Point pt = new Point(x,y);
				    selectedRoute.route.add(pt);
					world.SetRoute(selectedRoute);
					world.drawMode = GraphicsWorld.DRAWINGMODE.DRAWING;
					appendMode=true;
				}
			}
		}
	});


	//-----------------------------------------------------------
	// Constructor
	public PlayEditorView(Context context, GraphicsWorld world, UserImages.Team team, int routeType) {
		super(context);
		this.context=context;
		// The context must be a mainActivity. Any other context throws ClassCastException here.
		act = (mainActivity)context;
		this.world = world;
		activeTeam = team;
		// Route types 1 and 2 swap for defense. For example, type 1 with a non-Offense team gives
		// routeCode 2. Types outside 0 to 3 leave routeCode at 0.
		switch(routeType){
		case 0:
			routeCode=0;
			break;
		case 1:
			if (team == UserImages.Team.Offense)
				routeCode=1;
			else
				routeCode=2;
			break;
		case 2:
			if (team == UserImages.Team.Offense)
				routeCode=2;
			else
				routeCode=1;
				break;
		case 3:
			routeCode=3;
			break;
		}

	    SurfaceHolder holder = getHolder();
		holder.addCallback(this);
        this.setOnTouchListener(this);
        this.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Log.e("View","Long Click");
				boolean ret=false; 
				// Example: a route is committed at t=1000 and the long click comes at t=2200. The
				// gap is 1200, which is within 1500, so drawing restarts from lastClick for
				// lastSelected. Returning true consumes the click.
				if (lastUp>0){
					long time = System.currentTimeMillis();
					Log.d("View","Time ="+ String.valueOf(time));
					time = time - lastUp;
					lastUp=0;
					if (time <= 1500){
						Log.d("View","Double-Tap");
						selectedRoute = defPlay.new SubRoute();
						world.selectPlayer(lastSelected);
						Point pt = new Point(lastClick.x,lastClick.y);
					    selectedRoute.route.add(pt);
						world.SetRoute(selectedRoute);
						world.drawMode = GraphicsWorld.DRAWINGMODE.DRAWING;
						appendMode=true;
						ret=true;
						Toast.makeText( v.getContext(), "Getting the Ball !", Toast.LENGTH_SHORT).show();
					}
				}
				return ret;
			}
		});
	}
	
	//-----------------------------------------------------------
	public void setBackground(Bitmap background){
		backGroundImage = background;
	}

	//-----------------------------------------------------------
	public Play MakePlay(String name){
		// Takes the world's current play for the active team and stamps the name and team onto it.
		Play play = world.getPlay(this.activeTeam);
		play.Name = name;
		play.team = activeTeam;
		return play;
	}
	
	//-----------------------------------------------------------
	public void resetWorld(GraphicsWorld world){
		this.world = world;
	}
	
	//-----------------------------------------------------------
	// Run Cycle
	public int tickWorld() {
		// Returns 0 after a successful draw. Returns 1 when no canvas was available or when
		// drawing threw.
		int retVal=0;
		if(world != null) {
			Canvas canvas = null;
			SurfaceHolder holder = getHolder();
			try {
				canvas = holder.lockCanvas(null);
				if(canvas != null) {
					synchronized(holder) {
						if (world.drawMode == GraphicsWorld.DRAWINGMODE.DRAWING){
							Log.d("View","Drawing...");
							// DRAWING mode only reuses fieldDupe from an earlier non-drawing tick.
							// That tick must have run first, or the bitmap is still null.
							canvas.drawBitmap(fieldDupe,0.0f,act.scrollPos,null);
							world.drawRoutes(canvas,routeCode,act.scrollPos);
							world.drawSelectedPlayer(canvas, 0,act.scrollPos);
						}else{
							// The cached field holds the background plus both teams. It is rebuilt
							// only when it is missing or needField is set.
							if (fieldImage == null || needField){
								Log.d("View","DrawField");
								int w = world.fieldWidth;
								int h = world.fieldHeight;
								fieldImage = Bitmap.createBitmap( w,h, Bitmap.Config.RGB_565);
								Canvas bCanvas = new Canvas();
								bCanvas.setBitmap(fieldImage);
								drawField(bCanvas);
								world.drawDefense(bCanvas,true);
								world.drawOffense(bCanvas,true);
							}
							// Routes are drawn on a fresh copy so they don't build up on the
							// cached field. The active team is then drawn over its routes.
							fieldDupe = Bitmap.createBitmap(fieldImage);
							Canvas bCanvas = new Canvas();
							bCanvas.setBitmap(fieldDupe);
							world.drawRoutes(bCanvas,routeCode,0);
							if (activeTeam.equals(UserImages.Team.Offense))
								world.drawOffense(bCanvas,true);
							else
								world.drawDefense(bCanvas, true);
							canvas.drawBitmap(fieldDupe,0.0f,act.scrollPos,null);
							needField=false;
						}
					}
				}else{
						// surfaceNoGood is set once the surface has been destroyed, and it picks
						// which message to show.
						if (!surfaceNoGood)
							Toast.makeText(this.context, "No Canvas", Toast.LENGTH_LONG).show();
						else
							Toast.makeText(this.context, "No Surface", Toast.LENGTH_LONG).show();
						
						Log.e("View","No Canvas");
						retVal=1;
				}
			} catch(Exception e) {
				Log.e("View", "Play Editor Tick: "+e.getMessage());
				retVal=1;
			} finally { 
				// The canvas is released only if it was obtained, even when drawing throws.
				if(canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}	

			}
      return retVal;
		}
		
	
	
	//-----------------------------------------------------------
	protected void drawField(Canvas canvas){
		if (backGroundImage != null){
		  
		  int left=0;
		  int top=0;
		  float screenWidth = canvas.getWidth();
		  float screenHeight = canvas.getHeight();
		  int tileWidth = backGroundImage.getWidth();
		  int tileHeight = backGroundImage.getHeight();

		  // Tiles from the top-left corner until past each edge. With a canvas 500 wide and a tile
		  // 200 wide, columns are drawn at 0, 200 and 400. Chalk is drawn only when a background
		  // exists.
		  while (left <= screenWidth){
		    while (top <= screenHeight){
		      canvas.drawBitmap(backGroundImage, left, top, null);
		      top+=tileHeight;
		    }
		    left+=tileWidth;
		    top=0;
		  }
		  world.drawChalk(canvas);
		}
	}
	
	//-----------------------------------------------------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	//Touch
	//-----------------------------------------------------------
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (surfaceNoGood)
			return false;
		//Common Actions...
		int x = (int)event.getX();
	    // Converts the touch to field coordinates by removing the scroll offset. The long click
	    // later reads lastClick in these coordinates.
	    int y = (int)event.getY() - act.scrollPos;
	    this.lastClick.x=x;
	    this.lastClick.y=y;
	    // A down touch is ignored while a player is still selected.
	    if (event.getAction() == MotionEvent.ACTION_DOWN && world.selectedPlayer == null){
	    	// Check for button
	    	Log.d("View","PE Down");
	    	Point scale = Utilities.GetScale((Activity)context);
	    	// The scroll button is checked before players, so it wins when they overlap.
	    	if (world.isScrollButtonHere(x, y, act.scrollPos)){
	    		Log.i("Scrolling", "Touch");
	    		isScrolling = true;
	    		scrollBase = y;
	    		return true;
	    	}
	    	Body selected = world.getBodyAtLocation(x,y,this.activeTeam,scale);
		    if (selected != null){
		    	world.selectPlayer(selected);
		    	Log.d("View","Select");
		    	this.needField = true;
		    	this.appendMode=false;
		    	this.lastUp=0;
		    	this.selectedRoute = defPlay.new SubRoute();
		    	Point pt = new Point(x,y);
			    this.selectedRoute.route.add(pt);
		    	world.SetRoute(selectedRoute);
		    	world.drawMode = GraphicsWorld.DRAWINGMODE.DRAWING;
		    	return true;
		    }
	    }else{
	    	if (event.getAction() == MotionEvent.ACTION_MOVE){
	    		Log.d("View","Move");
	    		if (isScrolling){
	    			// Just scroll the view
	    			act.scrollPos+=(y-scrollBase)/world.scaleY;
	    			if (act.scrollPos > act.scrollMax)
	    				act.scrollPos=act.scrollMax;
	    			if (act.scrollPos < act.scrollMin)
	    				act.scrollPos=act.scrollMin;
	    			this.tickWorld();
	    		}else if (this.selectedRoute!= null && world.drawMode == GraphicsWorld.DRAWINGMODE.DRAWING){
		    		Point pt = new Point(x,y);
				    this.selectedRoute.route.add(pt);
				    this.tickWorld();
		    	}	
	    	}else if (event.getAction() == MotionEvent.ACTION_UP){
	    		Log.d("View","Up");
	    		isScrolling = false;
	    		// The route is committed only when the world has a non-empty selected player code.
	    		if (this.selectedRoute!= null && !world.selectedPlayerCode.equals("")){
	    			if (this.appendMode)
	    				world.AppendRoute();
	    			else
	    				world.AddRoute();
			    	this.selectedRoute = null;
			    	world.SetRoute(null);
			    	this.needField = true;
			    	this.appendMode=false;
			    	world.drawMode = GraphicsWorld.DRAWINGMODE.NONE;
			    	// Remembered so that a long click can reselect this player for an append.
			    	this.lastSelected = world.selectedPlayer;
			    	world.selectPlayer(null);
			    	// Arms the 1500 ms window for a long-click append.
			    	lastUp = System.currentTimeMillis();
			    	Log.d("View","Time ="+ String.valueOf(lastUp));
			    	this.tickWorld();
				}
	    	}
	    }
	    // Returning false for these events lets the view's own handling run, which is what
	    // produces the long click.
	    return false;           
	}
	
	//---------------------------------------------------------------------
	public void refresh(UserImages.Team newTeam){
		Log.d("View","Refresh");
		// Forces a full field rebuild for the new team and clears any selection before redrawing.
		this.activeTeam = newTeam;
		this.needField=true;
		world.selectPlayer(null);
		this.tickWorld();
	}

	 @Override
	    public void surfaceCreated(SurfaceHolder holder) {
		 Log.d("View","Surface Ready");
		 // Clears the flag and draws at once, so the first frame appears without waiting for a
		 // touch.
		 surfaceNoGood=false;
		 this.tickWorld();
	 }
	 
	 //-----------------------------------------------------------
	 @Override
	 public void surfaceDestroyed(SurfaceHolder holder) {
		 Log.d("View","Surface Destroyed");
		 // From now on, onTouch ignores every event until the surface is created again.
		 surfaceNoGood=true;
	 }
}
