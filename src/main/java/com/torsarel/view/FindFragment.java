/*
 * Builds a menu of entries that each open another screen. Smart scenes and code scanning send a
 * user who is not logged in to LoginActivity. The help and manual entries both open
 * ShowManualActivity and differ only in the extras they pass. The inflated view is kept and reused
 * each time the fragment's view is recreated.
 */
package com.torsarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarel.R;
import com.torsarel.util.RegionLocator;
import com.garrevan.lib.service.UserSession;

public class FindFragment extends Fragment implements View.OnClickListener {

	private Activity activity;

	private View rootView;
	private TextView smartModeTxt;
	private TextView scanTxt;
	private TextView sailedServiceTxt;
	private TextView helpTxt;
	private TextView manualTxt;
	private TextView videoTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host activity is saved here and used later as the Context for the intents that
		// onClick starts.
		activity = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only on the first call. Later calls return the same
		// instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find, null);
			bindViews(rootView);
			setClickListeners();
			
		} else {
			// A View may have only one parent, so the cached view is detached from its old
			// container before it is returned for re-attachment.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void bindViews(View view) {
		smartModeTxt = (TextView) view.findViewById(R.id.smart_mode_txt);
		scanTxt = (TextView) view.findViewById(R.id.scan_txt);
		sailedServiceTxt = (TextView) view.findViewById(R.id.sailed_service_txt);
		helpTxt = (TextView) view.findViewById(R.id.help_txt);
		manualTxt = (TextView) view.findViewById(R.id.manual_txt);
		videoTxt = (TextView) view.findViewById(R.id.video_txt);
	}

	private void setClickListeners() {
		smartModeTxt.setOnClickListener(this);
		scanTxt.setOnClickListener(this);
		sailedServiceTxt.setOnClickListener(this);
		helpTxt.setOnClickListener(this);
		manualTxt.setOnClickListener(this);
		videoTxt.setOnClickListener(this);
		// The sailed-service entry keeps its listener but is hidden, so it cannot be tapped while
		// it stays GONE.
		sailedServiceTxt.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.smart_mode_txt:
			if (UserSession.isLoggedIn()) {
				intent = new Intent(activity,SmartSceneListActivity.class);
				startActivity(intent);
			}else {
				startActivity(new Intent(getActivity(),LoginActivity.class));
			} 
			break;
		case R.id.scan_txt:
			if (UserSession.isLoggedIn()) {
				intent = new Intent(getActivity(),ScanCodeActivity.class);
				// The "from_service" extra tells ScanCodeActivity which screen launched it.
				intent.putExtra("from_service", 1);
				startActivity(intent);
			}else {
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}
			break;
		case R.id.sailed_service_txt:
			// Asks RegionLocator to locate the user before SailedServiceActivity opens.
			RegionLocator.locate(activity);
			intent = new Intent(getActivity(),SailedServiceActivity.class);
			startActivity(intent);
			break;
			
		case R.id.help_txt:
			intent = new Intent(activity,ShowManualActivity.class);
			// Both manual entries open the same activity. The "manual_type" value ("0" here, "1"
			// below) and the title are all that tell them apart.
			intent.putExtra("manual_type", "0");
			intent.putExtra("title", getString(R.string.device_help));
			startActivity(intent);
			break;
			
		case R.id.manual_txt:
			intent = new Intent(activity,ShowManualActivity.class);
			intent.putExtra("manual_type", "1");
			intent.putExtra("title", getString(R.string.manual));
			startActivity(intent);
			break;

		case R.id.video_txt:
			intent = new Intent(activity,QcloudVideoListActivity.class);
			startActivity(intent);
			break;
		}
	}

}
