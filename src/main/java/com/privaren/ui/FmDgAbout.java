/*
 * Fragment form of the about dialog, using the same dg_about content. Here the four resource ids
 * arrive in the arguments Bundle under the APP_ICON_ID, APP_NAME_ID, THANKS_ID and HISTORY_ID
 * keys. onCreate copies them into fields, onCreateView inflates and fills the layout from those
 * fields, and onCreateDialog strips the window title. Button clicks close the fragment, send a bug
 * report through EasyBugreport, or open a web page of more applications from the hosting activity.
 */
package com.privaren.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaren.R;
import com.privaren.util.EasyBugreport;

public class FmDgAbout extends DialogFragment
implements View.OnClickListener {
	
	/**
	 * Argument keys; each value is a resource id, and 0 leaves that part of the layout unchanged.
	 */
	static public final String APP_ICON_ID = "AppIconId";
	static public final String APP_NAME_ID = "AppNameId";
	static public final String THANKS_ID = "ThanksId";
	static public final String HISTORY_ID = "HistoryId";
	
	int	mnIdAppIcon = 0; 
	int	mnIdAppName = 0; 
	int	mnIdThanks = 0; 
	int	mnIdHistory = 0;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// An arguments Bundle must be set before the fragment is created. A missing key reads as
		// 0, so the matching view keeps its layout default.
		mnIdAppIcon = getArguments().getInt(APP_ICON_ID);
		mnIdAppName = getArguments().getInt(APP_NAME_ID);
		mnIdThanks = getArguments().getInt(THANKS_ID);
		mnIdHistory = getArguments().getInt(HISTORY_ID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without attaching, because the fragment machinery itself places the returned
		// view in the dialog.
		View	viewThis = inflater.inflate(R.layout.dg_about, container, false);
		Context cont = getActivity();

		if(0 != mnIdAppIcon) {
			((ImageView)viewThis.findViewById(R.id.iv_app_icon)).
			setImageResource(mnIdAppIcon);
		}
		// Shows the name above "v" plus the version; for example, "Timer" and "1.2" give
		// "Timer\nv1.2".
		if(0 != mnIdAppName) {
			((TextView)viewThis.findViewById(R.id.tv_app_name)).
				setText(String.format("%s\nv%s", 
						cont.getString(mnIdAppName), 
						EasyBugreport.getVersionNumber(cont)));
		}
		if(0 != mnIdThanks)
			((TextView)viewThis.findViewById(R.id.tv_thanks)).
				setText(mnIdThanks);
		if(0 != mnIdHistory) 
			((TextView)viewThis.findViewById(R.id.tv_history)).
				setText(mnIdHistory);
		
		viewThis.findViewById(R.id.btn_ok)		.setOnClickListener(this);
		viewThis.findViewById(R.id.btn_report)	.setOnClickListener(this);
		viewThis.findViewById(R.id.btn_more)	.setOnClickListener(this);
		return viewThis;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog	dgThis = super.onCreateDialog(savedInstanceState);
		Window	winContainer = dgThis.getWindow();
		// Requested on the fresh dialog, before the fragment's view becomes its content, while
		// Android still accepts feature requests.
		winContainer.requestFeature(Window.FEATURE_NO_TITLE);
		
		return dgThis;
	}

	@Override
	public void onClick(View v) {
		int nID = v.getId();
		if(R.id.btn_ok == nID) {
			dismiss();
		} else if(R.id.btn_report== nID) {
			// The hosting activity supplies both the strings and the package manager used for the
			// fallback label.
			Context cont = getActivity();
			// With no APP_NAME_ID the report goes under the application's label.
			EasyBugreport.sendBugreport(cont, 
					0 != mnIdAppName ? cont.getString(mnIdAppName)
							: cont.getApplicationInfo().loadLabel(cont.getPackageManager()).toString(), 
					cont.getString(R.string.get_bugreport), 
					cont.getString(R.string.bug_mail), 
					cont.getString(R.string.bug_content), 
					"bugreport@apps.example");
		} else if(R.id.btn_more == nID) {
			final String strURL = "http://apps.example/application-list.html";
			Uri uri = Uri.parse(strURL);
			Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
			getActivity().startActivity(launchIntent);
		}
	}
}
