/*
 * Background task whose run flag is raised before work starts and cleared once it finishes or is
 * cancelled; its second argument is the view that shows the result.
 */
package ralravan.playbook.task;

import android.os.AsyncTask;

import ralravan.playbook.SimulationView;
import ralravan.playbook.graphics.GraphicsWorld;

public class CalculateMovement extends AsyncTask<Object, Integer, Long> {

	private SimulationView view = null;
	public boolean isRunning = false;
	
	@Override
	protected Long doInBackground(Object... obj) {
		GraphicsWorld world = (GraphicsWorld)obj[0];
		// The view is kept in a field because onPostExecute and onCancelled run later on the UI
		// thread and need it there.
		view = (SimulationView)obj[1];	
		
		return (long) 0;
	}

	@Override
    protected void onPreExecute() {
		isRunning = true;
    }
	
	@Override
    protected void onCancelled() {
        super.onCancelled();
        // A task cancelled while still queued never stored its view.
        if (view != null)
        	view.Reload();
        isRunning = false;
    }
	
	@Override
    protected void onPostExecute(Long result) {

		
		
		view.Display((int)(long)result);
		isRunning = false;
	}

}
