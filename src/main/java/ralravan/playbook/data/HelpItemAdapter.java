/*
 * Adapts a list of HelpItem entries to an Android list view. The count, item lookup and ids come
 * straight from the wrapped list, and getView fills a freshly inflated helpitem layout from the
 * entry at that position.
 */
package ralravan.playbook.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ralravan.playbook.R;

import java.util.List;

/**
 * Shows each HelpItem as a read-only row: the question over its answer. The row's help icon is
 * set by the layout.
 */
public class HelpItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HelpItem> mListe;

	/**
	 * Keeps a reference to the caller's list rather than a copy.
	 */
	public HelpItemAdapter(Context context, List<HelpItem> list) {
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
		// The id is the position itself, so an id names a slot in the list, not a particular
		// entry.
		return idx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View vue = inflater.inflate(R.layout.helpitem, null);

		TextView question = (TextView) vue.findViewById(R.id.question);
		question.setText(mListe.get(position).getQuestion());

		TextView answer = (TextView) vue.findViewById(R.id.answer);
		answer.setText(mListe.get(position).getAnswer());

		return vue;
	}

}
