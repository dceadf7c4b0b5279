/*
 * Shows a detail screen for a routine of ten exercises. onCreate fills the header, then either
 * hides the bottom ad banner or loads an ad, depending on a subscription flag in the "MyPrfDB"
 * preferences, and wires up ten row views and ten round checkboxes. Clicking a row opens that
 * row's exercise activity through onClick. Each checkbox mirrors a boolean stored under the keys
 * Rutina3R1 to Rutina3R10 in the separate "spWords" preferences file, which is read at creation
 * and written on every toggle. The options menu picks its layout by the same subscription flag,
 * and the banner's pause, resume and destroy follow the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R.R3R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R.R3R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R.R3R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R.R3R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R.R3R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R.R3R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R.R3R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R.R3R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R.R3R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R3.R.R3R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class Est1R3Act extends AppCompatActivity implements View.OnClickListener{

    /**
     * Ten clickable rows whose ids onClick maps, one to one, to the activities R3R1 through R3R10.
     */
    LinearLayout Button1, Button2,Button3,Button4,Button5,Button6,Button7,Button8,Button9,Button10;

    TextView t_musculo, t_nEjercicios,t_Titulo;
    /**
     * Ten round checkboxes, each tied in onCreate to one key from Rutina3R1 to Rutina3R10, so the
     * n-th box saves Rutina3RN.
     */
    CircleCheckBox checkBox,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7,checkBox8,checkBox9,checkBox10;

	private Toolbar mToolBar;

	/**
	 * Passed to addTestDevice when the banner request is built, so the device with this id is
	 * flagged as a test device for ad requests.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	/**
	 * Name of the preferences file that holds the subscription flags; the checkbox states are kept
	 * in a different file, "spWords".
	 */
	public static final String PREF_FILE = "MyPrfDB";

	// Admob Ads
	private com.google.android.gms.ads.AdView mBottomBanner;

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app; the application
	 * context is used rather than the activity.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	/**
	 * Each call returns a new Editor, so its changes are written only by the commit chained onto
	 * it in saveSubscribeItemValueToPref.
	 */
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREF_FILE, 0);
		return pref.edit();
	}

	// Check the subscription status
	public boolean getSubscribeItemValueFromPref(String k) {
		// A key that was never saved reads as false, so a user with no stored subscription counts
		// as not subscribed and sees ads.
		return getPreferenceObject().getBoolean(k, false);
	}

	// Update the subscription status
	public void saveSubscribeItemValueToPref(String k, boolean v) {
		// commit() writes to disk synchronously on the calling thread; its success result is
		// ignored here.
		getPreferenceEditObject().putBoolean(k, v).commit();
	}

	/**
	 * setContentView must run before any findViewById call below, because every view lookup, the
	 * banner, toolbar, rows and checkboxes, depends on that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rutinas_1_detalle);

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthlyId flag decides the outcome here: when it is true the banner is hidden
		// and no ad is requested, and when it is false setUpBottomBanner loads one.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}

		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar becomes the action bar, so getSupportActionBar below returns a bar for it
		// and its up arrow arrives in onOptionsItemSelected as android.R.id.home.
		setSupportActionBar(mToolBar);

		ActionBar mActionBar =getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle(R.string.est1_rutina_3);

		t_musculo = (TextView)findViewById(R.id.t_musculo);
		// Both counters show 10, matching the ten rows and ten checkboxes wired below.
		t_musculo.setText(String.valueOf(10));

		t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
		t_nEjercicios.setText(String.valueOf(10));

		t_Titulo = (TextView) findViewById(R.id.t_Titulo);
		t_Titulo.setText(R.string.est1_rutina_3);

		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est1_rutina_3);
		((ImageView) findViewById(R.id.imageMusculo)).setImageResource(R.drawable.espacio);

		// Each row registers the activity itself as its click listener, so all ten clicks are
		// routed through the single onClick switch.
		Button1 = findViewById(R.id.Button1);
		Button1.setOnClickListener(this);
		Button2 = findViewById(R.id.Button2);
		Button2.setOnClickListener(this);
		Button3 = findViewById(R.id.Button3);
		Button3.setOnClickListener(this);
		Button4 = findViewById(R.id.Button4);
		Button4.setOnClickListener(this);
		Button5 = findViewById(R.id.Button5);
		Button5.setOnClickListener(this);
		Button6 = findViewById(R.id.Button6);
		Button6.setOnClickListener(this);
		Button7 = findViewById(R.id.Button7);
		Button7.setOnClickListener(this);
		Button8 = findViewById(R.id.Button8);
		Button8.setOnClickListener(this);
		Button9 = findViewById(R.id.Button9);
		Button9.setOnClickListener(this);
		Button10 = findViewById(R.id.Button10);
		Button10.setOnClickListener(this);

		checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
		// Every checkbox opens the same "spWords" file in private mode, so all ten keys share one
		// store that other screens can read under the same name.
		SharedPreferences sp_words_expanded = Est1R3Act.this.getSharedPreferences("spWords", 0);
		// The editor is created once, before the listener, and captured by it; this works because
		// the local is effectively final, and each toggle reuses this editor.
		SharedPreferences.Editor editor = sp_words_expanded.edit();
		// The box starts checked only when the key exists and holds true; a missing key or a
		// stored false leaves it unchecked.
		if (sp_words_expanded.contains("Rutina3R1")&&sp_words_expanded.getBoolean("Rutina3R1", false))
		{
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		//This is used to set the listener to the CheckBox
		checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				// The listener reads the box's current state rather than the callback argument,
				// then stores it; apply() writes asynchronously, so the toggle does not block the
				// UI thread.
				if (checkBox.isChecked())
				{
					editor.putBoolean("Rutina3R1", true);
					editor.apply();
				}
				else
				{
					editor.putBoolean("Rutina3R1", false);
					editor.apply();
				}
			}
		});

		// Same pattern as the first checkbox, with key Rutina3R2; the other eight blocks repeat it
		// with keys Rutina3R3 to Rutina3R10.
		checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
		SharedPreferences sp_words_expanded2 = Est1R3Act.this.getSharedPreferences("spWords", 0);
		SharedPreferences.Editor editor2 = sp_words_expanded2.edit();
		if (sp_words_expanded2.contains("Rutina3R2")&&sp_words_expanded2.getBoolean("Rutina3R2", false))
		{
			checkBox2.setChecked(true);
		} else {
			checkBox2.setChecked(false);
		}
		//This is used to set the listener to the CheckBox
		checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				if (checkBox2.isChecked())
				{
					editor2.putBoolean("Rutina3R2", true);
					editor2.apply();
				}
				else
				{
					editor2.putBoolean("Rutina3R2", false);
					editor2.apply();
				}
			}
		});

		checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
		SharedPreferences sp_words_expanded3 = Est1R3Act.this.getSharedPreferences("spWords", 0);
		SharedPreferences.Editor editor3 = sp_words_expanded3.edit();
		if (sp_words_expanded3.contains("Rutina3R3")&&sp_words_expanded3.getBoolean("Rutina3R3", false))
		{
			checkBox3.setChecked(true);
		} else {
			checkBox3.setChecked(false);
		}
		//This is used to set the listener to the CheckBox
		checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				if (checkBox3.isChecked())
				{
					editor3.putBoolean("Rutina3R3", true);
					editor3.apply();
				}
				else
				{
					editor3.putBoolean("Rutina3R3", false);
					editor3.apply();
				}
			}
		});

		checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
		SharedPreferences sp_words_expanded4 = Est1R3Act.this.getSharedPreferences("spWords", 0);
		SharedPreferences.Editor editor4 = sp_words_expanded4.edit();
		if (sp_words_expanded4.contains("Rutina3R4")&&sp_words_expanded4.getBoolean("Rutina3R4", false))
		{
			checkBox4.setChecked(true);
		} else {
			checkBox4.setChecked(false);
		}
		//This is used to set the listener to the CheckBox
		checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				if (checkBox4.isChecked())
				{
					editor4.putBoolean("Rutina3R4", true);
					editor4.apply();
				}
				else
				{
					editor4.putBoolean("Rutina3R4", false);
					editor4.apply();
				}
			}
		});

		checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
		SharedPreferences sp_words_expanded5 = Est1R3Act.this.getSharedPreferences("spWords", 0);
		SharedPreferences.Editor editor5 = sp_words_expanded5.edit();
		if (sp_words_expanded5.contains("Rutina3R5")&&sp_words_expanded5.getBoolean("Rutina3R5", false))
		{
			checkBox5.setChecked(true);
		} else {
			checkBox5.setChecked(false);
		}
		//This is used to set the listener to the CheckBox
		checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				if (checkBox5.isChecked())
				{
					editor5.putBoolean("Rutina3R5", true);
					editor5.apply();
				}
				else
				{
					editor5.putBoolean("Rutina3R5", false);
					editor5.apply();
				}
			}
		});

		checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
		SharedPreferences sp_words_expanded6 = Est1R3Act.this.getSharedPreferences("spWords", 0);
		SharedPreferences.Editor editor6 = sp_words_expanded6.edit();
		if (sp_words_expanded6.contains("Rutina3R6")&&sp_words_expanded6.getBoolean("Rutina3R6", false))
		{
			checkBox6.setChecked(true);
		} else {
			checkBox6.setChecked(false);
		}
		//This is used to set the listener to the CheckBox
		checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				if (checkBox6.isChecked())
				{
					editor6.putBoolean("Rutina3R6", true);
					editor6.apply();
				}
				else
				{
					editor6.putBoolean("Rutina3R6", false);
					editor6.apply();
				}
			}
		});

		checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
		SharedPreferences sp_words_expanded7 = Est1R3Act.this.getSharedPreferences("spWords", 0);
		SharedPreferences.Editor editor7 = sp_words_expanded7.edit();
		if (sp_words_expanded7.contains("Rutina3R7")&&sp_words_expanded7.getBoolean("Rutina3R7", false))
		{
			checkBox7.setChecked(true);
		} else {
			checkBox7.setChecked(false);
		}
		//This is used to set the listener to the CheckBox
		checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				if (checkBox7.isChecked())
				{
					editor7.putBoolean("Rutina3R7", true);
					editor7.apply();
				}
				else
				{
					editor7.putBoolean("Rutina3R7", false);
					editor7.apply();
				}
			}
		});

		checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
		SharedPreferences sp_words_expanded8 = Est1R3Act.this.getSharedPreferences("spWords", 0);
		SharedPreferences.Editor editor8 = sp_words_expanded8.edit();
		if (sp_words_expanded8.contains("Rutina3R8")&&sp_words_expanded8.getBoolean("Rutina3R8", false))
		{
			checkBox8.setChecked(true);
		} else {
			checkBox8.setChecked(false);
		}
		//This is used to set the listener to the CheckBox
		checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				if (checkBox8.isChecked())
				{
					editor8.putBoolean("Rutina3R8", true);
					editor8.apply();
				}
				else
				{
					editor8.putBoolean("Rutina3R8", false);
					editor8.apply();
				}
			}
		});

		checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
		SharedPreferences sp_words_expanded9 = Est1R3Act.this.getSharedPreferences("spWords", 0);
		SharedPreferences.Editor editor9 = sp_words_expanded9.edit();
		if (sp_words_expanded9.contains("Rutina3R9")&&sp_words_expanded9.getBoolean("Rutina3R9", false))
		{
			checkBox9.setChecked(true);
		} else {
			checkBox9.setChecked(false);
		}
		//This is used to set the listener to the CheckBox
		checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				if (checkBox9.isChecked())
				{
					editor9.putBoolean("Rutina3R9", true);
					editor9.apply();
				}
				else
				{
					editor9.putBoolean("Rutina3R9", false);
					editor9.apply();
				}
			}
		});

		checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
		SharedPreferences sp_words_expanded10 = Est1R3Act.this.getSharedPreferences("spWords", 0);
		SharedPreferences.Editor editor10 = sp_words_expanded10.edit();
		// Last block, key Rutina3R10; after this point all ten boxes reflect their stored state
		// and persist every change.
		if (sp_words_expanded10.contains("Rutina3R10")&&sp_words_expanded10.getBoolean("Rutina3R10", false))
		{
			checkBox10.setChecked(true);
		} else {
			checkBox10.setChecked(false);
		}
		//This is used to set the listener to the CheckBox
		checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				if (checkBox10.isChecked())
				{
					editor10.putBoolean("Rutina3R10", true);
					editor10.apply();
				}
				else
				{
					editor10.putBoolean("Rutina3R10", false);
					editor10.apply();
				}
			}
		});
	}
	/**
	 * The menu resource follows the same monthlyId flag as the banner: main_pro when it is true,
	 * main otherwise. Returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			getMenuInflater().inflate(R.menu.main_pro, menu);
			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				getMenuInflater().inflate(R.menu.main_pro, menu);
				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					getMenuInflater().inflate(R.menu.main_pro, menu);
				}
			}
		}else {
			getMenuInflater().inflate(R.menu.main, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Sends the store link as plain text through a system chooser, so the user picks the app
		// to share with, and returns true to mark the item handled.
		if (id == R.id.action_share) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent,"Share with"));

			return true;
		}

		// Opens the subscription screen; there is no return here, so execution continues past the
		// later checks to the super call.
		if (id ==R.id.action_versiongold){

			Intent intent = new Intent(this, SubsActivity.class);
			startActivity(intent);

		}

		// Opens a store page in whatever app handles ACTION_VIEW for that URI.
		if (id == R.id.otrasapps) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
			startActivity(intent);
		}

		// The toolbar's up arrow behaves like the back button, closing this screen and returning
		// to the previous one.
		if (item.getItemId() == android.R.id.home) {
			Log.i("ActionBar", "Atrás!");
			onBackPressed();
			return true;
		}

		// Any item not handled above is passed on to the framework, and its result is returned.
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Maps each row id to its exercise activity; a view id not listed is ignored and nothing
	 * starts.
	 */
	public void onClick(View v) {

		switch (v.getId()){

			case R.id.Button1:
				startActivity(new Intent(this, R3R1.class));
				break;
			case R.id.Button2:
				startActivity(new Intent(this, R3R2.class));
				break;
			case R.id.Button3:
				startActivity(new Intent(this, R3R3.class));
				break;
			case R.id.Button4:
				startActivity(new Intent(this, R3R4.class));
				break;
			case R.id.Button5:
				startActivity(new Intent(this, R3R5.class));
				break;
			case R.id.Button6:
				startActivity(new Intent(this, R3R6.class));
				break;
			case R.id.Button7:
				startActivity(new Intent(this, R3R7.class));
				break;
			case R.id.Button8:
				startActivity(new Intent(this, R3R8.class));
				break;
			case R.id.Button9:
				startActivity(new Intent(this, R3R9.class));
				break;
			case R.id.Button10:
				startActivity(new Intent(this, R3R10.class));
				break;

		}
	}

	/**
	 * Runs only when the monthly flag is false; it builds a request tagged with DEVICE_ID, loads
	 * it into the banner, and attaches a listener whose callbacks do nothing.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);

		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {}

			@Override
			public void onAdLoaded() {}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is assigned from the layout in onCreate; the null check skips the call if the
		// layout has no view with that id.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the banner while the activity is not in the foreground stops its ad work until
		// onResume resumes it.
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/**
	 * Called before the activity is destroyed
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the banner releases its resources when the activity goes away; the same null
		// guard applies as in onResume and onPause.
		if (mBottomBanner != null){
			mBottomBanner.destroy();
		}
	}
}
