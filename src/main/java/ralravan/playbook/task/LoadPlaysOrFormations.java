/*
 * Background task that calls setPlaysOrFormations on a FragControl for a given GraphicsWorld off
 * the UI thread, then reports completion to the caller's Handler. Its arguments must be the
 * FragControl, the world and the Handler, in that order.
 */
package ralravan.playbook.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import ralravan.playbook.FragControl;
import ralravan.playbook.PlayEditorFragment;
import ralravan.playbook.SimulationFragment;
import ralravan.playbook.Utilities;
import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages;

public class LoadPlaysOrFormations extends AsyncTask<Object, Integer, Long> {

	UserImages.Team team = UserImages.Team.Offense;
	FragControl frag;
	PlayEditorFragment pef = null;
	SimulationFragment sf = null;
	Handler response = null;
	GraphicsWorld world = null;
	boolean loadActive = true;
	Context context = null;
	
	public LoadPlaysOrFormations(Context ctx){
		context = ctx;
	}
	
	@Override
	protected Long doInBackground(Object... obj) {
		Long retVal = (long) 0;
		frag = (FragControl) obj[0];
		world = (GraphicsWorld)obj[1];
		// The Handler is stored so that onPostExecute can send the result to the thread that owns
		// it.
		response = (Handler) obj[2];
		frag.setPlaysOrFormations(world, false);
		return retVal;
	}

	@Override
    protected void onPreExecute() {
    }
	
	@Override
    protected void onPostExecute(Long result) {
		Message msg = new Message();
		msg.obj = frag;
		// The Handler must check what == cmd_REFRESH to recognise this result, and msg.obj holds
		// the FragControl.
		msg.what = Utilities.cmd_REFRESH;
		response.sendMessage(msg);
	}

	
	
}
