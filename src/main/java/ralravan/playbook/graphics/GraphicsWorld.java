/*
 * Extends the physics world so that each football player is a circular body tagged with a
 * UserImages id. It also holds the routes, the ball carrier and the selection state that the
 * editor and the play simulation share. createPlayers builds the bodies from the list given to
 * setPlayers; setFormation and setPlay then place them on a grid centred on the field, and
 * getFormation and getPlay read them back. The draw methods paint the chalk, routes, end caps,
 * players and football through one reused Matrix, sized by GetScale. ApplyForces runs one
 * simulation step, steering each PlayerControl along its route or toward an intercept point and
 * passing the ball through hasBall and nextBallCarrier.
 */
package ralravan.playbook.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import at.rennevik.physics2D.Body;
import at.rennevik.physics2D.Shape;
import at.rennevik.physics2D.UserData;
import at.rennevik.physics2D.World;
import at.rennevik.physics2D.util.FXUtil;
import at.rennevik.physics2D.util.FXVector;

import ralravan.playbook.data.Formation;
import ralravan.playbook.data.Play;
import ralravan.playbook.data.Play.PlayerRoute;
import ralravan.playbook.data.Play.SubRoute;
import ralravan.playbook.data.Player;
import ralravan.playbook.data.Point;
import ralravan.playbook.data.Settings.NUMPLAYERS;
import ralravan.playbook.graphics.UserImages.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Body positions are fixed point: the code shifts right by 12, or divides by 4096, to get pixels,
 * and multiplies by 4096 to go back. Most state is public and is read and written directly by
 * callers.
 */
public class GraphicsWorld extends World {

	/**
	 * drawRoutes draws only selectedRoute while the mode is DRAWING and a route is selected; any
	 * other value draws every stored route.
	 */
	public enum DRAWINGMODE {
		NONE,
		DRAWING,
		PLAYER_PLACEMENT
	};
	
	public enum ENDPOINT {
		ARROW,
		BLOCK,
		WAIT
	};

	
	/**
	 * Screen pixels per field unit. The field is 160 units wide and 150 units high (see
	 * setScreenInfo), and one formation grid step is 3 units.
	 */
	public float scaleX;
	public float scaleY;

	/**
	 * These shared paints are configured once in the static block. renderBodies is passed to every
	 * drawBitmap call, renderThickChalk draws routes and the field outline, and renderChalk draws
	 * yard and hash lines.
	 */
	public static final Paint renderBodies = new Paint();
	public static final Paint renderStaticBodies = new Paint();
	public static final Paint renderSpring = new Paint();
	public static final Paint renderLandscape = new Paint();
	public static final int DrawModes = 0;
	public static final Paint renderParticles = new Paint();
	public final static Paint renderChalk = new Paint();
	public final static Paint renderThickChalk = new Paint();

	/**
	 * Screen density; it feeds GetScale and convertDpToPixel, so it must be set through
	 * setScreenInfo before drawing.
	 */
	private float Dpi;

	private boolean drawLandscape = false;
	/**
	 * Body drawn enlarged by drawSelectedPlayer and skipped by drawOffense or drawDefense when
	 * includeSelected is false.
	 */
	public Body selectedPlayer = null;
	/**
	 * Receiver chosen by ApplyForces when its route reaches the getBall subroute; passBall
	 * animates the ball toward it.
	 */
	public Body nextBallCarrier=null;
	public String selectedPlayerCode="";
	/**
	 * Position code of the ball carrier. "center" means the ball has not been snapped; ApplyForces
	 * hands it to "qb" on its first step.
	 */
	public String hasBall="center";
	public boolean userAction=false;
	public SubRoute selectedRoute=null;
	/**
	 * One PlayerRoute per position code for both teams in one map; clearRoutes removes entries by
	 * the team's id list, so each team's routes can be replaced alone.
	 */
	public HashMap<String,PlayerRoute> playerRoutes = new HashMap<String, PlayerRoute>();	
	/**
	 * Built by createPlayers in the same order as o_Constraints and d_Constraints, one
	 * PlayerControl per body.
	 */
	public List<Body> Offense = new ArrayList<Body>();
	public List<Body> Defense= new ArrayList<Body>();
	public List<PlayerControl> o_Constraints = new ArrayList<PlayerControl>();
	public List<PlayerControl> d_Constraints = new ArrayList<PlayerControl>();
	public int fieldHeight=0;
	public int fieldWidth=0;
	
	private NUMPLAYERS numPlayers=NUMPLAYERS.STANDARD_11;
	
	private List<Player> playerList=null;
	private Play defPlay=new Play();
	
	/**
	 * Created lazily by ApplyForces and then kept, so it holds the alignment from the first step;
	 * set it to null to make the next step rebuild it.
	 */
	public GetPlayDetails playDetails=null;
	public DRAWINGMODE drawMode=DRAWINGMODE.NONE;
	/**
	 * Constructor scale; it sets the player circle radius (20 times this) and is a factor in
	 * GetScale.
	 */
	private float scaler=0;

	/**
	 * Every draw method resets this one matrix before building its transform, so no transform
	 * carries over from one bitmap to the next.
	 */
	private Matrix matrix = new Matrix();
	
	static {
		renderChalk.setAntiAlias(true);
		renderChalk.setColor(Color.WHITE);
		renderChalk.setStrokeWidth(2f);
		renderChalk.setStyle(Paint.Style.STROKE);
                
		renderThickChalk.setAntiAlias(true);
                renderThickChalk.setColor(Color.WHITE);
                renderThickChalk.setStrokeWidth(6f);
                renderThickChalk.setStyle(Paint.Style.STROKE);

		
		renderBodies.setAntiAlias(true);
		renderBodies.setColor(0xffffff00);
		renderBodies.setStrokeWidth(5f);
		renderBodies.setStyle(Paint.Style.STROKE);

		renderStaticBodies.setAntiAlias(false);
		renderStaticBodies.setColorFilter(new LightingColorFilter(0xffa0a0a0, 0xff000000));
		renderSpring.setColor(0xfff0f0f0);

		renderLandscape.setColor(0xffc0c0c0);

		renderParticles.setColor(0xffa0a0a0);
	}

	/**
	 * Constructor.
	 *
	 * @param config_scale	the scale between a pixel to SI units
	 */
	public GraphicsWorld(float config_scale) {
	    super();
	    playerRoutes.clear();
        scaler=config_scale;
	}

    public GraphicsWorld(int baseGravityFX, float config_scale) {
	    super();
        scaler=config_scale;
	}

    public GraphicsWorld(World world, float config_scale) {
    	super(world);	
        setDampingLateralFX(204);
        scaler=config_scale;
    }
	/**
	 * Sets information about the device's screen.
	 *
	 * @param value	the dots-per-inch
	 * @param x	the horizontal scale
	 * @param y	the vertical scale
	 * @param players	the number of players
	 */
	public void setScreenInfo(float value, float x, float y, NUMPLAYERS players) {
		// Example: scaleX 3 and scaleY 4 give fieldWidth 480 and fieldHeight 600 pixels.
		Dpi=value;
		scaleX = x;
		scaleY = y;
		fieldHeight=(int) (150 * scaleY);
		fieldWidth=(int) (160 * scaleX);
		numPlayers=players;
	}
    
	public void setRoute(SubRoute route) {
			selectedRoute=route;
	}

	/**
	 * Bitmap scale shrinks as scaleX grows and rises with scaler and Dpi. Example: scaleX 2,
	 * scaler 0.01 and Dpi 160 give 0.35 * 7 * 1.6 = 3.92.
	 */
	public float GetScale() {
		float ret=(.35f* (14f/this.scaleX));
		ret=ret * (this.scaler * Dpi);			

		return ret;
	}

	/**
	 * Uses 160 dpi as the baseline, so at 240 dpi 10 dp becomes 15 pixels.
	 */
	public float convertDpToPixel(float dp){
		return dp * (this.Dpi / 160);
	}

	public void SetRoute(SubRoute route) {
		selectedRoute=route;
	}
    
	/**
	 * Hit test in fixed point: returns the first body in the team's list whose centre lies within
	 * 50 pixels of (x, y) on both axes. Any team other than Offense, including null, searches
	 * Defense. Example: a touch at (100, 200) matches a centre between 50 and 150 across and 150
	 * and 250 down.
	 */
	public Body getBodyAtLocation(int x,int y,Team team,Point scale) {
		
		List<Body> list=Offense;
		if (team!=Team.Offense)
			list=Defense;
		
		int xFX=x*4096;
		int yFX=y*4096;
		int minx=xFX-(50*4096);
		int maxx=xFX+(50*4096);
		int miny=yFX-(50*4096);
		int maxy=yFX+(50*4096);
		for(Body b: list) {
			int bx=b.positionFX().xFX;
			int by=b.positionFX().yFX;
			if (bx>=minx && bx<=maxx && by>=miny && by<=maxy) {
				return b;
			}
		}
		return null;
	}
	
	/**
	 * Replaces any route stored for the selected player with a new PlayerRoute that holds only
	 * selectedRoute. defPlay exists to supply the enclosing Play instance that the inner
	 * PlayerRoute class needs.
	 */
	public void AddRoute() {
		if (selectedRoute!=null) {
			PlayerRoute pr=defPlay.new PlayerRoute();
			pr.PositionCode=this.selectedPlayerCode;
			pr.Routes.add(selectedRoute);
			this.playerRoutes.put(selectedPlayerCode, pr);
		}
	}

	/**
	 * Precondition: the selected player already has an entry, made by AddRoute or setPlay, because
	 * get returns null otherwise. getBall becomes the index of the subroute just added. For
	 * example, AddRoute and then one append give getBall 1, so ApplyForces passes when subroute 0
	 * finishes and drawAllRoutes draws the football at the end of subroute 0.
	 */
	public void AppendRoute() {
		if (selectedRoute!=null) {
			Log.d("Graphics","Append Route");
			PlayerRoute pr=playerRoutes.get(selectedPlayerCode);
			pr.Routes.add(selectedRoute);
			pr.getBall=pr.Routes.size()-1;
			this.playerRoutes.put(selectedPlayerCode, pr);
		}
	}
	
	/**
	 * Turns grid steps, which are 3 field units measured from the field centre at (80, 75), into a
	 * fixed-point pixel position. Example: scaleX = scaleY = 2 and a field of 320 by 300 give a
	 * centre of 80, 75; grid (2, -5) becomes pixels ((80+6)*2, (75-15)*2) = (172, 120).
	 */
	private FXVector GetCenterPos(int x, int y) {
		int fx=(int) (this.fieldWidth/this.scaleX);
		int fy=(int) (this.fieldHeight/this.scaleY);
		int centerX=(int) ((fx/2+x*3)*this.scaleX);
		int centerY=(int) ((fy/2+y*3)*this.scaleY);
		
		return new FXVector(FXUtil.toFX(centerX),FXUtil.toFX(centerY));
			
	}

	/**
	 * Reverses GetCenterPos relative to the given centre: the pixel offset is divided by 3 times
	 * the scale and truncated toward zero, and the sign is flipped so that the result is player
	 * minus centre. Example: centre (160, 150), player (172, 120) and scale 2 give (-12/6)*-1 = 2
	 * and (30/6)*-1 = -5.
	 */
	private Point FindCenterPos(FXVector center, FXVector player) {

		Point pt = new Point(0, 0);
		
		int centerX=center.xFX>>12;
		int centerY=center.yFX>>12;
		int playerX=player.xFX>>12;
		int playerY=player.yFX>>12;
		pt.x=(int) (((centerX-playerX))/(3.0f*this.scaleX))*-1;
		pt.y=(int) (((centerY-playerY))/(3.0f*this.scaleY))*-1;

		return pt;
	}
	
	/**
	 * Distance of the ball carrier from row 75, the centre row used by GetCenterPos, in 3-unit
	 * grid steps, with a positive result for upward movement. Example: scaleY 2 and carrier y 120
	 * pixels give 60 - 75 = -15, then -15/3 = -5, so the gain is 5. The result is 0 when no body
	 * holds the ball.
	 */
	public int getGain() {
		int retVal=0;
		int centerY=75;
		Body ballCarrier = getBody(this.hasBall);
		if (ballCarrier!=null) {
			int y=ballCarrier.positionFX().yFX >> 12;
			retVal=(int)(y/this.scaleY)-centerY;
			retVal=(retVal/3)*-1;
		}
		return retVal;
		
	}
	public void setPlayers(List<Player> players) {
		this.playerList=players;
	}


	/**
	 * Both teams are measured from the offense body with id "center", which must exist, because
	 * FindCenterPos reads its vector. setFormation places players from the field centre, so a
	 * saved formation lands in the same place only when the center stands at grid (0, 0).
	 */
	public Formation getFormation(Team team) {
		Formation formation=new Formation();

		List<Body> list=Offense;
		if (team==Team.Defense)
			list=Defense;
			
		FXVector centerV=null;
		for(Body body: Offense) {
			UserData ud = body.getUserData();
			if (((UserImages)ud).getId().equals("center")) {
				centerV=body.positionFX();
				break;
			}					
		}
		
		
		for(Body body: list) {
			UserData ud = body.getUserData();
			String posCode=((UserImages)ud).getId();
			FXVector vector=body.positionFX();
			Formation.PlayerPosition pp=formation.new PlayerPosition();
			pp.PositionCode=posCode;
			Point pt=FindCenterPos(centerV,vector);
			pp.Location=pt;
			formation.Positions.add(pp);
			}
		
		return formation;
		
	}

	/**
	 * Every body in the world is removed and the four team lists are cleared before players are
	 * rebuilt from playerList, so earlier bodies and controls do not remain. Players rejected by
	 * IncludePlayer for numPlayers get no body.
	 */
	public void createPlayers() {
		//Remove any player objects from the game.
		//Then create the player objects from scratch.
		
		int bodyCount = getBodyCount();
		Body[] bodies = getBodies();
		
		Shape circle =bodies[0].shape();
		// This one Shape instance is shared by every body created below, and its mass, friction
		// and elasticity are set again for each player.
		circle=Shape.createCircle((int)(20f*scaler));

		for(int i=bodyCount-1; i>=0; i--) {
		    removeBody(bodies[i]);            
		}
		Offense.clear();
		Defense.clear();			
		o_Constraints.clear();			
		d_Constraints.clear();			
		
		int playerCount = playerList.size();
		for (int i=0;i<playerCount;i++) {
				if (UserImages.IncludePlayer(playerList.get(i).PositionCode,this.numPlayers)) {
					Body body = new Body(0, 0, circle, true);
					
					body.setRotatable(false);
					body.setGravityAffected(false);
					body.setDynamic(true);
					body.setInteracting(true);
					
					circle.setMass(playerList.get(i).weight);
					circle.setFriction(30);
					circle.setElasticity(0);
	
					body.setShape(circle);
					
					UserData ui;
					 
					// Team 0 is offense; any other team value goes to defense, both here and in
					// the list chosen below.
					if (playerList.get(i).team==0) {
						UserImages ud=new UserImages(Team.Offense);
						ui = ud.createNewUserData(playerList.get(i).PositionCode,0);
					}
					else {
						UserImages ud=new UserImages(Team.Defense);						                        
						ui = ud.createNewUserData(playerList.get(i).PositionCode,1);
					}				
					
					body.setUserData(ui);
					addBody(body);
					// The control is added at the same index as its body, which keeps Offense
					// aligned with o_Constraints and Defense with d_Constraints.
					PlayerControl pc=new PlayerControl(body,playerList.get(i).team,playerList.get(i).PositionCode,playerList.get(i).weight,playerList.get(i).strength,playerList.get(i).speed,playerList.get(i).quickness);

					if (playerList.get(i).team==0) {
						Offense.add(body);
						o_Constraints.add(pc);
					}
					else {
						Defense.add(body);						
						d_Constraints.add(pc);
					}
				}		
		}		
	}

	/**
	 * Returns the first body in the team's list with the given id, or null. Any team other than
	 * Offense searches Defense.
	 */
	private Body getPlayer(String posCode, Team team) {
		Body retVal=null;
		
		List<Body> list=Offense;
		if (team!=Team.Offense)
			list=Defense;
		
		
		for(Body b:list) {
			UserData ud=b.getUserData();
			String pc=((UserImages)ud).getId();
			if (pc.equals(posCode)) {
				retVal=b;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Moves only listed players whose team number matches (0 for offense, 1 for defense), and a
	 * player with no entry in the formation keeps its place. The ball returns to the center and
	 * only this team's routes are cleared. Each matched player must already have a body from
	 * createPlayers.
	 */
	public void setFormation(Team team, Formation formation) {
		getBall("center");
		
		// A formation clears its own team's routes; the other team's stay.
		clearRoutes(team);
		if (team==Team.Offense) {
			selectedRoute=null;
		}
		
		int playerCount = playerList.size();

		int t=0;
		if (team==Team.Defense)
			t=1;
		
		for (int i=0;i<playerCount;i++) {
				if (UserImages.IncludePlayer(playerList.get(i).PositionCode,this.numPlayers)&& playerList.get(i).team==t) {
					Body body = this.getPlayer(playerList.get(i).PositionCode, team);
					Iterator<Formation.PlayerPosition> iterator = formation.Positions.iterator();
					while (iterator.hasNext()) {
						Formation.PlayerPosition pp=iterator.next();
						if (pp.PositionCode.equals(playerList.get(i).PositionCode)) {
							body.setPositionFX(GetCenterPos(pp.Location.x, pp.Location.y) );
							break;
						}
					}						
				}		
		}		
	}

	public void clearRoutes(Team team) {
		
		String[] list=UserImages.OffenseIds;
		if (team==Team.Defense)
			list=UserImages.DefenseIds;
		
		for(String code:list) {
			if (playerRoutes.containsKey(code)) {
				playerRoutes.remove(code);
			}
		}
	}
	
	/**
	 * Positions this team's players like setFormation, clears only this team's routes and then
	 * stores every route of the play. The stored routes are the play's own objects, and their
	 * simulation cursors are reset to 0 so ApplyForces runs each route from its start.
	 */
	public void setPlay(Team team, Play play) {
		
		if (team==Team.Offense) {
			selectedRoute=null;
		}

		this.clearRoutes(team);
		
		getBall("center");
		
		List<Body> list=Offense;
		if (team==Team.Defense)
			list=Defense;
		
		for(Formation.PlayerPosition pp:play.formation.Positions) {
			for(Body body:list) {
				UserData ud=body.getUserData();
				String posCode=((UserImages)ud).getId();
				if (pp.PositionCode.equals(posCode)) {
					body.setPositionFX(GetCenterPos(pp.Location.x, pp.Location.y));
					// The body's velocity, with both components negated, is passed to
					// applyAcceleration, giving each moved player a push opposite to its current
					// motion.
					FXVector vVector=body.velocityFX();
					vVector.xFX=vVector.xFX*-1;
					vVector.yFX=vVector.yFX*-1;	
					body.applyAcceleration(vVector);
					break;
				}
			}
		}
		for(PlayerRoute route:play.playerRoutes) {
			route.currentSimPointIndex=0;
			route.currentSimSubRoute=0;
			this.playerRoutes.put(route.PositionCode, route);
		}
	}
	
	/**
	 * Pairs the team's formation with the routes currently stored for its players; the PlayerRoute
	 * objects are shared with playerRoutes, so changing one changes the other.
	 */
	public Play getPlay(Team team) {
		Play play=new Play();
		List<Body> list=Offense;
		if (team==Team.Defense)
			list=Defense;
		play.formation=getFormation(team);
		for(Body body:list) {
			UserData ud=body.getUserData();
			String posCode=((UserImages)ud).getId();
			if (this.playerRoutes.containsKey(posCode)) {
				PlayerRoute pr=playerRoutes.get(posCode);
				play.playerRoutes.add(pr);
			}
		}
		return play;
		
	}
	
	/**
	 * Adds the translation to each body's position vector in place and does not call the
	 * superclass.
	 */
	@Override
	public void translate(FXVector translation) {

		int bodyCount = getBodyCount();
		Body[] bodies = getBodies();
		
		for(int i=0; i< bodyCount; i++) {
			bodies[i].positionFX().add(translation);
		}
	}

	/**
	 * When includeSelected is false, the selected player is skipped so drawSelectedPlayer can draw
	 * it enlarged on top.
	 */
	public void drawOffense(Canvas canvas, boolean includeSelected) {
		for(Body body: Offense) {
			if (includeSelected || body!=selectedPlayer) {	
			    	drawBody(canvas, body,0,0);
			}
		}
	}

	public void drawDefense(Canvas canvas, boolean includeSelected) {
	    for(Body body: Defense) {
	    		if (includeSelected || body!=selectedPlayer) {	
	    		    drawBody(canvas, body,0,0);
	    		}
	    }
	}
	
	public void drawRoutes(Canvas canvas, int routeCode, int yTranslate) {
		if (this.drawMode==DRAWINGMODE.DRAWING && selectedRoute!=null)
			drawSelectedRoute(canvas, yTranslate);
		else
			drawAllRoutes(canvas,routeCode,yTranslate);
	}

	/**
	 * Joins consecutive points with thick chalk; a route with fewer than two points draws nothing.
	 */
	public void drawSelectedRoute(Canvas canvas,int yTranslate) {
		if (this.selectedRoute!=null) {
			Log.d("Graphic","DrawSelectedRoute");
			for(int k=0;k<this.selectedRoute.route.size()-1;k++) {
				Point pt=this.selectedRoute.route.get(k);
				Point pt2=this.selectedRoute.route.get(k+1);
				canvas.drawLine(pt.x, pt.y+yTranslate, pt2.x, pt2.y+yTranslate, renderThickChalk);
			}
		}
	}

	/**
	 * routeCode 1 hides defense routes, 2 hides offense routes and 3 hides all; any other value
	 * shows every route. Points are in screen pixels, and yTranslate adds the scroll offset.
	 */
	public void drawAllRoutes(Canvas canvas, int routeCode, int yTranslate) {
		Point pt=new Point(0, 0);
		Point pt2=new Point(0, 0);

		//Route code 3 hides all routes.
		if (routeCode==3) 
			return;

		Log.d("Graphic","DrawAllRoutes");

		if (playerRoutes!=null && !playerRoutes.isEmpty()) {
		
			//Draw all the routes.
			Point lastPt=null;
			Point ballPt=null;			
			for(Map.Entry<String,PlayerRoute> entry: playerRoutes.entrySet()) {
				Log.d("Graphic","--Route ");
				boolean cont=true;
				if (routeCode==1 && UserImages.isDefense(entry.getKey()))
					cont=false;
				if (routeCode==2 && UserImages.isOffense(entry.getKey()))
					cont=false;
				if(cont) {
						PlayerRoute route=entry.getValue();
						int j;
						for(int k=0;k<route.Routes.size();k++) {
							SubRoute sr=route.Routes.get(k);
							// The first subroute draws only its own segments. Each later subroute
							// begins at lastPt, the end of the previous subroute, so the parts
							// join into one line.
							if (k==0) {
								for(j=1;j<sr.route.size();j++) {
									pt=sr.route.get(j-1);									
									pt2=sr.route.get(j);
									canvas.drawLine(pt.x, pt.y+yTranslate, pt2.x, pt2.y+yTranslate, renderThickChalk);
									lastPt=pt2;
								}
							}
							else {
								for(j=0;j<sr.route.size();j++) {
									if (j>0)							
										pt=sr.route.get(j-1);
									else
										pt=lastPt;
									pt2=sr.route.get(j);
									canvas.drawLine(pt.x, pt.y+yTranslate, pt2.x, pt2.y+yTranslate, renderThickChalk);
									lastPt=pt2;
								}
							}
							// After either loop, j equals the point count, so this needs at least
							// two points.
							if (j>1) {
								if (k==route.Routes.size()-1) {
									// Walks back from the last point, or from four before the end
									// when there are more than 10 points, to find a point that
									// differs from the end point for the end cap direction.
									// Example: 12 points start the search at index 8.
									int jj=j-1;
									if (j>10)
										jj=j-4;

									for(;jj>0;jj--) {
										pt=sr.route.get(jj);
										if (pt.x!=lastPt.x || pt.y!=lastPt.y)
											break;
									}
									DrawEndPoint(canvas, pt, lastPt, entry.getKey(), route.getBall>0,yTranslate);									
								}
								// The football is drawn at the end of subroute getBall - 1, which
								// is where ApplyForces makes this player the next carrier.
								if (k==route.getBall-1) {
									ballPt=pt2;
								}
							}
						}
						
						if (ballPt!=null) {
								DrawGetBall(canvas,ballPt, yTranslate) ;
						}
						ballPt=null;

					}
				}
			}				
	}

	/**
	 * Draws the ball for frame inter of totalIter while it moves from the current carrier toward
	 * nextBallCarrier. totalIter must be above zero. Example: carrier at x 100 and receiver at x
	 * 200 with totalIter 10 give a step of 40960 fixed-point units, so frame 5 draws at 100 +
	 * 204800/4096 = 150. hasBall changes only on the frame before totalIter.
	 */
	public void passBall(Canvas c,int inter,int totalIter) {
		if (nextBallCarrier!=null) {

			 Body ballCarrier = getBody(this.hasBall);
			if (ballCarrier!=null) {
				FXVector bc = ballCarrier.positionFX();				
				int baseX=bc.xFX>>12;
				int baseY=bc.yFX>>12;
				FXVector next = this.nextBallCarrier.positionFX();				
				
				int incX=((next.xFX-bc.xFX)/totalIter);
				int incY=(next.yFX-bc.yFX)/totalIter;

				int x=(incX*inter)/4096;
				int y=(incY*inter)/4096;
				
				Bitmap football = UserImages.getFootBall();
				float scale=GetScale();
				this.matrix.reset();
				this.matrix.postScale(scale, scale);
				matrix.postTranslate((baseX+x)-((football.getWidth()/2)*scale),(baseY+y)-((football.getHeight()/2)*scale));
				Paint paint = renderBodies;
				Log.d("Graphic","Ball");
				c.drawBitmap(football, this.matrix, paint);			
				if (inter==totalIter-1) {
					UserData ud = this.nextBallCarrier.getUserData();
					this.hasBall=((UserImages)ud).getId();
					
				}
			}				
		}
	}
	
	private void DrawGetBall(Canvas c, Point pt, int yTranslate) {
		Bitmap football = UserImages.getFootBall();
		float scale=GetScale();
		this.matrix.reset();
		this.matrix.postScale(scale, scale);			
		matrix.postTranslate(pt.x-((football.getWidth()/2)*scale),pt.y-((football.getHeight()/2)*scale)+yTranslate);
		Paint paint = renderBodies;
		Log.d("Graphic","Ball");
		c.drawBitmap(football, this.matrix, paint);		
		
	}
	
	/**
	 * Draws at 0.6 of the given scale and shifts the point up and left by (10, 15) times that
	 * scale; it changes the Point passed in, so callers pass a fresh one. Example: scale 2 gives
	 * fs 1.2 and a shift of 12 and 18 pixels.
	 */
	private void DrawSmallFootball(Canvas c, Point pt,float scale, int yTranslate) {
		Bitmap football = UserImages.getFootBall();
		float fs=(float)(scale*0.6);
		pt.x-=10*fs;
		pt.y-=15*fs;
		this.matrix.reset();
		this.matrix.postScale(fs, fs);			
		this.matrix.postTranslate(pt.x-((football.getWidth()/2)*fs),pt.y-((football.getHeight()/2)*fs)+yTranslate);
		Paint paint = renderBodies;
		Log.d("Graphic","Ball");
		c.drawBitmap(football, this.matrix, paint);		

	}
	
	/**
	 * True only for the five interior line ids listed.
	 */
	private boolean isBlocker(String playercode) {
		boolean retVal=false;
		
		String[] blockerIds = {"center","rg","lg","rt","lt"};
		
		for(int i=0;i<blockerIds.length;i++) {
			if (playercode.equals(blockerIds[i])) {
				retVal=true;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Offense gets the arrowhead when the player receives the ball or is "qb", and the bar
	 * otherwise; any other code gets UserImages.getBall.
	 */
	private Bitmap GetPlayerEndCap(String playercode, boolean getsBall) {
		
		Bitmap endcap = null; 
		
		if (UserImages.isOffense(playercode)) {
			endcap=UserImages.getArrowHead();			
			if (!getsBall && playercode.equals("qb")==false) {
				endcap = UserImages.getBar();
			}			
		}
		else {
				endcap=UserImages.getBall();
		}		
		return endcap;
	}
	
	/**
	 * Rotates the cap to the final direction from `from` to `to` and centres it on `to`.
	 */
	private void DrawEndPoint(Canvas c, Point from, Point to, String playercode, boolean getsBall, int yTranslate) {
		
		Bitmap endcap = GetPlayerEndCap(playercode,getsBall);			
		
		if (endcap!=null) {								
			double angle = 0;
			if (from.x!=to.x) {
				// y is negated because screen y grows downward, so 90 - angle gives a turn
				// measured clockwise from straight up. Example: a route ending to the right gives
				// angle 0 and a 90 degree turn, while one ending up and to the left gives 135 and
				// -45.
				angle=(float)Math.atan2((to.y-from.y)*-1, to.x-from.x )*(180/Math.PI);							
				if (angle>=0 && angle<=90) {
					angle=90-angle;
				}
				else if (angle>90 && angle < 180) {
					angle=90-angle;
				}
				else {
					// A route ending downward or exactly to the left swaps to the getBall image
					// and keeps the raw atan2 angle.
					endcap=UserImages.getBall();
				}
			}
			else if (from.y<to.y) {
				endcap=UserImages.getBall();					
			}								
				float scale=GetScale();
				Paint paint = renderBodies;
				this.matrix.reset();
				this.matrix.postScale(scale, scale);
				this.matrix.postRotate((float)angle,(endcap.getWidth()/2)*scale,(endcap.getHeight()/2)*scale);				
				matrix.postTranslate((to.x)-((endcap.getWidth()/2)*scale),(to.y)-((endcap.getHeight()/2)*scale)+yTranslate);
				Log.d("Graphic","EndCap");
				c.drawBitmap(endcap, this.matrix, paint);
		}		

	}
		
	/**
	 * The selection is cleared first, so a null body or data that is not UserImages leaves no
	 * player selected.
	 */
	public void selectPlayer(Body body) {

		Log.d("Graphic","Select Player");
		this.selectedPlayer=null;
		this.selectedPlayerCode="";
		
		if (body==null) return;			
		
		UserData userdata = body.getUserData();
		if (userdata == null) return;
		
		if (userdata instanceof UserImages) {
			this.selectedPlayerCode=((UserImages)userdata).getId();
			this.selectedPlayer=body;
			
			Log.d("Graphic","Select Player: " + this.selectedPlayerCode);			
		}
	}

	/**
	 * `to` is in pixels; it is converted to fixed point, and then tick is called on the world.
	 */
	public void movePlayer(Body body, Point to) {

		FXVector vector=new FXVector(FXUtil.toFX(to.x),FXUtil.toFX(to.y));
		body.setPositionFX(vector);
		tick();
	}	
	
	public final void drawBody(Canvas canvas, Body body,int xTranslate, int yTranslate) {

		// only render VISIBLE bodies
		if (body.getAABBMinXFX() > (canvas.getWidth()+xTranslate)*4096 || body.getAABBMaxXFX() < xTranslate*4096 ||
				body.getAABBMinYFX() > (canvas.getHeight()+yTranslate)*4096 || body.getAABBMaxYFX() < yTranslate*4096)
			return;
	
		Bitmap image=null;
		UserData userdata = body.getUserData();
		
		if (userdata != null)
		{
			if (userdata instanceof UserImages) {
				image=((UserImages)userdata).getImage(false);				
			}
					
		}
		
		if (image!=null) {		
		
			float scale=GetScale();
			FXVector position = body.positionFX();
			this.matrix.reset();
			this.matrix.postScale(scale, scale);
			this.matrix.postRotate((float) body.rotation2FX()*360/1.0541435E08F,(image.getWidth()/2)*scale,(image.getHeight()/2)*scale);
			matrix.postTranslate((position.xFX>>12)-((image.getWidth()/2)*scale),(position.yFX>>12)-((image.getHeight()/2)*scale));
			Paint paint = renderBodies;
			canvas.drawBitmap(image, this.matrix, paint);

			// The ball carrier gets a small football at the lower-right corner of its image. The
			// cast is sound here because an image is only found for UserImages data.
			if (((UserImages)userdata).getId().equals(this.hasBall)) {
				Point pt=new Point(0,0);
				pt.x=(int) ((position.xFX>>12)+(image.getWidth()/2)*scale);
				pt.y=(int) ((position.yFX>>12)+(image.getHeight()/2)*scale);
				DrawSmallFootball(canvas, pt,scale,yTranslate);
			}
						
			
		}
	}
	
	/**
	 * Draws with the selected image at twice the normal scale; unlike drawBody, it adds yTranslate
	 * to the drawn y position.
	 */
	public final void drawSelectedPlayer(Canvas canvas, int xTranslate, int yTranslate) {
		if (selectedPlayer==null) return;

		// only render VISIBLE bodies
		if (    selectedPlayer.getAABBMinXFX() > (canvas.getWidth()+xTranslate)*4096 
			 || selectedPlayer.getAABBMaxXFX() < xTranslate*4096 
			 || selectedPlayer.getAABBMinYFX() > (canvas.getHeight()+yTranslate)*4096 
			 || selectedPlayer.getAABBMaxYFX() < yTranslate*4096
		   ) return;
	
		Paint paint = renderBodies;

		Bitmap image=null;
		UserData userdata = selectedPlayer.getUserData();		
		if (userdata != null)
		{		
			if (userdata instanceof UserImages) {
				image=((UserImages)userdata).getImage(true);
				Log.d("Graphic","Selected Player: " + ((UserImages)userdata).getId());
			}
		}

		if (image!=null) {			

			float scale=GetScale()*2;
			FXVector position = selectedPlayer.positionFX();
			this.matrix.reset();
			this.matrix.postScale(scale, scale);
			this.matrix.postRotate((float) selectedPlayer.rotation2FX()*360/1.0541435E08F,(image.getWidth()/2)*scale,(image.getHeight()/2)*scale);
			matrix.postTranslate(((position.xFX>>12)-((image.getWidth()/2)*scale)),(position.yFX>>12)-((image.getHeight()/2)*scale)+yTranslate);
			canvas.drawBitmap(image, this.matrix, paint);

			if (((UserImages)userdata).getId().equals(this.hasBall)) {
				Point pt=new Point(0,0);
				pt.x=(int) ((position.xFX>>12)+(image.getWidth()/2)*scale);
				pt.y=(int) ((position.yFX>>12)+(image.getHeight()/2)*scale);
				DrawSmallFootball(canvas, pt,scale,yTranslate);
			}
		}
	}		

	/**
	 * Gives the ball to the named position by setting hasBall; nothing else changes.
	 */
	public void getBall(String position) {
		hasBall=position;
	}
	
	/**
	 * True when x lies within 12 field units of either side edge; y and scrollPos are not part of
	 * the test. Example: scaleX 2 and fieldWidth 320 give x <= 24 or x >= 296.
	 */
	public boolean isScrollButtonHere(int x,int y,int scrollPos) {

		boolean retVal=false;
		
		if (x<=scaleX*12 || x >= ((int)(this.fieldWidth-(scaleX*12))))
			retVal=true;
		
		return retVal;
	}	
	
	public void drawChalk(Canvas canvas) {

		int fx=(int) (this.fieldWidth/this.scaleX);
		int fy=(int) (this.fieldHeight/this.scaleY);

		
		RectF r = new RectF(0,0,fx*scaleX,fy *scaleY);		
		canvas.drawRect(r, renderThickChalk);
		
	
		//Yard Lines
		int YardLineSpacing=15;
		int HashLength=3;
		int HashSpacing=3;
		int Hashes=4;
		// Yard lines run every 15 units from the bottom upward; with fy 150, i goes from 10 to 1,
		// so lines fall at 150, 135 and so on up to 15.
		for(int i=fy/YardLineSpacing;i>0;i--) {
			canvas.drawLine(0*this.scaleX, (i*YardLineSpacing)*this.scaleY, (fx*this.scaleX)+(0*this.scaleX), (i*YardLineSpacing)*this.scaleY, renderChalk);
		}

		int x=0;
		//HashLines
		for(int i=0;i<Hashes;i++) {
			// Hash columns start at 0, 50, two-thirds of the width less the hash length, and the
			// width less the hash length. With fx 160 these are 0, 50, 103 and 157.
			switch(i) {
			case 0:x=0;break;
			case 1:x=50;break;
			case 2:x=(fx*2/3)-HashLength;break;
			case 3:x=fx-HashLength;break;
			}
			for(int k=fy;k>0;k=k-HashSpacing) {
				canvas.drawLine(x*this.scaleX, k*this.scaleY, (x*this.scaleX)+(HashLength*this.scaleX), k*this.scaleY, renderChalk);
			}
			
		}			
	}

	/**
	 * Moves forward from startIndex while route points keep getting closer to (x, y). At the first
	 * point farther than the start or than the previous point, it returns that index plus 6 as a
	 * look-ahead, or 0 when that passes the end. It returns -1 when no such point comes before the
	 * last. Example: 20 points, start 3 and an increase at index 7 return 13; an increase at 16
	 * returns 0.
	 */
	private int GetDirectionPoint(List<Point> list, int startIndex, int x, int y) {
		int retVal=-1;
		
		int i=startIndex+1;
		Point p=list.get(startIndex);
		//Find end point.
		double distBase=Math.sqrt(Math.pow(x-p.x,2) + Math.pow(y-p.y,2));
		double lastDist=distBase;

		for(i=startIndex+1;i<list.size()-1;i++) {
			p=list.get(i);
			
			double dist=Math.sqrt(Math.pow(x-p.x,2) + Math.pow(y-p.y,2));
			if (dist>distBase) {
				retVal=i+6;
				if (retVal>list.size()-1)
					retVal=0;
				i=list.size()+99;
				break;
			}
			if (dist>lastDist) {
				retVal=i+6;
				if (retVal>list.size()-1)
					retVal=0;
				i=list.size()+99;
				break;
			}
							
			lastDist=dist;
		}
		
		return retVal;
	}
	
	/**
	 * Searches offense first and then defense, and returns the first body whose id matches, or
	 * null.
	 */
	private Body getBody(String position) {
		Body retVal=null;
		
		for(Body b:Offense) {
			UserData userdata = b.getUserData();
			if (((UserImages)userdata).getId().equals(position)) {
				retVal=b;
				break;
			}			
		}
		
		if (retVal==null) {
			for(Body b:Defense) {
				UserData userdata = b.getUserData();
				if (((UserImages)userdata).getId().equals(position)) {
					retVal=b;
					break;
				}			
			}
		}
		
		return retVal;
	}
	
	/**
	 * Distances are in fixed-point units, and the sentinel 999999 is about 244 pixels, so a body
	 * farther than that is never returned and an empty or distant list gives null.
	 */
	private Body findNearestBody(Body body, List<Body> list) {
	    Body nearest=null;
	    double closest=999999;
	    for(Body b:list) {
		double dist=Math.sqrt(Math.pow(body.positionFX().xFX-b.positionFX().xFX, 2)+Math.pow(body.positionFX().yFX-b.positionFX().yFX,2));
		if (dist<closest) {
		    nearest=b;
		    closest=dist;  	    			
	    		}
	    }
	    return nearest;
	}
	
	
	/**
	 * Pixel offset from base to where target will be after one velocity step.
	 */
	Point GetIntercept(Body base, Body target) {

		Point pt = new Point(0, 0);
		
		FXVector position=FXVector.newVector(target.positionFX().xFX,target.positionFX().yFX);
		
		
		position.add(target.velocityFX());

		
		pt.x=(position.xFX-base.positionFX().xFX)/4096;
		pt.y=(position.yFX-base.positionFX().yFX)/4096;
		
		return pt;
	}
	
	/**
	 * Leads the target by twice its velocity, and mult changes the caller's targetV in place.
	 * Division truncates toward zero.
	 */
	Point GetCoverageInterceptPoint(FXVector BasePos, FXVector TargetPos, FXVector targetV) {
		Point retVal=new Point(0,0);

		Point base=new Point(BasePos.xFX/4096,BasePos.yFX/4096);
		targetV.mult(2);
		Point target=new Point((TargetPos.xFX+targetV.xFX)/4096,(TargetPos.yFX+targetV.yFX)/4096);

		retVal.x=target.x-base.x;
		retVal.y=target.y-base.y;
		
		return retVal;
	}	

	/**
	 * Within 75 pixels, aims straight at the target; farther away, aims at the target plus one
	 * velocity step. Example: base (0, 0) and target (60, 40) give a distance of about 72.1, so
	 * the result is (60, 40).
	 */
	Point GetInterceptPoint(FXVector BasePos, FXVector TargetPos, FXVector targetV) {
		Point retVal=new Point(0,0);

		Point base=new Point(BasePos.xFX/4096,BasePos.yFX/4096);
		Point target=new Point((TargetPos.xFX+targetV.xFX)/4096,(TargetPos.yFX+targetV.yFX)/4096);
		Point targetDirect=new Point(TargetPos.xFX/4096,TargetPos.yFX/4096);

		double d=Math.sqrt(Math.pow(targetDirect.x-base.x, 2)+Math.pow(targetDirect.y-base.y,2));
		if (d<=75) {
			retVal.x=targetDirect.x-base.x;
			retVal.y=targetDirect.y-base.y;			
		}
		else {
			retVal.x=target.x-base.x;
			retVal.y=target.y-base.y;
		}
		
		return retVal;
	}
	
	private Body findNearestReceiver(Body body) { 
	   
	    Body nearest=null;
	    double closest=999999;
	    for(Body b:Offense) {
		UserData ud =b.getUserData();
		if (UserImages.isReceiver(((UserImages)ud).getId())) {
		
		    double dist=Math.sqrt(Math.pow(body.positionFX().xFX-b.positionFX().xFX, 2)+Math.pow(body.positionFX().yFX-b.positionFX().yFX,2));
	
		    if (dist<closest) {
			nearest=b;
			closest=dist;  	    			
		    		}
		    }
	    }
	    return nearest;
		
	}
	
	/**
	 * On a pass play, a defender first uses its coverage assignment and then, if it is a pass
	 * defender, the nearest receiver. With no receiver in range it gets a random offset from -10
	 * to 9 on each axis. All others chase the ball carrier, which must then be non-null.
	 */
	private Point GetDefensiveMoveOrders(Body player, Body ballCarrier, GetPlayDetails playDetails) { 
		Point retVal=new Point(0,0);
		Point intercept=null;
		
		UserData userdata = player.getUserData();
		String posCode=((UserImages)userdata).getId();
		
		
		
		if (playDetails.isPass) {
		    intercept=playDetails.Coverage(player);
		    
		    if (intercept==null && UserImages.isPassDefender(posCode)) {
			Body recvr=findNearestReceiver(player);
			if (recvr!=null) {
			    
			    FXVector vel = recvr.getVelocity(recvr.positionFX());
			    
			    intercept=GetInterceptPoint(player.positionFX(),recvr.positionFX(), vel);
			    }
			if (intercept==null) {
			    intercept=new Point((int)(20*Math.random())-10,(int)(20*Math.random())-10);
			}
		    }
		}
			
		if (intercept==null) {
			FXVector vel = ballCarrier.getVelocity(ballCarrier.positionFX());
				
			intercept=GetInterceptPoint(player.positionFX(),ballCarrier.positionFX(), vel);				
		}
		
		if (intercept!=null) {
			retVal.x=intercept.x;
			retVal.y=intercept.y;
		}
			
		return retVal;
	}		
	
	/**
	 * One simulation step. Each control moves once, one team in each of two passes; a random draw
	 * below 5 (half the time) lets defense go first. Once Move returns 5 or more, the rest of the
	 * players skip moving in this step.
	 */
	public int ApplyForces() {
	    int retVal=0;
	    
	    int dx=0;
	    int dy=0;
	    
	    boolean snap=false;
	    
	    List<PlayerControl> list;
	    List<PlayerControl> otherlist;
	    Body nearestOpponent;
	    FXVector vel;
	    boolean passTheBall=false;
	    
	    int rnd=(int) (Math.random()*10);
	    
	    list=this.o_Constraints;
	    otherlist=this.d_Constraints;
	    
	    if (playDetails==null) {
		playDetails=new GetPlayDetails();
		if (playDetails.isPass) {
		    playDetails.setCoverages();
		    }
	    } 
	    
	    // On the snap, the ball goes to "qb", and snap is true for every Move call in this step
	    // only.
	    if (this.hasBall.equals("center")) {
		this.getBall("qb");
		snap=true;
	    }
	    Body ballCarrier = getBody(this.hasBall);
	    
	    if (rnd<5)  {
		list=this.d_Constraints;
		otherlist=this.o_Constraints;		    
		}
		    
		for(PlayerControl pc:list) {			
		    FXVector position = pc.body.positionFX();
		    int target;
		    boolean moved=false;
		    
	    	
		    if (retVal<5) {
			PlayerRoute route = this.playerRoutes.get(pc.position);
		
			// Route following: aim at the look-ahead point that GetDirectionPoint finds beyond the
			// next point. The point index advances one per step, and a return of 0 ends the
			// subroute. Once the cursor reaches the last point, GetDirectionPoint returns -1 and
			// the player falls back to the moves below.
			if (route!=null && route.Routes.size()>route.currentSimSubRoute) {
                            		
	        		SubRoute subroute=route.Routes.get(route.currentSimSubRoute);
	        		if (subroute!=null) {
	        			int size=subroute.route.size();
	        			target=route.currentSimPointIndex+1;
	        			if (target>size-1)
	        				target=size-1;
	        			
	        		    	int x=position.xFX>>12;
	        		    	int y=position.yFX>>12;
	        		    	
	        		    	int index=GetDirectionPoint(subroute.route,target,x,y);
	        		    	if (index>=0) {
	        		    	    target=index;
	        		    
	        		    	    Point pt=subroute.route.get(target);
	        				dx=pt.x-x;
	        				dy=pt.y-y;
	        				
	        				retVal=pc.Move(dx,dy,otherlist,ballCarrier,snap);
	        				moved=true;
	        				if (target==0) {
	        					route.currentSimSubRoute++;
	        					route.currentSimPointIndex=0;
	        					// Starting the subroute at index getBall makes this player the
	        					// receiver, which sets up the catch check at the end.
	        					if (route.getBall==route.currentSimSubRoute) {
	        						this.nextBallCarrier=pc.body;
	        						passTheBall=true;
	        					}	        							
	        				}
	        				else	        				
	        					route.currentSimPointIndex++;
	        		    	    }
	        			}
	        		}        		
	    		}
		    if (!moved && retVal<5) {
			if (pc.team==1) {
			    
			    Point p=GetDefensiveMoveOrders(pc.body, ballCarrier, playDetails);
			    
			    dx=p.x;
			    dy=p.y;
			}
			else {
			    // The offense ball carrier with no active route runs straight up the screen; other
			    // offense players block the nearest defender.
			    if (pc.body.equals(ballCarrier)) {
				dy=-1;
				dx=0;
				}
			    else {
				nearestOpponent=this.findNearestBody(pc.body, this.Defense);
				if (nearestOpponent!=null) {
				    vel = nearestOpponent.getVelocity(nearestOpponent.positionFX());
				
				    Point p=GetInterceptPoint(pc.body.positionFX(),nearestOpponent.positionFX(), vel);
				    dx=p.x;
				    dy=p.y;
				}
			    }
			}
			retVal=pc.Move(dx,dy,otherlist,ballCarrier,snap);
		    }			
	    	}	  
		
	    
	    list=this.d_Constraints;
	    otherlist=this.o_Constraints;
	    if (rnd<5)  {
		list=this.o_Constraints;
		otherlist=this.d_Constraints;		    
	    }
		    
            // Same steps as the first pass, for the team that did not move yet.
            for(PlayerControl pc:list) {			
        	        boolean moved=false;
        	    
        	        FXVector position = pc.body.positionFX();
        	    	int target;
		    
        	    	if (retVal<5) {
        	    	
        	    		PlayerRoute route = this.playerRoutes.get(pc.position);
        		
        	    		if (route!=null && route.Routes.size()>route.currentSimSubRoute) {
                            	
        	    			SubRoute subroute=route.Routes.get(route.currentSimSubRoute);
        	    			if (subroute!=null) {
	        			int size=subroute.route.size();
	        			target=route.currentSimPointIndex+1;
	        			if (target>size-1)
	        				target=size-1;
	        			

	        		    	int x=position.xFX>>12;
	        		    	int y=position.yFX>>12;
	        		    	
	        		    	int index=GetDirectionPoint(subroute.route,target,x,y);
	        		    	if (index>=0) {
	        		    	    target=index;
	        		    
	        		    	    Point pt=subroute.route.get(target);
	        				dx=pt.x-x;
	        				dy=pt.y-y;
	        				
	        				retVal=pc.Move(dx,dy,otherlist,ballCarrier,snap);
	        				moved=true;
	        				if (target==0) {
	        					route.currentSimSubRoute++;
	        					route.currentSimPointIndex=0;
	        					
	        					if (route.getBall==route.currentSimSubRoute) {
	        						this.nextBallCarrier=pc.body;
	        						passTheBall=true;
	        					}
	        				}
	        				else	        				
	        					route.currentSimPointIndex++;
	        		    	    }
	        			}
        	    		}
        	    	}
        	    	if (!moved && retVal<5) {
        	    	    if (pc.team==1) {
        	    		
        	    		Point p=GetDefensiveMoveOrders(pc.body, ballCarrier, playDetails);
        	    		
        	    		dx=p.x;
        	    		dy=p.y;
        	    		}
        	    	    else {
        	    		
        	    		if (pc.body.equals(ballCarrier)) {
        	    		    dy=-1;
        	    		    dx=0;
        	    		}
        	    		else {
        	    		    
        	    		    nearestOpponent=this.findNearestBody(pc.body, this.Defense);
        	    		    if (nearestOpponent!=null) {
				
        	    			vel = nearestOpponent.getVelocity(nearestOpponent.positionFX());

        	    			Point p=GetInterceptPoint(pc.body.positionFX(),nearestOpponent.positionFX(), vel);
        	    			dx=p.x;
        	    			dy=p.y;
        	    		    }
				}
			    }
			    retVal=pc.Move(dx,dy,otherlist,ballCarrier,snap);
        	    	}
		}
        // A receiver was reached and no Move reported a result, so 4 is returned and the play
        // stops counting as a pass.
        if (retVal==0 && passTheBall) {
		//Make the Catch here
        	retVal=4;
        	playDetails.isPass=false;
        }
        
	return retVal;
	}

    public boolean isDrawLandscape() {
        return drawLandscape;
    }

    public void setDrawLandscape(boolean drawLandscape) {
        this.drawLandscape = drawLandscape;
    }
	
	/**
	 * Snapshot of the offense alignment made when it is constructed: whether any route has a
	 * getBall subroute, and which offense bodies stand farthest and next-farthest on each side.
	 * The Right fields track the smallest x and the Left fields the largest x.
	 */
	public class GetPlayDetails {
	    public boolean isPass=false;
	    private int ydsWideRight=9999;
	    private int ydsWideLeft=0;
	    private int ydsInnerRight=9999;
	    private int ydsInnerLeft=0;
	    public Body bodyWideRight=null;
	    public Body bodyInnerRight=null;
	    public Body bodyWideLeft=null;
	    public Body bodyInnerLeft=null;	    
	    
	    public Body covWideRight=null;
	    public Body covInnerRight=null;
	    public Body covWideLeft=null;
	    public Body covInnerLeft=null;

	    
	    private int x;
	    private int y;
	    
	    /**
	     * Returns a lead point toward the receiver assigned to this defender, or null if it has no
	     * assignment; assignments are checked in the order wide right, inner right, inner left,
	     * wide left.
	     */
	    public Point Coverage(Body player) {
		Point retVal=null;
		
		if (covWideRight!=null && player.equals(covWideRight)) {
		    FXVector vel = bodyWideRight.getVelocity(bodyWideRight.positionFX());			

		    retVal=GetCoverageInterceptPoint(player.positionFX(),bodyWideRight.positionFX(),vel);				
		    }
		
		else if (covInnerRight!=null && player.equals(covInnerRight)) {
		    FXVector vel = bodyInnerRight.getVelocity(bodyInnerRight.positionFX());			

		    retVal=GetCoverageInterceptPoint(player.positionFX(),bodyInnerRight.positionFX(),vel);			 
		    }
		
		else if (covInnerLeft!=null && player.equals(covInnerLeft)) {
		    FXVector vel = bodyInnerLeft.getVelocity(bodyInnerLeft.positionFX());			

		    retVal=GetCoverageInterceptPoint(player.positionFX(),bodyInnerLeft.positionFX(),vel);				
		    }
		else if (covWideLeft!=null && player.equals(covWideLeft)) {
		    FXVector vel = bodyWideLeft.getVelocity(bodyWideLeft.positionFX());			

		    retVal=GetCoverageInterceptPoint(player.positionFX(),bodyWideLeft.positionFX(),vel);				
		    }		
		
		return retVal;
	    }
	    
	    /**
	     * Only on pass plays: the first two defenders in passdefenders_rl order that have no route
	     * take the wide and inner right receivers, and passdefenders_lr fills the left pair the
	     * same way. Defenders with a route keep following it.
	     */
	    public void setCoverages() {
		if (this.isPass) {
		    for(String posCode:UserImages.passdefenders_rl) {
			PlayerRoute route = playerRoutes.get(posCode);
			if (route==null) {
			    Body body = getBody(posCode);
			    if (body!=null){ 
				if (covWideRight==null)
				    covWideRight=body;
				else if (covInnerRight==null)
				    covInnerRight=body;
				}
			    }
			}
		    for(String posCode:UserImages.passdefenders_lr) {
			PlayerRoute route = playerRoutes.get(posCode);
			if (route==null) {
			    Body body = getBody(posCode);
			    if (body!=null){ 
				if (covWideLeft==null)
				    covWideLeft=body;
				else if (covInnerLeft==null)
				    covInnerLeft=body;
				}
			    }
			}
		    }
	    }

	/**
	 * The first pass finds the extreme x on each side, and the second finds the next one while
	 * skipping the extreme bodies. Strict comparisons make the earlier body win a tie. Example:
	 * offense x values 50, 80, 200 and 300 give wide right 50, inner right 80, inner left 200 and
	 * wide left 300.
	 */
	public GetPlayDetails() {
	    
	    for(Body body: Offense) {
		UserData ud = body.getUserData();
		String posCode=((UserImages)ud).getId();
		PlayerRoute route = playerRoutes.get(posCode);
		
		if (route!=null && route.getBall>0) {
			this.isPass=true;
		}	
		
		x=body.positionFX().xFX>>12;
		y=body.positionFX().yFX>>12;
		
		
		if (x<this.ydsWideRight) {
		    this.ydsWideRight=x;
		    this.bodyWideRight=body;
		}
		if (x>this.ydsWideLeft) {
		    this.ydsWideLeft=x;
		    this.bodyWideLeft=body;
		}		    
	    }
	    
	    for(Body body: Offense) {
		UserData ud = body.getUserData();
		String posCode=((UserImages)ud).getId();
		PlayerRoute route = playerRoutes.get(posCode);
		
		if (route!=null && route.getBall>0) {
			this.isPass=true;
		}	
		
		x=body.positionFX().xFX>>12;
		y=body.positionFX().yFX>>12;
		
		if (x<this.ydsInnerRight && bodyWideRight!=null && !body.equals(bodyWideRight)) {
		    this.ydsInnerRight=x;
		    this.bodyInnerRight=body;
		}
		if (x>this.ydsInnerLeft && bodyWideRight!=null && !body.equals(bodyWideLeft)) {
		    this.ydsInnerLeft=x;
		    this.bodyInnerLeft=body;
		}		    
	    }	    

	}
    }
}
