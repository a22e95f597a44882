/*
 * Maps football position codes to a team, an index and bitmaps, and acts as the physics library's
 * UserData for each body. The index of a code in OffenseIds or DefenseIds is its type, and the
 * same index selects its normal and "_s" (selected) bitmaps. The reduced code lists and
 * IncludePlayer decide which positions appear for each team size. initBitmaps must run with app
 * Resources before getImage or the static bitmap getters return anything but null.
 * createNewUserData and copy build instances from a code plus a team flag.
 */
package ralravan.playbook.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import at.rennevik.physics2D.UserData;

import ralravan.playbook.R;
import ralravan.playbook.data.Settings;

public class UserImages implements UserData
{
	public enum Team { Offense, Defense }
	
	/**
	 * Instances made with the no-argument constructor stay Offense with type -1 until the fields
	 * are assigned.
	 */
	public Team team = Team.Offense;
	
	
	/*
	 * 0 = center
	 * 1 = rg
	 * 2 = lg
	 * 3 = rt
	 * 4 = lt
	 * 5 = te
	 * 6 = wr
	 * 7 = qb
	 * 8 = rb
	 * 9 = fb
	 * 10 = fl
	 */
	
	/* 
	 *  00 = rdt
	 *  01 = ldt
	 *  02 = rde
	 *  03 = lde
	 *  04 = wlb
	 *  05 = slb
	 *  06 = mlb
	 *  07 = lcb
	 *  08 = rcb
	 *  09 = ws
	 *  10 = ss
	 */

	public int type = -1;
	/**
	 * The order of these two lists defines type and must stay aligned with the bitmap id arrays
	 * below and with getId and createNewUserData.
	 */
	public static final String[] OffenseIds = new String[] {"center", "rg", "lg", "rt", "lt", "te", "wr", "qb", "rb", "fb", "fl"};
	public static final String[] DefenseIds = new String[] {"rdt", "ldt", "rde", "lde", "wlb", "slb", "mlb", "lcb", "rcb", "ws", "ss"};
	/**
	 * The smaller rosters are subsets of the 11-player lists and are read only by IncludePlayer. A
	 * kept position still uses its 11-player index as its type.
	 */
	public static final String[] OffenseIds8 = new String[] {"center", "rt", "lt", "wr", "qb", "rb", "fb", "fl"};
	public static final String[] DefenseIds8 = new String[] {"rdt", "ldt", "wlb", "slb", "mlb", "lcb", "rcb", "ss"};
	public static final String[] OffenseIds7 = new String[] {"center", "rt", "lt", "wr", "qb", "rb", "fl"};
	public static final String[] DefenseIds7 = new String[] {"rdt", "ldt", "wlb", "slb", "lcb", "rcb", "ss"};
	public static final String[] OffenseIds5 = new String[] {"center", "lt", "wr", "qb", "rb"};
	public static final String[] DefenseIds5 = new String[] {"rdt", "wlb", "slb", "lcb", "rcb"};
	public static final String[] OffenseIds4 = new String[] {"center", "wr", "qb", "rb"};
	public static final String[] DefenseIds4 = new String[] {"rdt", "slb", "lcb", "rcb"};
	/**
	 * Both arrays hold the same seven codes in opposite order; isPassDefender checks only the
	 * first, which is enough for a membership test.
	 */
	public static final String[] passdefenders_rl = new String[] {"rcb", "wlb", "ws", "ss", "mlb", "slb", "lcb"};
	public static final String[] passdefenders_lr = new String[] {"lcb", "slb", "ss", "ws", "mlb", "wlb", "rcb"};
	/**
	 * PlayerControl.Move doubles the running force of these five positions once the ball is
	 * snapped.
	 */
	public static final String[] blocker = new String[] {"center", "rg", "lg", "rt", "lt"};
	public static final String[] receivers = new String[] {"wr", "fl", "rb", "te", "fb"};
	/**
	 * The normal and "_s" drawable arrays list the same positions in the same order as OffenseIds
	 * and DefenseIds.
	 */
	public static final int[] OBitmapIds = new int[] {R.drawable.center, R.drawable.rg, R.drawable.lg, R.drawable.rt, R.drawable.lt, R.drawable.te, R.drawable.wr, R.drawable.qb,
													R.drawable.rb, R.drawable.fb, R.drawable.fl};
	public static final int[] DBitmapIds = new int[] {R.drawable.rdt, R.drawable.ldt, R.drawable.rde, R.drawable.lde, R.drawable.wlb, R.drawable.slb, R.drawable.mlb, R.drawable.lcb,
													R.drawable.rcb, R.drawable.ws, R.drawable.ss};
	public static final int[] OBitmapIdsS = new int[] {R.drawable.center_s, R.drawable.rg_s, R.drawable.lg_s, R.drawable.rt_s, R.drawable.lt_s, R.drawable.te_s, R.drawable.wr_s, R.drawable.qb_s,
		R.drawable.rb_s, R.drawable.fb_s, R.drawable.fl_s};
	public static final int[] DBitmapIdsS = new int[] {R.drawable.rdt_s, R.drawable.ldt_s, R.drawable.rde_s, R.drawable.lde_s, R.drawable.wlb_s, R.drawable.slb_s, R.drawable.mlb_s, R.drawable.lcb_s,
		R.drawable.rcb_s, R.drawable.ws_s, R.drawable.ss_s};
	/**
	 * Filled by initBitmaps and null until then; the selected-image arrays share the same lengths
	 * and indexes.
	 */
	public static Bitmap[] o_bitmaps = new Bitmap[OBitmapIds.length];
	public static Bitmap[] d_bitmaps = new Bitmap[DBitmapIds.length];
	public static Bitmap[] o_bitmapsS = new Bitmap[OBitmapIds.length];
	public static Bitmap[] d_bitmapsS = new Bitmap[DBitmapIds.length];
	public static Bitmap arrowhead = null;
	public static Bitmap bar = null;
	public static Bitmap scrollButton = null;
	public static Bitmap ball = null;
	public static Bitmap football = null;
	
	public UserImages() { }
	
	public int type() { return type; }

	/**
	 * Picks the roster pair for the team size and then checks the offense list, then the defense
	 * list. For example, "te" with SEVEN is in neither OffenseIds7 nor DefenseIds7, so it returns
	 * false.
	 */
	public static boolean IncludePlayer(String pCode, Settings.NUMPLAYERS players)
	{
		boolean retVal = false;
		String[] offense = null;
		String[] defense = null;
		switch(players)
		{
		case STANDARD_11:
			offense = OffenseIds;
			defense = DefenseIds;
			break;
		case EIGHT:
			offense = OffenseIds8;
			defense = DefenseIds8;
			break;
		case SEVEN:
			offense = OffenseIds7;
			defense = DefenseIds7;
			break;
		case FIVE:
			offense = OffenseIds5;
			defense = DefenseIds5;
			break;
		case FOUR:
			offense = OffenseIds4;
			defense = DefenseIds4;
			break;
		}
		
		for(String p : offense)
		{
			if( p.equals(pCode))
			{
				retVal = true;
				break;
			}
		}
		if(!retVal)
		{
			for(String p : defense)
			{
				if( p.equals(pCode))
				{
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}
	
	public static Bitmap getArrowHead() { return arrowhead; }
	public static Bitmap getBar() { return bar; }
	public static Bitmap getScrollButton() { return scrollButton; }
	public static Bitmap getBall() { return ball; }
	public static Bitmap getFootBall() { return football; }
	
	/**
	 * The match is exact and case-sensitive; "RCB" is not a pass defender.
	 */
	public static boolean isPassDefender(String playercode)
	{
		boolean retVal = false;
		for(int i = 0; i < passdefenders_rl.length; i++)
		{
			if(playercode.equals(passdefenders_rl[i]))
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	public static boolean isReceiver(String playercode)
	{
		boolean retVal = false;
		for(int i = 0; i < receivers.length; i++)
		{
			if(playercode.equals(receivers[i]))
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	public static boolean isBlocker(String playercode)
	{
		boolean retVal = false;
		for(int i = 0; i < blocker.length; i++)
		{
			if(playercode.equals(blocker[i]))
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * isDefense and isOffense test against the full 11-player lists whatever the current team size
	 * is.
	 */
	public static boolean isDefense(String playercode)
	{
		boolean retVal = false;
		for(int i = 0; i < DefenseIds.length; i++)
		{
			if(playercode.equals(DefenseIds[i]))
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	public static boolean isOffense(String playercode)
	{
		boolean retVal = false;
		for(int i = 0; i < OffenseIds.length; i++)
		{
			if(playercode.equals(OffenseIds[i]))
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	

	/**
	 * type must be an index from 0 to 10. An instance still holding -1 throws
	 * ArrayIndexOutOfBoundsException here, as it also does in getId.
	 */
	public Bitmap getImage(boolean selected)
	{
		Bitmap retVal;
		if(selected)
		{
			if(team == Team.Offense)
				retVal = o_bitmapsS[type];
			else
				retVal = d_bitmapsS[type];
		}
		else
		{
			if(team == Team.Offense)
				retVal = o_bitmaps[type];
			else
				retVal = d_bitmaps[type];			
		}
		return retVal;
	}

	public UserImages(Team team) { this.team = team; }

	/**
	 * Used by copy and createNewUserData so that both team and type are set together.
	 */
	private UserImages(Team team, int type) {
		this.team = team;
		this.type = type;
	}
	
	/**
	 * Inverse of createNewUserData: returns the code at this instance's index in its team's
	 * 11-player list.
	 */
	public String getId()
	{
		String retVal;
		if(team == Team.Offense)
			retVal = OffenseIds[type];
		else
			retVal = DefenseIds[type];
		return retVal;
	}
	
	/**
	 * Decodes every normal and selected position drawable, plus the arrow, bar, ball, football and
	 * scroll-button images, into the static fields.
	 */
	public static void initBitmaps(Resources res)
	{
		for(int i = 0; i < OBitmapIds.length; i++)
		{
			o_bitmaps[i] = BitmapFactory.decodeResource(res, OBitmapIds[i]);
			o_bitmapsS[i] = BitmapFactory.decodeResource(res, OBitmapIdsS[i]);
		}
		for(int i = 0; i < DBitmapIds.length; i++)
		{
			d_bitmaps[i] = BitmapFactory.decodeResource(res, DBitmapIds[i]);
			d_bitmapsS[i] = BitmapFactory.decodeResource(res, DBitmapIdsS[i]);
		}
		arrowhead = BitmapFactory.decodeResource(res, R.drawable.arrowhead);
		bar = BitmapFactory.decodeResource(res, R.drawable.bar);
		ball = BitmapFactory.decodeResource(res, R.drawable.ball);
		football = BitmapFactory.decodeResource(res, R.drawable.football);
		scrollButton = BitmapFactory.decodeResource(res, R.drawable.scrollbutton);
	}

	/**
	 * A copy carries only team and type; there is no other per-instance state.
	 */
	@Override
	public UserData copy() {
		return new UserImages(team, type);
	}

	/**
	 * The type parameter hides the field. A value of 0 searches offense codes, and any other value
	 * searches defense codes. For example, "qb" with 0 gives Offense type 7. A code not found in
	 * the chosen list returns null.
	 */
	@Override
	public UserData createNewUserData(String data, int type) {
		if(type == 0)
		{
			for(int i = 0; i < OffenseIds.length; i++)
			{
				if(data.equals(OffenseIds[i]))
					return new UserImages(Team.Offense, i);
			}
		}
		else
		{
			for(int i = 0; i < DefenseIds.length; i++)
			{
				if(data.equals(DefenseIds[i]))
					return new UserImages(Team.Defense, i);
			}
		}
		return null;
	}
}
