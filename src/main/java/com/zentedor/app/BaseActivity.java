/*
 * Base screen for the app's activities. It owns a shared, non-cancelable progress dialog, the
 * default SharedPreferences with an editor, a custom action bar with a back arrow and sync
 * controls, and an "Okay" alert helper. Its lifecycle hooks tie every screen to route pausing:
 * onPause hands the activity to Utils.doRoutePause. When AdlApplication reports that a pause
 * dialog is needed, onResume reloads routes through RouteList and offers to continue the first
 * route whose break button reads "Continue". showProgress and hideProgress do nothing until
 * super.onCreate has built the dialog.
 */
package com.zentedor.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.common.SigSemiBold;
import com.zentedor.common.Utils;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.RouteList;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;

public class BaseActivity extends Activity
{
	/**
	 * Default preferences and one editor, both opened in onCreate; edits made through the editor
	 * take effect only once it is committed or applied.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * A single dialog is reused by every showProgress call, and each call only resets its message
	 * and shows it again.
	 */
	ProgressDialog m_pd = null; // loading

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		editor = settings.edit();

		// Built here so each subclass has it after super.onCreate. setCancelable(false) means the
		// back key cannot close it, so hideProgress must dismiss it.
		m_pd = new ProgressDialog(this);

		m_pd.setMessage(Html.fromHtml("Please wait..."));

		m_pd.setCancelable(false);

	}

	public void showProgress()
	{

		if (m_pd != null)
		{
			m_pd.setMessage(Html.fromHtml("Please wait..."));
			m_pd.show();
		}
	}

	/**
	 * The message is parsed as HTML, so markup such as bold tags is rendered and a literal angle
	 * bracket must be escaped.
	 */
	public void showProgress(String message)
	{

		if (m_pd != null)
		{
			m_pd.setMessage(Html.fromHtml(message));

			m_pd.show();

		}
	}

	public void hideProgress()
	{
		if (m_pd != null)
		{
			m_pd.dismiss();
		}
	}

	/**
	 * Replaces the action bar's title and icon with the custom layout, shows Tag in white as its
	 * heading, and wires the back arrow to onBackPressed. It needs a window with an action bar,
	 * since getActionBar returns null otherwise.
	 */
	public void ShowActionBar(String Tag)
	{
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customNav = inflater.inflate(R.layout.custom_actionbar, null); // layout
																			// which
																			// contains
																			// your
																			// button.
		actionBar.setCustomView(customNav);

		actionBar.setDisplayShowCustomEnabled(true);
		
		
		// These views are looked up only after setCustomView, so findViewById can reach them
		// inside the inflated action bar layout.
		SigSemiBold txtTag= (SigSemiBold) findViewById(R.id.txtTag);
		txtSync=(TextView) findViewById(R.id.txtSync);
		imgSync=(ImageView)findViewById(R.id.imgSync);
		rlSync=(RelativeLayout) findViewById(R.id.rlSync);
		pbar=(ProgressBar) findViewById(R.id.pbar);
		
		// Only the two list screens show the sync icon, matched ignoring case. Every other tag
		// hides it, and both branches hide the sync text and progress bar.
		if(Tag.equalsIgnoreCase("ACTIVE ROUTES") ||Tag.equalsIgnoreCase("DAILY MANIFEST"))
		{
			txtSync.setVisibility(TextView.GONE);
			imgSync.setVisibility(ImageView.VISIBLE);
			pbar.setVisibility(ProgressBar.GONE);
			
			
		}
		else
		{
			txtSync.setVisibility(TextView.GONE);
			imgSync.setVisibility(ImageView.GONE);
			pbar.setVisibility(ProgressBar.GONE);
		
			
		}
		
		txtTag.setText(Tag);
		txtTag.setTextColor(Color.parseColor("#ffffff"));
		back = (ImageView) findViewById(R.id.imgBack);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

	}

	ImageView back;
	RelativeLayout rlSync;
	TextView txtSync;
	ImageView imgSync;
	ProgressBar pbar;

	public void back_click()
	{
		onBackPressed();
	}

	/**
	 * Shows a non-cancelable dialog titled Header whose only button dismisses it. It does not
	 * navigate back.
	 */
	public void AlertBack(String Msg, String Header)
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Msg)
				.setCancelable(false)
				.setPositiveButton("Okay",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();

							}
						});
		AlertDialog alert = builder.create();

		alert.setTitle(Header);

		if (!alert.isShowing())
		{
			alert.show();
		}

	}

	@Override
	public void onPause()
	{

		
		// Runs before super.onPause on every pause of any subclass that keeps this override.
		Utils.Instance();
		Utils.doRoutePause(this);

		super.onPause();
	}
	
	
	
	
	/**
	 * Loads routes via RouteList with true as its second argument, then scans them in order and
	 * stops at the first whose break_btn equals "Continue", ignoring case. For example, routes
	 * whose break_btn values are "Pause" and then "Continue" with check_in_out_id 42 lead to
	 * showEnterDialog(42, ...). A load failure is silently ignored.
	 */
	public void loadRouteData(){
		
		
		RouteList.Instance().loadRoute(new ModelDelegates.ModelDelegate<RouteInfo>() {

			@Override
			public void ModelLoaded(ArrayList<RouteInfo> items) {


				
				int inout_id = 0;
				boolean issingleroute=false;
				if (items != null && items.size() > 0) {
					
					for (int i = 0; i < items.size(); i++) {
						RouteInfo r_info = items.get(i);

						if (r_info.break_btn != null
								&& r_info.break_btn
										.equalsIgnoreCase("Continue")) {

							
							issingleroute=true;
							inout_id = r_info.check_in_out_id;
							break;

						}

					}

				}
				
				
				// A matched route whose check_in_out_id is 0 counts as no match, so no dialog
				// appears.
				if(issingleroute==true && inout_id != 0)
				{
					
					
					showEnterDialog(inout_id,new ModelDelegates.UniversalDelegate() {
						
						@Override
						public void CallFailedWithError(String errorMsg) {
							Toast.makeText(BaseActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
						}
						
						// Nothing more is needed on success, because showEnterDialog has already
						// hidden its progress.
						@Override
						public void CallDidSuccess(ServiceResponse result) {
							
						}
					});
					
					
					
				}
				

				  



			}

			@Override
			public void ModelLoadFailedWithError(String errmsg) {
				
				
				
				
			}
		}, true);

		
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// A flag held by AdlApplication. When it is false, resuming does nothing beyond
		// super.onResume.
		boolean isinresume =AdlApplication.isOnPauseDialogRequire();
		if(isinresume==true)
		{
		loadRouteData();
		
		}

		
		
	}
	
	
/**
 * Asks whether to resume a paused route. "Yes" shows progress and calls RouteList.doBreakCall with
 * the id and "continue", then hides progress and reports the outcome to delegate. "No" only
 * cancels the dialog.
 */
public void showEnterDialog(
			final int finalInout_id,final ModelDelegates.UniversalDelegate delegate) {

	
	
		// Cleared before the dialog is built, so later resumes skip the reload and the prompt
		// whatever the user answers.
		AdlApplication.setIsOnPauseDialogRequire(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your route is paused , Do you want to continue ?");
		builder.setCancelable(true);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showProgress();
						RouteList.Instance().doBreakCall(
								new ModelDelegates.UniversalDelegate() {

									@Override
									public void CallFailedWithError(
											String errorMsg) {
										hideProgress();
										// Success reports CallDidSuccess(null), so the delegate
										// must not read the result.
										delegate.CallFailedWithError(errorMsg);
										
									}

									@Override
									public void CallDidSuccess(
											ServiceResponse result) {
										hideProgress();
										delegate.CallDidSuccess(null);
										
									}
								}, finalInout_id, "continue");
					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}
	
	
	
	

}
