/*
 * Shows one routine's detail screen: header texts and images, ten tappable rows that each open
 * their own exercise screen, and ten round check boxes whose ticked state survives restarts.
 * Subscription flags read from the "MyPrfDB" preferences decide whether the bottom ad banner is
 * requested or hidden, and which options menu is inflated. Check box states live in a separate
 * "spWords" preferences file under keys "R1M5Rutina1" to "R1M5Rutina10". Each box is seeded from
 * its key in onCreate and writes back on every change. The banner's resume, pause and destroy
 * calls follow the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R.R10M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R.R1M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R.R2M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R.R3M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R.R4M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R.R5M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R.R6M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R.R7M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R.R8M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M5.R.R9M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Acts as the single click listener for all ten row layouts, so onClick tells the rows apart by
 * view id rather than each row carrying its own listener.
 */
public class R1ActM5 extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Assigned in onCreate; the lifecycle overrides forward resume, pause and destroy to it
	 * whether or not an ad was requested.
	 */
	private AdView mBottomBanner;
	private Toolbar mToolBar;
	TextView t_musculo,t_nEjercicios,t_Titulo;
/**
 * Row containers, one per exercise; the number in each name matches both the R.id it is bound to
 * and the screen opened for it in onClick.
 */
LinearLayout Button1;
LinearLayout Button2;
LinearLayout Button3;
LinearLayout Button4;
LinearLayout Button5;
LinearLayout Button6;
LinearLayout Button7;
LinearLayout Button8;
LinearLayout Button9;
LinearLayout Button10;
	/**
	 * Name of the preferences file holding subscription flags, kept apart from the "spWords" file
	 * that stores check box progress.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * One box per row; the first has no number in its name, the rest run from 2 to 10.
	 */
	CircleCheckBox checkBox,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7,checkBox8,checkBox9,checkBox10;
	
	/**
	 * Passed to AdRequest.Builder.addTestDevice when the banner is requested.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private SharedPreferences getPreferenceObject() {

		// Mode 0 is MODE_PRIVATE, and opening through the application context by name means every
		// opener of "MyPrfDB" sees the same values.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

	}

	/**
	 * Returns a fresh editor on each call; nothing reaches the file until the caller commits or
	 * applies it.
	 */
	private SharedPreferences.Editor getPreferenceEditObject() {

		SharedPreferences pref = getApplicationContext()

		.getSharedPreferences(PREF_FILE, 0);

		return pref.edit();

	}

	public boolean getSubscribeItemValueFromPref(String key) {

		// A key that was never written reads as false, which every caller here treats as not
		// subscribed.
		return getPreferenceObject().getBoolean(key, false);

	}

	public void saveSubscribeItemValueToPref(String key, boolean flag) {

		// commit writes synchronously and blocks the calling thread until the file is saved,
		// unlike the apply calls used for the check boxes.
		getPreferenceEditObject().putBoolean(key, flag).commit();

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, otherwise each lookup returns
		// null.
		setContentView(R.layout.activity_rutinas_1_detalle);
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		// Only the monthly flag chooses the branch: when it is true the banner is set GONE and no
		// ad is requested, and the nested biyearly and yearly checks only repeat the same setting.
		// For example, monthly false with yearly true still goes to setUpBottomBanner.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();

		}
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolBar);
		// Shows the up arrow, whose taps arrive in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The toolbar title, the muscle label and the header title all use the same string
		// resource.
		getSupportActionBar().setTitle(R.string.musculo_6);
		
		t_musculo = (TextView) findViewById(R.id.t_musculo);
		t_musculo.setText(R.string.musculo_6);
		t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
		// Fixed count matching the ten rows and ten check boxes wired below.
		t_nEjercicios.setText("10");
		t_Titulo = (TextView) findViewById(R.id.t_Titulo);
		t_Titulo.setText(R.string.musculo_6);
		
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.est1_rutina_1);
		 // Reuses the local variable for the second image view.
		 image = (ImageView) findViewById(R.id.imageMusculo);
		image.setImageResource(R.drawable.musculo6);
		// Every row registers this activity as its listener, and onClick maps each id to its
		// screen.
		Button1 = (LinearLayout) findViewById(R.id.Button1);
		Button1.setOnClickListener(this);
		Button2 = (LinearLayout) findViewById(R.id.Button2);
		Button2.setOnClickListener(this);
		Button3 = (LinearLayout) findViewById(R.id.Button3);
		Button3.setOnClickListener(this);
		Button4 = (LinearLayout) findViewById(R.id.Button4);
		Button4.setOnClickListener(this);
		Button5 = (LinearLayout) findViewById(R.id.Button5);
		Button5.setOnClickListener(this);
		Button6 = (LinearLayout) findViewById(R.id.Button6);
		Button6.setOnClickListener(this);
		Button7 = (LinearLayout) findViewById(R.id.Button7);
		Button7.setOnClickListener(this);
		Button8 = (LinearLayout) findViewById(R.id.Button8);
		Button8.setOnClickListener(this);
		Button9 = (LinearLayout) findViewById(R.id.Button9);
		Button9.setOnClickListener(this);
		Button10 = (LinearLayout) findViewById(R.id.Button10);
		Button10.setOnClickListener(this);

		checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
		// Progress file opened in MODE_PRIVATE; each later block opens the same file by name again
		// and takes its own editor.
		SharedPreferences userDetails = getSharedPreferences("spWords", MODE_PRIVATE);
		final SharedPreferences.Editor edit1 = userDetails.edit();

		// Only a stored true ticks the box; a missing key and a stored false both leave it
		// unticked.
		if (userDetails.contains("R1M5Rutina1") && userDetails.getBoolean("R1M5Rutina1", false))
		{
			checkBox.setChecked(true);
		}
		else
		{
			checkBox.setChecked(false);
		}


		// Register the listener for the check box
		checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Reads the box's own state instead of the isChecked argument, then apply queues
				// the write in the background so the UI thread is not blocked.
				if(checkBox.isChecked()){
					edit1.putBoolean("R1M5Rutina1", true);
					edit1.apply();
				}
				else{
					edit1.putBoolean("R1M5Rutina1", false);
					edit1.apply();
				}
			}
		});



		//// 2 ////

		checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
		// Same steps as the first box, keyed "R1M5Rutina2"; the key suffix, the view id and the
		// row number have to stay in step when rows are added or renumbered.
		SharedPreferences userDetails2 = getSharedPreferences("spWords", MODE_PRIVATE);
		final SharedPreferences.Editor edit2 = userDetails2.edit();

		if (userDetails2.contains("R1M5Rutina2") && userDetails2.getBoolean("R1M5Rutina2", false))
		{
			checkBox2.setChecked(true);
		}
		else
		{
			checkBox2.setChecked(false);
		}


		// Register the listener for the check box
		checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if(checkBox2.isChecked()){
					edit2.putBoolean("R1M5Rutina2", true);
					edit2.apply();
				}
				else{
					edit2.putBoolean("R1M5Rutina2", false);
					edit2.apply();
				}
			}
		});
		//// 3 ////

		checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
		SharedPreferences userDetails3 = getSharedPreferences("spWords", MODE_PRIVATE);
		final SharedPreferences.Editor edit3 = userDetails3.edit();

		// A box whose key was removed from "spWords" simply starts unticked again, so clearing
		// progress needs no other change here.
		if (userDetails3.contains("R1M5Rutina3") && userDetails3.getBoolean("R1M5Rutina3", false))
		{
			checkBox3.setChecked(true);
		}
		else
		{
			checkBox3.setChecked(false);
		}


		// Register the listener for the check box
		checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if(checkBox3.isChecked()){
					edit3.putBoolean("R1M5Rutina3", true);
					edit3.apply();
				}
				else{
					edit3.putBoolean("R1M5Rutina3", false);
					edit3.apply();
				}
			}
		});
		//// 4 ////

		checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
		SharedPreferences userDetails4 = getSharedPreferences("spWords", MODE_PRIVATE);
		final SharedPreferences.Editor edit4 = userDetails4.edit();

		if (userDetails4.contains("R1M5Rutina4") && userDetails4.getBoolean("R1M5Rutina4", false))
		{
			checkBox4.setChecked(true);
		}
		else
		{
			checkBox4.setChecked(false);
		}


		// Register the listener for the check box
		checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if(checkBox4.isChecked()){
					edit4.putBoolean("R1M5Rutina4", true);
					edit4.apply();
				}
				else{
					edit4.putBoolean("R1M5Rutina4", false);
					edit4.apply();
				}
			}
		});
		//// 5 ////

		checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
		SharedPreferences userDetails5 = getSharedPreferences("spWords", MODE_PRIVATE);
		final SharedPreferences.Editor edit5 = userDetails5.edit();

		if (userDetails5.contains("R1M5Rutina5") && userDetails5.getBoolean("R1M5Rutina5", false))
		{
			checkBox5.setChecked(true);
		}
		else
		{
			checkBox5.setChecked(false);
		}


		// Register the listener for the check box
		checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if(checkBox5.isChecked()){
					edit5.putBoolean("R1M5Rutina5", true);
					edit5.apply();
				}
				else{
					edit5.putBoolean("R1M5Rutina5", false);
					edit5.apply();
				}
			}
		});

		//// 6 ////

		checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
		SharedPreferences userDetails6 = getSharedPreferences("spWords", MODE_PRIVATE);
		final SharedPreferences.Editor edit6 = userDetails6.edit();

		if (userDetails6.contains("R1M5Rutina6") && userDetails6.getBoolean("R1M5Rutina6", false))
		{
			checkBox6.setChecked(true);
		}
		else
		{
			checkBox6.setChecked(false);
		}


		// Register the listener for the check box
		checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if(checkBox6.isChecked()){
					edit6.putBoolean("R1M5Rutina6", true);
					edit6.apply();
				}
				else{
					edit6.putBoolean("R1M5Rutina6", false);
					edit6.apply();
				}
			}
		});

		//// 7 ////

		checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
		SharedPreferences userDetails7 = getSharedPreferences("spWords", MODE_PRIVATE);
		final SharedPreferences.Editor edit7 = userDetails7.edit();

		if (userDetails7.contains("R1M5Rutina7") && userDetails7.getBoolean("R1M5Rutina7", false))
		{
			checkBox7.setChecked(true);
		}
		else
		{
			checkBox7.setChecked(false);
		}


		// Register the listener for the check box
		checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if(checkBox7.isChecked()){
					edit7.putBoolean("R1M5Rutina7", true);
					edit7.apply();
				}
				else{
					edit7.putBoolean("R1M5Rutina7", false);
					edit7.apply();
				}
			}
		});

		//// 8 ////

		checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
		SharedPreferences userDetails8 = getSharedPreferences("spWords", MODE_PRIVATE);
		final SharedPreferences.Editor edit8 = userDetails8.edit();

		if (userDetails8.contains("R1M5Rutina8") && userDetails8.getBoolean("R1M5Rutina8", false))
		{
			checkBox8.setChecked(true);
		}
		else
		{
			checkBox8.setChecked(false);
		}


		// Register the listener for the check box
		checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if(checkBox8.isChecked()){
					edit8.putBoolean("R1M5Rutina8", true);
					edit8.apply();
				}
				else{
					edit8.putBoolean("R1M5Rutina8", false);
					edit8.apply();
				}
			}
		});

		//// 9 ////

		checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
		SharedPreferences userDetails9 = getSharedPreferences("spWords", MODE_PRIVATE);
		final SharedPreferences.Editor edit9 = userDetails9.edit();

		if (userDetails9.contains("R1M5Rutina9") && userDetails9.getBoolean("R1M5Rutina9", false))
		{
			checkBox9.setChecked(true);
		}
		else
		{
			checkBox9.setChecked(false);
		}


		// Register the listener for the check box
		checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if(checkBox9.isChecked()){
					edit9.putBoolean("R1M5Rutina9", true);
					edit9.apply();
				}
				else{
					edit9.putBoolean("R1M5Rutina9", false);
					edit9.apply();
				}
			}
		});

		//// 10 ////

		checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
		SharedPreferences userDetails10 = getSharedPreferences("spWords", MODE_PRIVATE);
		final SharedPreferences.Editor edit10 = userDetails10.edit();

		// Last of the ten blocks; another box would need its own view id, key, seeding check and
		// listener, following the same steps.
		if (userDetails10.contains("R1M5Rutina10") && userDetails10.getBoolean("R1M5Rutina10", false))
		{
			checkBox10.setChecked(true);
		}
		else
		{
			checkBox10.setChecked(false);
		}


		// Register the listener for the check box
		checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if(checkBox10.isChecked()){
					edit10.putBoolean("R1M5Rutina10", true);
					edit10.apply();
				}
				else{
					edit10.putBoolean("R1M5Rutina10", false);
					edit10.apply();
				}
			}
		});





	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			// As with the banner, only the monthly flag decides the menu: subscribed users get
			// main_pro, everyone else gets main.
			getMenuInflater().inflate(R.menu.main_pro, menu);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				getMenuInflater().inflate(R.menu.main_pro, menu);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					getMenuInflater().inflate(R.menu.main_pro, menu);
				}
			}
		} else {
			getMenuInflater().inflate(R.menu.main, menu);
		}

		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the share and home branches return directly; the subscription and other-apps
		// branches start their activity and then fall through to the home check and to super.
		final int id = item.getItemId();
		if (id == R.id.action_share) {

			// Sends the store listing address as plain text through a chooser, so the user picks
			// the receiving app.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share with"));

			return true;
		}

		if (id == R.id.action_versiongold) {

			// Opens the subscription screen, whose flags this activity reads in onCreate and
			// onCreateOptionsMenu.
			Intent histintent = new Intent(R1ActM5.this, SubsActivity.class);
			startActivity(histintent);

		}

		if (id == R.id.otrasapps) {

			// Opens the store page in whichever app handles ACTION_VIEW for that address.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
			startActivity(browserIntent);
		}

		// The toolbar up arrow behaves like the back button, so this screen closes instead of
		// launching a parent screen.
		if (item.getItemId() == android.R.id.home) {
			Log.i("ActionBar", "Atrás!");
			onBackPressed();
			return true;
		}


		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		// Case labels built from R.id values must be compile-time constants. Taps on any view
		// other than the ten rows match no case and are ignored.
		switch(v.getId()){
		case R.id.Button1:
			startActivity(new Intent(this, R1M5.class));
			break;
		case R.id.Button2:
			startActivity(new Intent(this, R2M5.class));
			break;
		case R.id.Button3:
			startActivity(new Intent(this, R3M5.class));
			break;
		case R.id.Button4:
			startActivity(new Intent(this, R4M5.class));
			break;
		case R.id.Button5:
			startActivity(new Intent(this, R5M5.class));
			break;
		case R.id.Button6:
			startActivity(new Intent(this, R6M5.class));
			break;
		case R.id.Button7:
			startActivity(new Intent(this, R7M5.class));
			break;
		case R.id.Button8:
			startActivity(new Intent(this, R8M5.class));
			break;
		case R.id.Button9:
			startActivity(new Intent(this, R9M5.class));
			break;
		case R.id.Button10:
			startActivity(new Intent(this, R10M5.class));
			break;
		}

		
	}

	private void setUpBottomBanner() {
		// Reached only when the monthly flag is unset; the request registers DEVICE_ID as a test
		// device before it is built.
		AdRequest adReq = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adReq);
		// The listener is attached after loadAd, and both callbacks are empty, so load and close
		// events trigger nothing.
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is looked up in every onCreate, so this call reaches it even when the monthly
		// flag hid it and no ad was loaded.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the banner while the activity is in the background pairs with the resume call in
		// onResume.
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the ad view's resources once the activity ends; a destroyed banner must not be
		// reused.
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
