/*
 * Supplies list rows for PlayerItem objects, building each row from the player's image and labels,
 * an editable weight field and three rating bars. Edits made in a row go to the matching
 * PlayerItem, which stores them on its Player and saves them through the activity. The list is
 * kept by reference, so later changes to it show through getCount and getItem.
 */
package ralravan.playbook.data;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralravan.playbook.R;

import java.util.List;

public class PlayerItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PlayerItem> mListe;

	public PlayerItemAdapter(Context context, List<PlayerItem> list) {
		inflater = LayoutInflater.from(context);
		mListe = list;
	}

	@Override
	public int getCount() {
		return mListe.size();
	}

	@Override
	public Object getItem(int idx) {
		return mListe.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		// The position doubles as the id, so an id follows whichever item is at that index.
		return idx;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused, so each call
		// attaches a fresh set of listeners.
		View vue = inflater.inflate(R.layout.playeritem, null);
		
		int colorFace = Color.BLACK;
		
		// Even rows get a translucent white background with black text, and odd rows a translucent
		// black background with white text.
		if (position % 2 == 0) {
			int myColor = Color.parseColor("#88FFFFFF");
			RelativeLayout itemRecup = (RelativeLayout) vue
					.findViewById(R.id.playeritem);
			itemRecup.setBackgroundColor(myColor);
		}
		else{
			int myColor = Color.parseColor("#88000000");
			RelativeLayout itemRecup = (RelativeLayout) vue
					.findViewById(R.id.playeritem);
			itemRecup.setBackgroundColor(myColor);
			colorFace = Color.WHITE;
		}

		ImageView imageRecup = (ImageView) vue.findViewById(R.id.icon);
		imageRecup.setImageBitmap((mListe.get(position).getImage()));
		imageRecup.setPadding(5, 5, 0, 5);

		TextView texte1Recup = (TextView) vue.findViewById(R.id.firstLine);
		texte1Recup.setText(mListe.get(position).getTexte1());
		texte1Recup.setTextColor(colorFace);

		TextView texte2Recup = (TextView) vue.findViewById(R.id.secondLine);
		texte2Recup.setText(mListe.get(position).getTexte2());
		texte2Recup.setTextColor(colorFace);
		
		TextView txtProp0 = (TextView) vue.findViewById(R.id.propertyMass);
		txtProp0.setText("Weight:");
		txtProp0.setTextColor(colorFace);
		
		EditText et = (EditText)vue.findViewById(R.id.weight);
		et.setText(Integer.toString(mListe.get(position).getWeight()));
		et.setTextColor(colorFace);
		// The watcher captures position, so every edit goes to whichever item is at that index in
		// mListe.
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(s.length()>0)
				{
					// Not 1 to 9 digits (letters, or more digits than an int holds) counts as 0.
					int val = s.toString().matches("\\d{1,9}") ? Integer.parseInt(s.toString()) : 0;
					// For example, "250" is saved, while "50", "600" or "abc" (read as 0) are
					// ignored. Typing 250 passes through "2" and "25", which are skipped until the
					// value reaches the range.
					if(val >= 100 && val <= 500){					
						mListe.get(position).SetWeight(val);
					}
				}
				
			}
		});

		TextView txtProp1 = (TextView) vue.findViewById(R.id.propertyText1);
		txtProp1.setText("Speed:");
		txtProp1.setTextColor(colorFace);
		
		TextView txtProp2 = (TextView) vue.findViewById(R.id.propertyText2);
		txtProp2.setText("Quickness:");
		txtProp2.setTextColor(colorFace);
		

		TextView txtProp3 = (TextView) vue.findViewById(R.id.propertyText3);
		txtProp3.setText("Strength:");
		txtProp3.setTextColor(colorFace);
		

		RatingBar rating1 = (RatingBar) vue.findViewById(R.id.propertyRating1);
		// The initial rating is set before the listener is attached, so filling in the row does
		// not write back to the database.
		rating1.setRating(mListe.get(position).getRating(0));
		rating1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The float rating is truncated, so 3.5 is stored as 3. fromUser is not checked,
				// so changes made in code also save.
				mListe.get(position).SetRating(0, (int)rating);
				
			}
		});
		

		RatingBar rating2 = (RatingBar) vue.findViewById(R.id.propertyRating2);
		rating2.setRating(mListe.get(position).getRating(1));
		
		rating2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				mListe.get(position).SetRating(1,  (int)rating);
				
			}
		});
		
		RatingBar rating3 = (RatingBar) vue.findViewById(R.id.propertyRating3);
		rating3.setRating(mListe.get(position).getRating(2));
		
		rating3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				mListe.get(position).SetRating(2,  (int)rating);
				
			}
		});

		// An empty second line is collapsed to zero size instead of taking up a blank line.
		if (mListe.get(position).getTexte2().compareTo("") == 0) {
			texte2Recup.setHeight(0);
			texte2Recup.setWidth(0);
		}
		
		return vue;
	}

}
