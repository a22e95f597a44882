/*
 * Wraps a Player for one list row, pairing it with an image and two labels, and passes each rating
 * or weight edit straight back through the activity's database object.
 */
package ralravan.playbook.data;

import android.graphics.Bitmap;

import ralravan.playbook.mainActivity;

public class PlayerItem {

	private String texte1;
	private String texte2;
	private Bitmap image;

	private mainActivity act;
	
	// Player 
	private Player p;

	public PlayerItem(mainActivity act, Bitmap image, Player p) {
		this.image = image;
		// The label is fixed at construction, so renaming the player later does not change it.
		this.texte1 = "Player: " + p.getName();
		this.texte2 = "Player Information:";


		this.p=p;
		this.act = act;
		
		
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTexte1() {
		return texte1;
	}

	public String getTexte2() {
		return texte2;
	}

	
	/**
	 * Property 0 maps to speed, 1 to quickness and 2 to strength; any other number returns 0.
	 */
	public int getRating(int propertyNumber){
		int result = 0;
		switch (propertyNumber) {
		case 0:
			result = this.p.speed;
			break;
		case 1:
			result = this.p.quickness;
			break;
			
		case 2:
			result = this.p.strength;
			break;
			
		}
		return result;
	}
	
	/**
	 * An unknown property number changes nothing but still calls Update, which passes the player
	 * to act.db.updatePlayer.
	 */
	public void SetRating(int propertyNumber, int newVal)
	{
		switch (propertyNumber) {
		case 0:
			this.p.speed = newVal;
			break;
		case 1:
			this.p.quickness = newVal;
			break;
			
		case 2:
			this.p.strength = newVal;
			break;
		}
		
		Update();
	}
	
	public int getWeight(){
		
		return this.p.weight;
	}
	
	public void SetWeight(int newVal){
		this.p.weight = newVal;
		Update();
	}
	
	private void Update()
	{
				
		this.act.db.updatePlayer(this.p);
		

	}

}
