/*
 * Collects a product serial number and activation key, plus an optional support serial and key,
 * and downloads a license file for the device from a license server. onStart turns the current
 * license error, taken from the launching intent or from a fresh licenseUtil check, into an alert.
 * Pressing Activate, once a MAC address can be read, starts a DownloadFile task that posts the
 * serial, key, MAC and build number, saves the returned license, and, when the support fields are
 * complete, registers support and downloads again. The task hands its error text, empty on
 * success, to onLicenseReady, which opens HomeDevoActivity or shows the error.
 */
package com.privotix.android.devoa.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.HomeDevoActivity;
import com.privotix.android.devoa.R;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnLicenseDownloadedListener so the DownloadFile task can pass its result back through
 * onLicenseReady, which runs on the UI thread because onPostExecute does.
 */
public class Authenticate extends Activity implements OnLicenseDownloadedListener{

	
		private TextView m_proMsg;
	
		private TextView m_serialnumber;
		private EditText m_number1;
		private TextView m_d1;
		private EditText m_number2;
		
	
		private TextView m_serialkey;
		private EditText m_key1;
		private TextView m_d2;
		private EditText m_key2;
		private TextView m_d3;
		private EditText m_key3;
		private LinearLayout m_supportLic;
		private TextView m_supportMsg;

		private TextView m_serialnumber_s;
		private EditText m_number1_s;
		private TextView m_d1_s;
		private EditText m_number2_s;

		private TextView m_serialkey_s;
		private EditText m_key1_s;
		private TextView m_d2_s;
		private EditText m_key2_s;
		private TextView m_d3_s;
		private EditText m_key3_s;
		private Button m_activate;
		private CheckBox m_hasSupport;
		
		/**
		 * Holds the license error alert built in onStart, so that a later onStart can dismiss it
		 * before building a new one.
		 */
		private AlertDialog.Builder mbuilder;
		private AlertDialog mdialog;
		
		private licenseUtil.LicenseErrType m_licErrType;
		boolean m_isAndroidLicense;
		
		private boolean enableActivate = true;	// used with alert dialog to prevent license check
		
		//download license
		public String mDownloadLicErrMsg;
		/**
		 * Only activity results carrying this request code are handled in onActivityResult.
		 */
		private final int DOWNLOAD_LICENSE_REQUEST = 2341; 
		
		/**
		 * Used only in onStart, and only when no error type arrived with the launching intent.
		 */
		private licenseUtil mLicUtil = new licenseUtil();
		
		/**
		 * The task started by the last Activate press. It stays null until the first press, and
		 * onPause cancels it.
		 */
		private DownloadFile downloadFile = null;
		
		/** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    // requestWindowFeature has to be called before setContentView, which comes a few lines
		    // below.
		    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		    	
		    Bundle bundle = this.getIntent().getExtras();
			// The extra may be absent, which leaves the error type null; onStart then computes it
			// with a live license check.
			m_licErrType = (licenseUtil.LicenseErrType)bundle.get("LicenseErrType");
			
			setContentView(R.layout.authenticate);
				
		    m_proMsg = (TextView)findViewById(R.id.paymsg);
		    
		    m_serialnumber = (TextView)findViewById(R.id.serial_number);
			  
		    // The first serial part is capped at 5 characters and uppercased as it is typed. The
		    // Next key moves focus to the second part.
		    InputFilter[] fArray1 = new InputFilter[2];
		    fArray1[0] = new InputFilter.LengthFilter(5);
		    fArray1[1] = new InputFilter.AllCaps();
		    
			m_number1 = (EditText)findViewById( R.id.serialnumber1 );
			m_number1.setFilters(fArray1);
			m_number1.setNextFocusDownId( R.id.serialnumber2 );
			m_number1.addTextChangedListener( txtWatcher );
			m_d1 = (TextView)findViewById(R.id.d1);
			
			// The second serial part is capped at 8 characters and has no case filter.
			InputFilter[] fArray2 = new InputFilter[1];
		    fArray2[0] = new InputFilter.LengthFilter(8);
		    
			m_number2 = (EditText)findViewById( R.id.serialnumber2 );
			m_number2.setFilters(fArray2);
			m_number2.setNextFocusDownId( R.id.serialkey1 );
			m_number2.addTextChangedListener(txtWatcher);
			
				m_serialkey = (TextView)findViewById(R.id.serial_key);
			   
			   	// A single 4-character length filter array is shared by all three key fields.
			   	InputFilter[] fArray3 = new InputFilter[1];
			    fArray3[0] = new InputFilter.LengthFilter(4);
			    
				m_key1 = (EditText)findViewById( R.id.serialkey1 );
				m_key1.setFilters(fArray3);
				m_key1.setNextFocusDownId( R.id.serialkey2 );
				// The key listener accepts only the lowercase letters a to z and the digits 0 to
				// 9, and ignores every other key. Each of the six key fields, product and support,
				// uses the same character set.
				m_key1.setKeyListener(new NumberKeyListener(){

				@Override
				public int getInputType() {
						return 4080;
					}
	
					@Override
					protected char[] getAcceptedChars() {
						return new char[]{'i','o','p','a','s','d','f','g','h','j','k','l','z','x','q','w','e','r','t','y','u','c','v','b','n','m','1','2','3','4','5','6','7','8','9','0'};
					}
				});
				m_key1.addTextChangedListener(txtWatcher);
				m_d2 = (TextView)findViewById(R.id.d2);
				
				m_key2 = (EditText)findViewById( R.id.serialkey2 );
				m_key2.setFilters(fArray3);
				m_key2.setNextFocusDownId( R.id.serialkey3 );
				m_key2.setKeyListener(new NumberKeyListener(){
	
					@Override
					public int getInputType() {
							return 4080;
						}
	
					@Override
					protected char[] getAcceptedChars() {
							return new char[]{'i','o','p','a','s','d','f','g','h','j','k','l','z','x','q','w','e','r','t','y','u','c','v','b','n','m','1','2','3','4','5','6','7','8','9','0'};
					}
				});
					m_key2.addTextChangedListener(txtWatcher);
					m_d3 = (TextView)findViewById(R.id.d3);
					
					m_key3 = (EditText)findViewById( R.id.serialkey3 );
					m_key3.setFilters(fArray3);
					m_key3.setKeyListener(new NumberKeyListener(){
	
					@Override
					public int getInputType() {
						return 4080;
					}
	
						@Override
						protected char[] getAcceptedChars() {
							return new char[]{'i','o','p','a','s','d','f','g','h','j','k','l','z','x','q','w','e','r','t','y','u','c','v','b','n','m','1','2','3','4','5','6','7','8','9','0'};
						}
					});
					m_key3.addTextChangedListener(txtWatcher);
					
					// Ticking the box shows the support panel and enables its fields; unticking
					// hides the panel and disables them.
					m_hasSupport = (CheckBox)findViewById(R.id.has_support_license);
					m_hasSupport.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
								CheckBox checkBox = (CheckBox) v;
									
									if (checkBox.isChecked()){
										showSupport(true);
									}	
									else{
										showSupport(false);
									}
								}	
						});
					
					m_supportLic = (LinearLayout)findViewById(R.id.supportlic);
					m_supportMsg = (TextView)findViewById(R.id.supportmsg);
					
					m_serialnumber_s = (TextView)findViewById(R.id.serial_number_support);
					   
					// The support fields mirror the product fields, with the same lengths,
					// filters, focus order, key listeners and shared text watcher.
					InputFilter[] fArray_s1 = new InputFilter[2];
				    fArray_s1[0] = new InputFilter.LengthFilter(5);
				    fArray_s1[1] = new InputFilter.AllCaps();
				    
					m_number1_s = (EditText)findViewById( R.id.serialnumber1_support );
					m_number1_s.setFilters(fArray_s1);
					m_number1_s.setNextFocusDownId( R.id.serialnumber2_support );
					m_number1_s.addTextChangedListener( txtWatcher );
					
					m_d1_s = (TextView)findViewById(R.id.d1_support);
					
					InputFilter[] fArray_s2 = new InputFilter[1];
				    fArray_s2[0] = new InputFilter.LengthFilter(8);
				    
					m_number2_s = (EditText)findViewById( R.id.serialnumber2_support );
					m_number2_s.setFilters(fArray_s2);
					m_number2_s.setNextFocusDownId( R.id.serialkey1_support );
					m_number2_s.addTextChangedListener(txtWatcher);

						m_serialkey_s = (TextView)findViewById(R.id.serial_key_support);
					   
					   	InputFilter[] fArray_s3 = new InputFilter[1];
					    fArray_s3[0] = new InputFilter.LengthFilter(4);
					    
						m_key1_s = (EditText)findViewById( R.id.serialkey1_support );
						m_key1_s.setFilters(fArray_s3);
						m_key1_s.setNextFocusDownId( R.id.serialkey2_support );
						m_key1_s.setKeyListener(new NumberKeyListener(){

						@Override
						public int getInputType() {
								return 4080;
							}
			
							@Override
							protected char[] getAcceptedChars() {
								return new char[]{'i','o','p','a','s','d','f','g','h','j','k','l','z','x','q','w','e','r','t','y','u','c','v','b','n','m','1','2','3','4','5','6','7','8','9','0'};
							}
						});
						m_key1_s.addTextChangedListener(txtWatcher);
						
						m_d2_s = (TextView)findViewById(R.id.d2_support);
						
						m_key2_s = (EditText)findViewById( R.id.serialkey2_support );
						m_key2_s.setFilters(fArray_s3);
						m_key2_s.setNextFocusDownId( R.id.serialkey3_support );
						m_key2_s.setKeyListener(new NumberKeyListener(){
			
							@Override
							public int getInputType() {
									return 4080;
								}
			
							@Override
							protected char[] getAcceptedChars() {
									return new char[]{'i','o','p','a','s','d','f','g','h','j','k','l','z','x','q','w','e','r','t','y','u','c','v','b','n','m','1','2','3','4','5','6','7','8','9','0'};
							}
						});
							m_key2_s.addTextChangedListener(txtWatcher);
							
							m_d3_s = (TextView)findViewById(R.id.d3_support);
							
							m_key3_s = (EditText)findViewById( R.id.serialkey3_support );
							m_key3_s.setFilters(fArray_s3);
							m_key3_s.setKeyListener(new NumberKeyListener(){
			
							@Override
							public int getInputType() {
								return 4080;
							}
			
								@Override
								protected char[] getAcceptedChars() {
									return new char[]{'i','o','p','a','s','d','f','g','h','j','k','l','z','x','q','w','e','r','t','y','u','c','v','b','n','m','1','2','3','4','5','6','7','8','9','0'};
								}
							});
							m_key3_s.addTextChangedListener(txtWatcher);
							
							m_activate = (Button)findViewById(R.id.activate);
							
							// Fixes the product prefix and enables the product fields before the
							// user can type.
							showPRO(true);
			
							// deal with button clicks.
							m_activate.setOnClickListener(new OnClickListener(){
			
							public void onClick(View arg0) {
			
									// The MAC address is checked first. If it is null, an alert is
									// shown and no request is made. The same helper supplies the
									// address that is sent to the server.
									String macAddr = Utility.getMacAddr();
									if(macAddr == null)
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(Authenticate.this);
										builder.setTitle(getString(R.string.license_fail));
										builder.setMessage(getString(R.string.license_read_mac_err));
										builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int whichbutton) 
								           {
								           }
								       });
										
							 			AlertDialog dialog = builder.create();
										dialog.show();	
									}
									else
									{
										// A new task is built on every press, because an AsyncTask
										// instance can be executed only once.
										downloadFile = new DownloadFile(Authenticate.this);
										downloadFile.setOnLicenseDownloadedListener(Authenticate.this);
										downloadFile.execute();
									}
								}
							});
					
		}
		
		/**
		 * Leaving out the super call means the framework's default saving of view state, such as
		 * typed text, does not run.
		 */
		@Override
		protected void onSaveInstanceState(Bundle outState) {
		}
		 
		/**
		 * Without the super call, the framework does not restore view state here.
		 */
		@Override
		protected void onRestoreInstanceState(Bundle savedState) {

		}
	
		@Override
		protected void onStart() {
		    super.onStart();	
		    
		    // This flag is written by DownloadFile.onPostExecute. It reads false until some
		    // download attempt has completed.
		    boolean isLicenseDownloaded = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isLicDownloaded", false);
		    
		    String errorMsg = "";
		    
		    // The error type is computed only when the intent supplied none. Once set, it is
		    // reused by every later onStart.
		    if (m_licErrType == null){
		    	mLicUtil.checkLicense(this);
			    m_licErrType = mLicUtil.getLicenseErrType();
		    }
		   
		    switch (m_licErrType) {
		    
			    // A missing license is reported only after a download has been attempted, so the
			    // first visit shows no alert.
			    case LIC_ERR_NO_LICENSE:{
			    	if (isLicenseDownloaded){
			    		errorMsg += getString(R.string.license_fail_not_found);
			    	}
			    	break;
			    }
			    // Both signature error types share one message.
			    case LIC_ERR_NO_SIGNATURE:{
			    	errorMsg += getString(R.string.license_err_sigature);
			    	break;
			    }
			    case LIC_ERR_MAC_MISMATCH:{
			    	errorMsg += getString(R.string.license_fail_mac_mistmatch);
			    	break;
			    }
			    case LIC_ERR_SIGNATURE_MISTMATCH:{
			    	errorMsg += getString(R.string.license_err_sigature);
			    	break;
			    }
			    case LIC_ERR_EXPIRED:{
			    	errorMsg += getString(R.string.license_fail_expired);
			    	break;
			    }
			    // The message is built as first text, a space, the local serial number from the
			    // application-wide licenseUtil, a space, then the second text.
			    case LIC_ERR_MIS_VERSION_CONTROL:{
			    	errorMsg += getString(R.string.license_mis_control_version1);
			    	errorMsg += " ";
			    	errorMsg += DevoAndroidApplication.licUtil.getLocalSerialNumber();
			    	errorMsg += " ";
			    	errorMsg += getString(R.string.license_mis_control_version2);
			    	break;
			    }
			    case LIC_ERR_INVALID_PRODUCT_CODE:{
			    	errorMsg += getString(R.string.license_err_product_code);
			    	break;
			    }
			    case LIC_ERR_SERIAL_MISMATCH:{
			    	errorMsg += getString(R.string.license_err_serial);
			    	break;
			    }
				// Any other type leaves the message empty, so no alert is shown.
				default:
					break;
		    }
		   
		   
		    // Clears the alert left by an earlier onStart, so that coming back to the activity
		    // does not stack a second copy.
		    if(mbuilder != null || mdialog != null )
		    {
		    	mdialog.dismiss();
		    	mdialog = null;
		    	mbuilder = null;
		    }
		    
				    if(!errorMsg.isEmpty())
				    {
						mbuilder = new AlertDialog.Builder(this);
		
						String sTitle = getString(R.string.license_fail);
						mbuilder.setTitle(sTitle);
						mbuilder.setMessage(errorMsg);
						
						mbuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
						{
						   public void onClick(DialogInterface dialog, int whichbutton)
						   {
						   }
						});
						
					    mdialog = mbuilder.create();
					    mdialog.show();		 
					}
    		
		}
		 
		@Override
		public void onStop() {
			super.onStop();
		}
	
		@Override
		public void onPause() {
			
			// If the task is still running, cancelling it means neither onPostExecute nor
			// onLicenseReady runs, so the download flag is not set.
			if (downloadFile != null)
				downloadFile.cancel(true);
			
			super.onPause();
	
			
		}
		/**
		 * Back does nothing, so the screen is left only through a successful activation.
		 */
		@Override
		public void onBackPressed() {
		
			//disable back button	
		}
		
		/**
		 * This helper only ever shows the support panel; the checkbox listener in onCreate both
		 * shows and hides it.
		 */
		private void hasSupportLicense(View v) {
			CheckBox checkBox = (CheckBox) v;
			
			if (checkBox.isChecked()){
				showSupport(true);
			}	
		}
	
  	@Override
   	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The result's extra string "download_license_msg" is empty on success and holds error
    	// text otherwise.
    	if (requestCode == DOWNLOAD_LICENSE_REQUEST) {
        	if (data != null) {
        		
        		String downloadLicMsg = (String) data.getExtras().get("download_license_msg");

        		if (downloadLicMsg.length() == 0){
        			
        			//license activation seems successful
        			Intent i = new Intent();
        			// Opens the home screen but, unlike onLicenseReady, leaves this activity on
        			// the back stack.
        			i.setClass(getApplicationContext(), HomeDevoActivity.class);
        			startActivity(i);
        		} 
        		else
        		{
        			// Re-allowing Activate only takes effect when the text watcher next runs after
        			// an edit.
        			enableActivate = true;
        			AlertDialog.Builder builder = new AlertDialog.Builder(this);
        			builder.setTitle(getString(R.string.download_license_status));
        			builder.setMessage(downloadLicMsg);
        			builder.setPositiveButton(getString(R.string.ok), 
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int whichbutton) {
        					}
        				});
        			
        			AlertDialog dialog = builder.create();
        			dialog.show();
        		}
        	}
    	}
	}  
	 
	// show PRO serialnumber and activation key
	public void showPRO(boolean bProMode){
		
		m_serialnumber.setEnabled(bProMode);
	   
		// The product prefix is fixed and disabled whatever bProMode is. This setText also fires
		// the text watcher, whose product code check passes for this value.
		m_number1.setText("A3001");
		m_number1.setEnabled(false);
			
		m_d1.setEnabled(bProMode);
		m_number2.setEnabled(bProMode);
		m_serialkey.setEnabled(bProMode);
		m_key1.setEnabled(bProMode);
		m_d2.setEnabled(bProMode);
		m_key2.setEnabled(bProMode);
		m_d3.setEnabled(bProMode);
		m_key3.setEnabled(bProMode);
		m_proMsg.setEnabled(bProMode);
		
	}
	
	// show/hide SUPPORT 
	public void showSupport(boolean bSupportMode) {
		// INVISIBLE hides the panel but keeps its space in the layout.
		if (bSupportMode){
			m_supportLic.setVisibility(View.VISIBLE);
		}
		else{
			m_supportLic.setVisibility(View.INVISIBLE);
		}
		
		m_serialnumber_s.setEnabled(bSupportMode);
		// The fixed "S3001" prefix passes the support code check in the text watcher.
		m_number1_s.setText("S3001");
		m_number1_s.setEnabled(false);
			
		m_d1_s.setEnabled(bSupportMode);
		m_number2_s.setEnabled(bSupportMode);
		m_serialkey_s.setEnabled(bSupportMode);
		m_key1_s.setEnabled(bSupportMode);
		m_d2_s.setEnabled(bSupportMode);
		m_key2_s.setEnabled(bSupportMode);
		m_d3_s.setEnabled(bSupportMode);
		m_key3_s.setEnabled(bSupportMode);
		m_supportMsg.setEnabled(bSupportMode);
		
	}
	
	
	// get Serial number from UI
	public String getSerialNumber()
	{
		// There is no length check here, unlike the support getter. For example, "A3001" and
		// "12345678" give "A3001-12345678".
		String serialnumber = m_number1.getText() + "-" + m_number2.getText();
		return serialnumber;
	}
	
	// get Serial Key from UI
	public String getSerialKey()
	{
		// Joins the three key parts with dashes even when some are short. For example, "abcd",
		// "ef12" and "3456" give "abcd-ef12-3456".
		String serialkeys = m_key1.getText() + "-" + m_key2.getText() + "-" + m_key3.getText();
		return serialkeys;
	}
	
	// get Support Serial number from UI
	public String getSupportSerialNumber()
	{
		String serialnumber = "";
		
		// Returns "" unless both parts are full length. For example, "S3001" and "12345678" give
		// "S3001-12345678", but a 7-character second part gives "".
		if((m_number1_s.getText().length() == 5)&&(m_number2_s.getText().length() == 8))
			    serialnumber = m_number1_s.getText() + "-" + m_number2_s.getText();
		
		return serialnumber;
	}
	
	// get Support Serial Key from UI
	public String getSupportSerialKey()
	{
		String serialkeys = "";
		
		// Returns "" unless all three parts have 4 characters each; the registration step relies
		// on that empty value to skip itself.
		if((m_key1_s.getText().length() == 4)&&(m_key2_s.getText().length() == 4)&&(m_key3_s.getText().length() == 4))
		    serialkeys = m_key1_s.getText() + "-" + m_key2_s.getText() + "-" + m_key3_s.getText();
		
		return serialkeys;
	}
	
	/**
	 * A single watcher instance is shared by all ten entry fields. It ignores which field changed
	 * and re-checks everything from the current field contents.
	 */
	private TextWatcher txtWatcher = new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

				
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}


			@Override
			public void afterTextChanged(Editable s) {
				
				
				{
					// Only the product fields and enableActivate decide the button state. For
					// example, lengths 5, 8, 4, 4 and 3 keep it disabled, and the fourth key
					// character enables it unless enableActivate has been cleared.
					m_activate.setEnabled(((m_number1.getText().length() == 5 && m_number2.getText().length() == 8 && m_key1.getText().length() == 4 && m_key2.getText().length() == 4 &&
						 m_key3.getText().length() == 4 ) && (enableActivate)));
					
				    if((m_number1.getText().length() == 5))
				    {		
							String productCode = m_number1.getText().toString();
							
								// A wrong product prefix shows an alert and returns before the
								// support code check runs.
								if(!productCode.contains("A3001") && !productCode.contains("a3001"))  // 3001 is PRO code
							{
									AlertDialog.Builder builder = new AlertDialog.Builder(Authenticate.this);
									
									builder.setTitle(getString(R.string.invalid_product_code));
									
									builder.setMessage(getString(R.string.invalid_product_code_action));
									
						            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						                public void onClick(DialogInterface dialog, int whichbutton) 
						                {
						                	// Once cleared, the flag keeps Activate disabled from
						                	// the next edit onward, until a failed download sets
						                	// it back to true.
						                	enableActivate = false;
						                }
						            });
		
						            AlertDialog dialog = builder.create();
									dialog.show();
									return;				
							}
					}
				    
				    {
				    	// This check runs on every edit in any field, so the alert shows again
				    	// after each edit while the support prefix is wrong.
				    	if((m_number1_s.getText().length() == 5))
				    	{       		
				    		String supportCode = m_number1_s.getText().toString();
						 		
				    		// The empty branch means the support code is accepted and nothing
				    		// happens.
				    		if(supportCode.contains("S3001")||supportCode.contains("s3001")) // 3001 is PRO Support
				    		{
				    			
				    		}
							else
					        {
								
								AlertDialog.Builder builder = new AlertDialog.Builder(Authenticate.this);
							 	builder.setTitle(getString(R.string.invalid_support_code));
								builder.setMessage(getString(R.string.invalid_support_code_action));
								
					            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichbutton) 
					                {
					                	enableActivate = false;
					                }
					            });

					            AlertDialog dialog = builder.create();
								dialog.show();	
							}
				    	} 
				    }
				}
			}
		};

	
	@Override
	public void onLicenseReady(String downloadErrMsg) {
		mDownloadLicErrMsg = downloadErrMsg;
		
		// An empty message is treated as a successful activation.
		if (mDownloadLicErrMsg.length() == 0){
			
			//license activation seems successful
			Intent i = new Intent();
			i.setClass(getApplicationContext(), HomeDevoActivity.class);
			startActivity(i);
			// Finishing removes this screen, so pressing back on the home screen does not come
			// back here.
			finish();
		}
		else
		{
			// Lets the Activate button become active again on the next text edit, even after an
			// invalid code alert cleared the flag.
			enableActivate = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.download_license_status));
			builder.setMessage(mDownloadLicErrMsg);
			builder.setPositiveButton(getString(R.string.ok), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichbutton) {
					}
				});
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
	}
	
	/**
	 * A background task that performs the license requests. It shares downloadErrMsg between its
	 * two network steps and reports through the listener in onPostExecute.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String>{
		/**
		 * The progress dialog is tied to the activity and shows only a message; progress values
		 * are never displayed.
		 */
		private final ProgressDialog mProgressDialog = new ProgressDialog(Authenticate.this);
		private OnLicenseDownloadedListener listener;
		private Activity activity;
		/**
		 * Set by each network step; "" means success. It becomes the task's result.
		 */
		private String downloadErrMsg;
		
		public DownloadFile (Activity activity){
			this.activity = activity;
		}
		
		public void setOnLicenseDownloadedListener (OnLicenseDownloadedListener listenerActivity){
			listener = listenerActivity;
		}
		
		/**
		 * Runs off the UI thread. The sUrl parameters are not used; both endpoints are fixed in
		 * the code.
		 */
		@Override
		protected String doInBackground(String... sUrl) {
			try{
				DefaultHttpClient client = new DefaultHttpClient();
				
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials("license", "YOUR_PASSWORD");

				// The credentials apply to any host and port, so both license endpoints receive
				// them when they ask for authentication.
				client.getCredentialsProvider().setCredentials(
	    		new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
	   				creds);
		
  				// The product license is always fetched first. Its message, empty on success,
  				// decides whether the support step runs at all.
  				downloadProductLicense(client);
  				if (downloadErrMsg.isEmpty()){
  					
  					String sSerialNumber;
  					String sSerialKey;
				
  					sSerialNumber = getSupportSerialNumber();
  					sSerialKey = getSupportSerialKey();
  					// A partly filled support section returns the product result without
  					// attempting registration.
  					if((sSerialNumber.isEmpty())||(sSerialKey.isEmpty())){
  						return downloadErrMsg;
  					}
  					else{
				
  						try{
	 
  							// The registration form sends four fields: the product serial and key,
  							// then the support serial and key.
  							HttpPost httpPost = new HttpPost("https://license-server.example/licenses/registerSupport.php");
						
  							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
						
  							nameValuePairs.add(new BasicNameValuePair("serialNumber", getSerialNumber()));
  							nameValuePairs.add(new BasicNameValuePair("serialKey",getSerialKey()));
 						
  							nameValuePairs.add(new BasicNameValuePair("supportSerial",sSerialNumber));
  							nameValuePairs.add(new BasicNameValuePair("supportKey",sSerialKey));
						
  							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        
  							HttpResponse response = client.execute(httpPost);
        
  							int statusCode = response.getStatusLine().getStatusCode();

  							// The message is reset before the status is checked, so that a 200
  							// leaves it empty.
  							downloadErrMsg = "";
  							if (statusCode != 200)
  							{
  								if (statusCode == 421) {
  									downloadErrMsg = getString(R.string.invalid_serial);
  								}
  								else if (statusCode == 422) {
  									downloadErrMsg = getString(R.string.support_not_avail);
  								}
  								else if (statusCode == 423) {
  									downloadErrMsg = getString(R.string.invalid_support_sku);
  								}
  								else if (statusCode == 424) {
  									downloadErrMsg = getString(R.string.support_registered);
  								}
  								else if(statusCode == 425 ) {
  									downloadErrMsg = getString(R.string.incomplet_data);
  								}	
					   
  								// Codes 421 to 425 map to specific messages. The throw jumps to
  								// the generic catch below, which keeps whatever message was set.
  								throw new Exception();
  							}
  							else{
  								// After a successful registration, the product license is
  								// requested again. That call overwrites the file from the first
  								// call and sets downloadErrMsg afresh.
  								downloadProductLicense(client);
  							}
					
  						}catch(IllegalArgumentException e){
  							downloadErrMsg = getString(R.string.invalid_URL);
  						} catch (UnsupportedEncodingException e) {
  							downloadErrMsg = getString(R.string.unsupported_encoding);
  						} catch (ClientProtocolException e) {
  							downloadErrMsg = getString(R.string.HTTP_protocol_error);
  						} catch (IOException e) {
  							downloadErrMsg = getString(R.string.target_server_failed_to_respond_with_a_valid_HTTP_response);
  						} catch (Exception e) {
						
  						}
					}
				}
			} catch (Exception e){
 			   // Anything that escapes the inner handlers replaces the message with the generic
 			   // download failure text.
 			   downloadErrMsg = getString(R.string.license_fail_downloading);
			}
			
			return downloadErrMsg;
		}
		
		@Override
		protected void onPreExecute() {
			
	        mProgressDialog.setMessage(getString(R.string.downloading_license));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        
	        // Runs on the UI thread before any request. It deletes the file that licenseUtil
	        // reports as the license.
	        licenseUtil licUtil = new licenseUtil();
	        Utility.deleteFile(licUtil.getLicenseFile());
        }
        
        @Override
		protected void onProgressUpdate(Integer... progress) {

        }
        
        @Override
		protected void onPostExecute (String downloadErr) {
            // onPostExecute runs on the UI thread after doInBackground returns, unless the task
            // was cancelled.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            
            // The flag is set after every completed run, success or failure. onStart uses it to
            // decide whether a missing license is reported.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Authenticate.this);
			
			SharedPreferences.Editor editor = preferences.edit();
			
			editor.putBoolean("isLicDownloaded", true);
			
			editor.apply();
            
            // Passes the result to the listener that was registered before execute, which is the
            // activity.
            listener.onLicenseReady(downloadErr);
		}
        
        /**
         * Posts the serial, key, MAC address and build number, then writes the response body to a
         * .lic file. It leaves its outcome in downloadErrMsg instead of returning it.
         */
        private void downloadProductLicense(DefaultHttpClient client){
            try{
  				HttpPost httpPost = new HttpPost("https://license-server.example/licenses/generate_license.php");
 		
  				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
    		
  				String sSerialNumber = getSerialNumber();
  				
  				nameValuePairs.add(new BasicNameValuePair("serialNumber", sSerialNumber));
  				String sSerialKey = getSerialKey();
  				nameValuePairs.add(new BasicNameValuePair("serialKey", sSerialKey));

  				// The Wi-Fi service and its connection info are only checked for null here. A
  				// missing one sets a message and throws to the final catch, which keeps that
  				// message.
  				WifiManager wifiMan = (WifiManager) Authenticate.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
  				if (wifiMan == null){
   					downloadErrMsg = getString(R.string.cant_connect_to_wifi_service);
   					throw new Exception();
  				}
  				
  				WifiInfo wifiInf = wifiMan.getConnectionInfo();
 				if (wifiInf == null){
   					downloadErrMsg = getString(R.string.cant_connect_to_wifi_service);
   					throw new Exception();
  				}

  				String sMac = Utility.getMacAddr();

  				nameValuePairs.add(new BasicNameValuePair("macAddress", sMac));
 		
  				// The version code is sent as a decimal string; for example, 57 becomes "57".
  				String sBuildNumber = Integer.valueOf(Utility.getVersionCode(getApplicationContext())).toString();
				nameValuePairs.add(new BasicNameValuePair("buildNumber", sBuildNumber));
				
  				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
  			
  				HttpResponse response = client.execute(httpPost);
        
  				int statusCode = response.getStatusLine().getStatusCode();
        
  				downloadErrMsg = "";
  				if (statusCode != 200){
  					if(statusCode == 400){
  						// For example, this reads "400, " followed by the bad-MAC text, ", MAC= "
  						// and the address that was sent.
  						downloadErrMsg = statusCode + ", " + getString(R.string.bad_mac) + ", MAC= " + sMac;
  					}
  					else if(statusCode == 402){
  						downloadErrMsg = getString(R.string.support_expired);
  					}
  					else if (statusCode == 404){
  						downloadErrMsg = getString(R.string.serial_number_not_found);
  					}
  					else if (statusCode == 406){
  						downloadErrMsg = getString(R.string.invalid_serial);
  					}
  					else{
   						// Codes 400, 402, 404, 406 and 410 map to specific messages. The throw
   						// below carries any of them to the final catch.
   						if (statusCode == 410){
   							downloadErrMsg = getString(R.string.invalid_product_code);
   						}
    
  					}

  					throw new Exception();
  				}
  				else{
  					// copy response content to file
  					if(response != null){
  						HttpEntity mHttpEntity = response.getEntity();
  						if(mHttpEntity != null){
  							// HttpEntity reports a negative length when the size is unknown. Only
  							// a positive declared length leads to a file being written.
  							final long contentLength = mHttpEntity.getContentLength();
	      
  							if(contentLength > 0){
  								try {
   									InputStream input = mHttpEntity.getContent();
   									
   									File cache = new File(Utility.getDevoDirectoryExt());
   									// The file is named after the serial number, for example
   									// "A3001-12345678.lic", inside the directory from
   									// Utility.getDevoDirectoryExt.
   									String sLicFile = cache + File.separator + sSerialNumber + ".lic";
   									
   									OutputStream output = new FileOutputStream(sLicFile);
   									byte data[] = new byte[1024];
   									long lTotal = 0;
   									int count;
   									while ((count = input.read(data)) != -1)
   									{
     									// The progress value is a percentage of the declared
     									// length; for example, 512 of 2048 bytes gives 25.
     									// onProgressUpdate is empty, so the value is not shown.
     									lTotal += count;
     									// publishing the progress....
     									publishProgress((int)(lTotal * 100 / contentLength));
     									output.write(data, 0, count);
   									}
   									
   									// Runs once the whole body has been copied. A read or write
   									// error goes instead to the handlers below, which set the
   									// generic download failure text.
   									output.flush();
   									output.close();
   									input.close();
  								}
  								catch(IllegalStateException e)
  								{
  									downloadErrMsg = getString(R.string.license_fail_downloading);
  									e.printStackTrace();
  								} catch (IOException e) 
  								{
  									downloadErrMsg = getString(R.string.license_fail_downloading);
  									e.printStackTrace();
  								} 
  							}
  						}
  					}
  				} 
        	} 
        	catch(IllegalArgumentException e)
	        {
	        	downloadErrMsg = getString(R.string.invalid_URL);
	        } 
        	catch (UnsupportedEncodingException e) 
	        {
	        	downloadErrMsg = getString(R.string.unsupported_encoding);
	        	} 
        	catch (ClientProtocolException e)
	        {
	        	downloadErrMsg = getString(R.string.HTTP_protocol_error);
	        } 
        	catch (IOException e) 
	        {
	        	downloadErrMsg = getString(R.string.target_server_failed_to_respond_with_a_valid_HTTP_response);
	        } 
        catch (Exception e) {
 			   // The exceptions thrown on purpose above end here with their message already set,
 			   // so only the stack trace is printed.
 			   e.printStackTrace();
			}
      }
	}
}
