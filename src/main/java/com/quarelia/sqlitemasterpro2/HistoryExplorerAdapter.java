/*
 * Shows the shared SQLiteMaster.history list in a RecyclerView as cards, each with a file name and
 * full path, and sets up a spring slide-in animator. Taps on the card body and on its "more" icon
 * are passed to the TabHistoryFragment. Each handler gets the item position through the view tag.
 */
package com.quarelia.sqlitemasterpro2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zach.salman.springylib.springyRecyclerView.SpringyAdapterAnimationType;
import com.zach.salman.springylib.springyRecyclerView.SpringyAdapterAnimator;

import java.io.File;

public class HistoryExplorerAdapter extends RecyclerView.Adapter<HistoryExplorerAdapter.MyViewHolder> {

	private Activity activity;
	private LayoutInflater inflater = null;
	TabHistoryFragment history;
	private SpringyAdapterAnimator mAnimator;

	public HistoryExplorerAdapter(Activity a, TabHistoryFragment hist, RecyclerView mRecyclerView) {
		activity = a;
		history = hist;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The animator slides items in from the bottom; the delay, gap and config values are
		// passed to the library as given.
		mAnimator = new SpringyAdapterAnimator(mRecyclerView);
		mAnimator.setSpringAnimationType(SpringyAdapterAnimationType.SLIDE_FROM_BOTTOM);
		mAnimator.setInitDelay(50);
		mAnimator.setPerItemGap(55);
		mAnimator.addConfig(55, 15);
	}

	@Override
	public int getItemCount() {
		// A null history is treated as an empty list.
		if (SQLiteMaster.history == null)
			return 0;
		else
			return SQLiteMaster.history.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public Object getItem(int position) {
		// Unlike getItemCount, this does not guard against a null history.
		return SQLiteMaster.history.get(position);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_history, parent, false);

		return new MyViewHolder(v);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		if (SQLiteMaster.history == null)
			return;

		// Each entry is turned into a path through toString, and File.getName takes its last
		// segment for the title.
		String fullhitPathName = SQLiteMaster.history.get(position).toString();
		File f = new File(fullhitPathName);
		String fileName = f.getName();
		
		CardView vi = holder.ll;

		TextView fname = (TextView) vi.findViewById(R.id.filename);
		fname.setText(fileName);
		TextView fpath = (TextView) vi.findViewById(R.id.filenamehistory);
		fpath.setText(fullhitPathName);

		ImageView moreButton = ((ImageView) vi.findViewById(R.id.imgFragmentHistDisplayMore));
		
		// Tags are rewritten on every bind, so a recycled view always reports its current
		// position.
		moreButton.setTag(position);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				history.showHistoryMorePopUp(v);
			}

		});
		
		View rlHistoryFileFull = vi.findViewById(R.id.rlHistoryFileFull);
		rlHistoryFileFull.setTag(position);
		rlHistoryFileFull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the position from the tag rather than the captured parameter; the cast
				// unboxes the stored Integer.
				int position = (int)v.getTag();
				history.clickListener(position);
			}

		});
	}
	
	/**
	 * Holds the row's root view, which must be a CardView, or the cast in the constructor throws
	 * ClassCastException.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {

		public CardView ll;

		public MyViewHolder(View v) {
			super(v);
			ll = (CardView) v;
		}
	}
}
