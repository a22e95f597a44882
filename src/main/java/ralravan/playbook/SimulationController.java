/*
 * Extends MediaController only to override hide with an empty body, so calls to hide leave the
 * playback controls showing.
 */
package ralravan.playbook;

import android.content.Context;
import android.widget.MediaController;

//-----------------------------------------------------------------------
public class SimulationController extends MediaController {

	  public SimulationController(Context context) {
	  super(context);
	 }

	  // Keep the controls visible at all times
	  @Override
	  public void hide() {
		  
	  }
}
