/*
 * Applies steering forces to one player's physics body during a simulated play. The constructor
 * turns the player's ratings into two fixed force magnitudes: accelForce for open running and
 * pushForce for contact. Move normalises the requested direction, looks for the first overlapping
 * opponent in searchAgainst and, if it finds one, pushes with pushForce. Otherwise it accelerates
 * with accelForce.
 */
package ralravan.playbook.graphics;

import at.rennevik.physics2D.Body;
import at.rennevik.physics2D.Collision;
import at.rennevik.physics2D.Contact;
import at.rennevik.physics2D.util.FXVector;

import ralravan.playbook.data.Point;

import java.util.List;

public class PlayerControl {
	public Body body;
	public int team = 0;
	public String position = "";
	private int accelForce = 0;
	private int pushForce = 0;
	private int weight;
	private int strength;
	private int quickness;
	private int speed;
	private int speedCoeff = 1;
	
	public PlayerControl(Body body, int team, String position, int weight, int strength, int speed, int quickness)
	{
		this.body = body;
		this.team = team;
		this.weight = weight;
		// Each rating is raised by one so that a rating of 0 still adds force.
		this.strength = strength + 1;
		this.speed = speed + 1;
		this.quickness = quickness + 1;
		this.position = position;
		
		// Example: quickness 2 and speed 3 become 3 and 4, giving (60 + 80 + 80) * 1 = 220.
		// Strength 2 and weight 250 give pushForce (60 + 50 + 50) = 160.
		this.accelForce = ((20 * this.quickness) + 80 + (this.speed * 20)) * speedCoeff;
		this.pushForce = ((20 * this.strength) + 50 + (this.weight / 5)) * speedCoeff;
	}

	public int Move(int x, int y, List<PlayerControl> searchAgainst, Body ballCarrier, boolean ballSnapped)
	{
		int retVal = 0;
		// Scales (x, y) so that |pX| + |pY| = 1. For example, (30, -10) becomes (0.75, -0.25).
		float pX = (float)x / (Math.abs(x) + Math.abs(y));
		float pY = (float)y / (Math.abs(x) + Math.abs(y));
		boolean inContact = false;
		int coeff = 1;
		Point p = new Point(this.body.positionFX().xFX / 4096, this.body.positionFX().yFX / 4096);
		Point pBall = new Point(ballCarrier.positionFX().xFX / 4096, ballCarrier.positionFX().yFX / 4096);
		for(PlayerControl player : searchAgainst)
		{
			Contact c = Collision.detectCollision(this.body, player.body);
			// coeff is recomputed for each player checked, so after the loop it holds the value
			// from the last one. It stays 1 when searchAgainst is empty.
			coeff = 1;
			if(team == 1)
			{
				// Positions are divided by 4096 before this distance check. Team 1 doubles its
				// running force when within 100 of the ball carrier. Other players double it after
				// the snap only if their position is a blocker.
				double dist = Math.sqrt(Math.pow(pBall.x - p.x, 2) + Math.pow(pBall.y-p.y, 2));
				if(dist < 100)
				{
					coeff = 2;
				}
			}
			else if(ballSnapped)
			{
				if(UserImages.isBlocker(position))
					coeff=2;
			}
			FXVector v = this.body.velocityFX();
			// Only the first overlapping opponent counts; the break skips any others.
			if(c!= null && team != player.team)
			{
				int jump = 0;
				if(team == 1)
				{
					// Team 1 pushes with 30 extra force and nudges pX by 0.1. It returns 5 at
					// once, applying no force, when the contacted body is the ball carrier and
					// this body's speed is greater than the carrier's.
					jump = speedCoeff * 30;
					pX += .1;
					if(player.body.equals(ballCarrier))
					{
						FXVector vBC = ballCarrier.velocityFX();
						if(v.lengthFX() > vBC.lengthFX())
							return 5;
					}
				}
				else
				{
					// Other teams drive straight toward the opponent's centre, normalised the same
					// way as the requested direction.
					float px = player.body.positionFX().xFX - this.body.positionFX().xFX;
					float py = player.body.positionFX().yFX - this.body.positionFX().yFX;
					float pxy = Math.abs(px) + Math.abs(py);
					if(pxy > 0)
					{
						pX = px / pxy;
						pY = py / pxy;
					}
				}
				
				FXVector vector = FXVector.newVector((int)((pushForce + jump) * pX), (int)((pushForce+jump) * pY));
				this.body.applyAcceleration(vector);
				inContact = true;
				break;
			}
		}
		if(!inContact)
		{
			FXVector vector = FXVector.newVector((int)(accelForce * pX), (int)(accelForce * pY));
			vector.mult(coeff);
			this.body.applyAcceleration(vector);
		}
		return retVal;
	}
}
