/*
 * Background task that shows a loading toast, then on a worker thread unpacks four arguments
 * (fragment, formation name, team, active flag) and records which of three fragment kinds it got.
 * Back on the UI thread it refreshes each matching fragment, giving the team to the two editors.
 */
package ralravan.playbook.task;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import ralravan.playbook.FormationEditorFragment;
import ralravan.playbook.PlayEditorFragment;
import ralravan.playbook.SimulationFragment;
import ralravan.playbook.graphics.UserImages;
import ralravan.playbook.mainActivity;

public class LoadPlayers extends AsyncTask<Object, Integer, Long> {

	UserImages.Team team = UserImages.Team.Offense;
	 Fragment frag;
	PlayEditorFragment pef = null;
	SimulationFragment sf = null;
	FormationEditorFragment fef = null;
	String formationname;
	boolean loadActive = true;
	Context context = null;
	
	/**
	 * The context is used only to show the toast in onPreExecute.
	 */
	public LoadPlayers(Context ctx){
		context = ctx;
	}
	
	@Override
	protected Long doInBackground(Object... obj) {
		Long retVal = (long) 0;
		frag = (Fragment)obj[0];
		mainActivity activity = (mainActivity) frag.getActivity();
		formationname = (String)obj[1];
		team = (UserImages.Team)obj[2];
		// Unboxing throws if obj[3] is null, and the cast throws if it is not a Boolean.
		loadActive = (Boolean)obj[3];
		// The checks are independent, so a fragment matching more than one type is refreshed once
		// per match.
		if (frag instanceof PlayEditorFragment)
			pef = (PlayEditorFragment)frag;
		if (frag instanceof FormationEditorFragment)
			fef = (FormationEditorFragment)frag;
		if (frag instanceof SimulationFragment)
			sf = (SimulationFragment)frag;
		
		return retVal;
	}

	@Override
    protected void onPreExecute() {
		Toast.makeText(context, "Formation Loading", Toast.LENGTH_LONG).show();
    }
	
	@Override
    protected void onPostExecute(Long result) {
		
		//editor

		if(pef != null)
			pef.refresh(team);
		
		if(fef != null)
			fef.refresh(team);
		
		if(sf != null)
			sf.refresh();
			
	}

	
	
}
