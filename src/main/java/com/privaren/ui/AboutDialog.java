/*
 * Shows an about box built from the dg_about layout. It fills in an icon, a name with the app
 * version, a thanks text and a history text from the resource ids passed to the constructor. Its
 * three buttons close the dialog, start a bug report mail through EasyBugreport, or open a web
 * page listing more applications in a browser through the owner activity.
 */
package com.privaren.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaren.R;
import com.privaren.util.EasyBugreport;

public class AboutDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Each argument is a resource id; 0 leaves that part of the layout as inflated.
	 */
	public AboutDialog(	Context context, 
						int nIdAppIcon, 
						int nIdAppName, 
						int nIdThanks, 
						int nIdHistory) {
		super(context);
		
		mnIdAppIcon = nIdAppIcon;
		mnIdAppName = nIdAppName;
		mnIdThanks = nIdThanks;
		mnIdHistory = nIdHistory;
	}
	
	int	mnIdAppIcon = 0; 
	int	mnIdAppName = 0; 
	int	mnIdThanks = 0; 
	int	mnIdHistory = 0;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Context cont = getContext();

		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dg_about);
		
		if(0 != mnIdAppIcon) {
			((ImageView)findViewById(R.id.iv_app_icon)).
			setImageResource(mnIdAppIcon);
		}
		// The label becomes the name, a line break, then "v" and the version; for example, name
		// "Timer" and version "1.2" give "Timer" over "v1.2".
		if(0 != mnIdAppName) {
			((TextView)findViewById(R.id.tv_app_name)).
				setText(String.format("%s\nv%s", 
						cont.getString(mnIdAppName), 
						EasyBugreport.getVersionNumber(cont)));
		}
		if(0 != mnIdThanks)
			((TextView)findViewById(R.id.tv_thanks)).
				setText(mnIdThanks);
		if(0 != mnIdHistory) 
			((TextView)findViewById(R.id.tv_history)).
				setText(mnIdHistory);
		
		findViewById(R.id.btn_ok)		.setOnClickListener(this);
		findViewById(R.id.btn_report)	.setOnClickListener(this);
		findViewById(R.id.btn_more)		.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int nID = v.getId();
		if(R.id.btn_ok == nID) {
			dismiss();
		} else if(R.id.btn_report== nID) {
			Context cont = getContext();
			// With no name id the report goes under the application's label.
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
			// The browser intent is started from the owner activity rather than from the dialog's
			// own context.
			getOwnerActivity().startActivity(launchIntent);
		}
	}

}
