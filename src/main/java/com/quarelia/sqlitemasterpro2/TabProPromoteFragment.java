/*
 * Shows a promotional card whose tap opens the store page for the package named in
 * R.string.pro_pkg_name.
 */
package com.quarelia.sqlitemasterpro2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

public class TabProPromoteFragment extends Fragment{

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		CardView cardpromoteBuyPro;
	    View rootView = inflater.inflate(R.layout.fragment_promote, container, false);
	    // get your button here
	    cardpromoteBuyPro=(CardView)rootView.findViewById(R.id.cardPromoteBuyPro);
	    
	    cardpromoteBuyPro.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The package name comes from a string resource and is passed with the activity to
				// Utils.openInPlayStore.
				Utils.openInPlayStore(getActivity().getString(R.string.pro_pkg_name),getActivity());
				
			}});
	    
	    return rootView;
	}
	

	
		
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	    
	}
	
}
