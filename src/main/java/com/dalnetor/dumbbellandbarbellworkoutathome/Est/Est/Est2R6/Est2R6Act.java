/*
 * Shows one routine's detail screen with ten exercise rows. Tapping a row opens that exercise's
 * activity. Each row's round check box keeps a done flag in the "spWords" preferences, under keys
 * Est2R6R1 to Est2R6R10. The banner and the options menu depend on subscription flags read from
 * the separate "MyPrfDB" file: a set monthly flag hides the banner and picks the main_pro menu,
 * otherwise an ad is requested and the main menu is used. onCreate wires every view and listener,
 * and the lifecycle methods pass resume, pause and destroy on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R.Est2R6R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R.Est2R6R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R.Est2R6R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R.Est2R6R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R.Est2R6R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R.Est2R6R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R.Est2R6R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R.Est2R6R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R.Est2R6R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R.Est2R6R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Registers itself as the click listener of all ten rows, so onClick tells them apart by view id.
 */
public class Est2R6Act extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Both t_musculo and t_nEjercicios receive the literal "10" in onCreate, and t_Titulo receives
	 * the routine title string.
	 */
	TextView t_nEjercicios, t_musculo, t_Titulo;
	/**
	 * Row containers used as buttons; each is looked up once in onCreate and sends its taps to
	 * onClick.
	 */
	LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9, Button10;

	/**
	 * Check box n mirrors the preference key Est2R6Rn in "spWords"; for example, checkBox3 reads
	 * and writes Est2R6R3.
	 */
	CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10;

	// AdMob
	private AdView mBottomBanner;
	/**
	 * Passed to addTestDevice when setUpBottomBanner builds the banner request.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

	private Toolbar mToolBar;
	/**
	 * Holds the subscription flags read by getSubscribeItemValueFromPref; it is a different file
	 * from "spWords", which holds the exercise check marks.
	 */
	public static final String PREF_FILE = "MyPrfDB";

	// Get shared pref
	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	// Get editor
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Returns false for a purchase id that was never saved, so a user with no stored flag is
	 * treated as unsubscribed and is shown the banner.
	 */
	public boolean getSubscribeItemValueFromPref(String purchaseId) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(purchaseId, false);
	}

	public void saveSubscribeItemValueToPref(String purchaseId, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		// commit writes synchronously and returns a success flag, which is discarded here; later
		// reads in this process see the value at once.
		editor.putBoolean(purchaseId, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		setContentView(R.layout.activity_est1_detalle);

		// AdMob
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides the banner: true leaves it GONE, and the nested biyearly
		// and yearly checks set that same visibility, while false calls setUpBottomBanner.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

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
		setSupportActionBar(mToolBar);
		// getSupportActionBar returns the toolbar set on the previous line, so it is non-null
		// here. The up arrow it shows reaches onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.est2_rutina_6);

		t_musculo = (TextView)findViewById(R.id.t_musculo);
		t_musculo.setText("10");

		t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
		t_nEjercicios.setText("10");

		t_Titulo = (TextView) findViewById(R.id.t_Titulo);
		t_Titulo.setText(R.string.est2_rutina_6);

		ImageView imagen = (ImageView) this.findViewById(R.id.image);
		imagen.setImageResource(R.drawable.est2_rutina_6);

		ImageView imagenMusculo = (ImageView) this.findViewById(R.id.imageMusculo);
		imagenMusculo.setImageResource(R.drawable.espacio);

		// This activity is the single listener for all ten rows; removing a setOnClickListener
		// call would make that row ignore taps.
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

		/**
		 * Código para el Checkbox Circle
		 * */

		checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);

		// Mode 0 is MODE_PRIVATE. The editor is created once and captured by the listener below,
		// so every later toggle of this box reuses it.
		final SharedPreferences sharedPreference = getSharedPreferences("spWords",0);
		final SharedPreferences.Editor editor = sharedPreference.edit();

		// A missing key and a stored false both leave the box unchecked, so on first launch every
		// exercise shows as not done.
		if (sharedPreference.contains("Est2R6R1") && sharedPreference.getBoolean("Est2R6R1", false)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		// The listener is attached only after the stored state is applied, so the setChecked calls
		// above cannot trigger a write of the value just read.
		checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Reads the box's current state rather than the isChecked argument. apply updates
				// the in-memory preferences at once and writes to disk in the background, so the
				// next onCreate sees the new value.
				if (checkBox.isChecked()) {
					editor.putBoolean("Est2R6R1", true);
					editor.apply();
				} else {
					editor.putBoolean("Est2R6R1", false);
					editor.apply();
				}
			}
		});

		// Same steps as the first box, with key Est2R6R2 and its own editor. getSharedPreferences
		// returns the same cached object for the name "spWords", so all ten boxes write into one
		// file.
		checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);

		final SharedPreferences sharedPreference2 = getSharedPreferences("spWords",0);
		final SharedPreferences.Editor editor2 = sharedPreference2.edit();

		if (sharedPreference2.contains("Est2R6R2") && sharedPreference2.getBoolean("Est2R6R2", false)) {
			checkBox2.setChecked(true);
		} else {
			checkBox2.setChecked(false);
		}

		checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (checkBox2.isChecked()) {
					editor2.putBoolean("Est2R6R2", true);
					editor2.apply();
				} else {
					editor2.putBoolean("Est2R6R2", false);
					editor2.apply();
				}
			}
		});

		checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);

		final SharedPreferences sharedPreference3 = getSharedPreferences("spWords",0);
		final SharedPreferences.Editor editor3 = sharedPreference3.edit();

		if (sharedPreference3.contains("Est2R6R3") && sharedPreference3.getBoolean("Est2R6R3", false)) {
			checkBox3.setChecked(true);
		} else {
			checkBox3.setChecked(false);
		}

		checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (checkBox3.isChecked()) {
					editor3.putBoolean("Est2R6R3", true);
					editor3.apply();
				} else {
					editor3.putBoolean("Est2R6R3", false);
					editor3.apply();
				}
			}
		});

		checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);

		final SharedPreferences sharedPreference4 = getSharedPreferences("spWords",0);
		final SharedPreferences.Editor editor4 = sharedPreference4.edit();

		if (sharedPreference4.contains("Est2R6R4") && sharedPreference4.getBoolean("Est2R6R4", false)) {
			checkBox4.setChecked(true);
		} else {
			checkBox4.setChecked(false);
		}

		checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (checkBox4.isChecked()) {
					editor4.putBoolean("Est2R6R4", true);
					editor4.apply();
				} else {
					editor4.putBoolean("Est2R6R4", false);
					editor4.apply();
				}
			}
		});

		checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);

		final SharedPreferences sharedPreference5 = getSharedPreferences("spWords",0);
		final SharedPreferences.Editor editor5 = sharedPreference5.edit();

		if (sharedPreference5.contains("Est2R6R5") && sharedPreference5.getBoolean("Est2R6R5", false)) {
			checkBox5.setChecked(true);
		} else {
			checkBox5.setChecked(false);
		}

		checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (checkBox5.isChecked()) {
					editor5.putBoolean("Est2R6R5", true);
					editor5.apply();
				} else {
					editor5.putBoolean("Est2R6R5", false);
					editor5.apply();
				}
			}
		});

		checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);

		final SharedPreferences sharedPreference6 = getSharedPreferences("spWords",0);
		final SharedPreferences.Editor editor6 = sharedPreference6.edit();

		if (sharedPreference6.contains("Est2R6R6") && sharedPreference6.getBoolean("Est2R6R6", false)) {
			checkBox6.setChecked(true);
		} else {
			checkBox6.setChecked(false);
		}

		checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (checkBox6.isChecked()) {
					editor6.putBoolean("Est2R6R6", true);
					editor6.apply();
				} else {
					editor6.putBoolean("Est2R6R6", false);
					editor6.apply();
				}
			}
		});

		checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);

		final SharedPreferences sharedPreference7 = getSharedPreferences("spWords",0);
		final SharedPreferences.Editor editor7 = sharedPreference7.edit();

		if (sharedPreference7.contains("Est2R6R7") && sharedPreference7.getBoolean("Est2R6R7", false)) {
			checkBox7.setChecked(true);
		} else {
			checkBox7.setChecked(false);
		}

		checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (checkBox7.isChecked()) {
					editor7.putBoolean("Est2R6R7", true);
					editor7.apply();
				} else {
					editor7.putBoolean("Est2R6R7", false);
					editor7.apply();
				}
			}
		});

		checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);

		final SharedPreferences sharedPreference8 = getSharedPreferences("spWords",0);
		final SharedPreferences.Editor editor8 = sharedPreference8.edit();

		if (sharedPreference8.contains("Est2R6R8") && sharedPreference8.getBoolean("Est2R6R8", false)) {
			checkBox8.setChecked(true);
		} else {
			checkBox8.setChecked(false);
		}

		checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (checkBox8.isChecked()) {
					editor8.putBoolean("Est2R6R8", true);
					editor8.apply();
				} else {
					editor8.putBoolean("Est2R6R8", false);
					editor8.apply();
				}
			}
		});

		checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);

		final SharedPreferences sharedPreference9 = getSharedPreferences("spWords",0);
		final SharedPreferences.Editor editor9 = sharedPreference9.edit();

		if (sharedPreference9.contains("Est2R6R9") && sharedPreference9.getBoolean("Est2R6R9", false)) {
			checkBox9.setChecked(true);
		} else {
			checkBox9.setChecked(false);
		}

		checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (checkBox9.isChecked()) {
					editor9.putBoolean("Est2R6R9", true);
					editor9.apply();
				} else {
					editor9.putBoolean("Est2R6R9", false);
					editor9.apply();
				}
			}
		});

		// The tenth box repeats the pattern with key Est2R6R10. A new row would need its own view
		// id, preference key, field and click case.
		checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);

		final SharedPreferences sharedPreference10 = getSharedPreferences("spWords",0);
		final SharedPreferences.Editor editor10 = sharedPreference10.edit();

		if (sharedPreference10.contains("Est2R6R10") && sharedPreference10.getBoolean("Est2R6R10", false)) {
			checkBox10.setChecked(true);
		} else {
			checkBox10.setChecked(false);
		}

		checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (checkBox10.isChecked()) {
					editor10.putBoolean("Est2R6R10", true);
					editor10.apply();
				} else {
					editor10.putBoolean("Est2R6R10", false);
					editor10.apply();
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

			// The same monthly flag that hides the banner picks main_pro here, and without it main
			// is inflated.
			getMenuInflater().inflate(R.menu.main_pro, menu);

			if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

				getMenuInflater().inflate(R.menu.main_pro, menu);

				if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

					getMenuInflater().inflate(R.menu.main_pro, menu);
				}
			}

		} else {

			getMenuInflater().inflate(R.menu.main, menu);
		}
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// Each check below compares this id. The share and home branches return true at once,
		// while the subscription and other-apps branches continue and end with the superclass
		// result.
		final int id = item.getItemId();

		if (id == R.id.action_share) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
			// createChooser asks the user to pick a target app on every share, under the title
			// "Share with".
			startActivity(Intent.createChooser(share, "Share with"));
			return true;
		}

		if (id == R.id.action_versiongold) {
			// Opens SubsActivity, where the flags read from "MyPrfDB" are expected to be bought;
			// the banner and menu here are only re-evaluated when onCreate and onCreateOptionsMenu
			// run again.
			Intent version = new Intent(this, SubsActivity.class);
			startActivity(version);
		}

		if (id == R.id.otrasapps){
			Intent otrasapps = new Intent(Intent.ACTION_VIEW);
			otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
			startActivity(otrasapps);

		}

		// android.R.id.home is the up arrow enabled in onCreate. It logs under the tag ActionBar
		// and then behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			Log.i("ActionBar", "Atrás!");
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		 // Ids other than the ten rows fall through with no action. Each case starts the exercise
		 // activity whose number matches the row, for example Button4 opens Est2R6R4.
		 switch (v.getId()) {
		 case R.id.Button1:
		 Intent intent1 = new Intent(this,Est2R6R1.class);
		 startActivity(intent1);
		 break; 
		 case R.id.Button2:
			 Intent intent2 = new Intent(this,Est2R6R2.class);
			 startActivity(intent2);
		 break; 
		 case R.id.Button3:
			 Intent intent3 = new Intent(this,Est2R6R3.class);
			 startActivity(intent3);
		 break; 
		 case R.id.Button4:
			 Intent intent4 = new Intent(this,Est2R6R4.class);
			 startActivity(intent4);
		 break; 
		 case R.id.Button5:
			 Intent intent5 = new Intent(this,Est2R6R5.class);
			 startActivity(intent5);
		 break; 
		 case R.id.Button6:
			 Intent intent6 = new Intent(this,Est2R6R6.class);
			 startActivity(intent6);
		 break; 
		 case R.id.Button7:
			 Intent intent7 = new Intent(this,Est2R6R7.class);
			 startActivity(intent7);
		 break; 
		 case R.id.Button8:
			 Intent intent8 = new Intent(this,Est2R6R8.class);
			 startActivity(intent8);
		 break; 
		 case R.id.Button9:
			 Intent intent9 = new Intent(this,Est2R6R9.class);
			 startActivity(intent9);
		 break; 
		 case R.id.Button10:
			 Intent intent10 = new Intent(this,Est2R6R10.class);
			 startActivity(intent10);
		 break; 

		 }
	 }

		// AdMob
		private void setUpBottomBanner() {
			// addTestDevice marks requests from that device as test requests, so it receives test
			// ads rather than live ones.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(DEVICE_ID)
					.build();
			mBottomBanner.loadAd(adRequest);
			// Both callbacks are empty, so a loaded or closed ad causes no further action in this
			// screen.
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
			// mBottomBanner is assigned in onCreate, which runs before this method; the null check
			// only matters if the layout has no view with that id.
			super.onResume();
			// Resume ads
			if (mBottomBanner != null) {
				mBottomBanner.resume();
			}
		}

		@Override
		public void onPause() {
			// Pausing is forwarded even when the banner is GONE for subscribers, since the view
			// still exists in the layout.
			super.onPause();
			// Pause ads
			if (mBottomBanner != null) {
				mBottomBanner.pause();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Destroy ads
			if (mBottomBanner != null) {
				// Releases the banner's resources as the activity ends; the view is not used after
				// this.
				mBottomBanner.destroy();
			}
		}
	
}
