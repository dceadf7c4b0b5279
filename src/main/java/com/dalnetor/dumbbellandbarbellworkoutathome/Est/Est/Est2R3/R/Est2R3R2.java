/*
 * Shows one stretching routine as a single-column list of exercises with a header image, title and
 * exercise count, plus a bottom banner ad unless the stored monthly subscription flag is set.
 * onCreate wires the views, registers this activity as the adapter's click listener and then fills
 * the list in prepareWordsList. A tap copies the chosen Word's fields into the "spWords"
 * preferences and opens DetailRAct, which receives no intent extras. Subscription flags come from
 * a separate "MyPrfDB" store, which also decides which options menu is inflated, and the banner's
 * lifecycle is forwarded in onResume, onPause and onDestroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.DetailRAct;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.AdapterEstiramientos;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

public class Est2R3R2 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private AdView mBottomBanner;

	TextView t_level, t_nEjercicios;
	AdapterEstiramientos mRecyclerAdapter;
	private Toolbar mToolBar;
	private RecyclerView mRecyclerView;
	/**
	 * Filled only by prepareWordsList; its order is the on-screen order and the index space for
	 * the positions passed to itemClicked.
	 */
	private List<Word> wordsList;

	private Context mContext;

	/**
	 * The "spWords" store used to hand the tapped exercise to DetailRAct; it is assigned in
	 * onCreate, so itemClicked depends on onCreate having run.
	 */
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;

	/**
	 * Opens "MyPrfDB" in private mode (0) through the application context, so any activity doing
	 * the same reads the same subscription flags.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext()
				.getSharedPreferences("MyPrfDB", 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("MyPrfDB", 0);
		return pref.edit();
	}

	/**
	 * A missing key reads as false, so with no stored flags the user counts as unsubscribed and
	 * gets the banner and the "main" menu.
	 */
	public boolean getSubscribeItemValueFromPref(String id) {
		return getPreferenceObject().getBoolean(id, false);
	}

	/**
	 * commit() writes synchronously and returns whether it succeeded; that result is dropped here.
	 */
	public void saveSubscribeItemValueToPref(String id, boolean subscribe) {
		getPreferenceEditObject().putBoolean(id, subscribe).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rutinas_ejercicios);

		t_level = (TextView) findViewById(R.id.t_level);
		t_level.setText(R.string.est2_rutina_3);
		t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
		// The count is a literal, not wordsList.size(); it matches the seven entries added in
		// prepareWordsList and must be changed together with them.
		t_nEjercicios.setText("7");

		ImageView mImage = (ImageView) findViewById(R.id.image);
		mImage.setImageResource(R.drawable.est2_rutina_3);

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

		//AD
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			mBottomBanner.setVisibility(View.GONE);

			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				mBottomBanner.setVisibility(View.GONE);

				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}

		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		// Must come before getSupportActionBar so the calls below configure this toolbar's bar.
		setSupportActionBar(mToolBar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.estiramientos2);

		mSharedPreferences = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);

		wordsList = new ArrayList<>();
		mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
		mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerAdapter.setListener(this);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
		// column.
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
		mRecyclerView.setAdapter(mRecyclerAdapter);
		// Runs last, after the adapter and click listener are in place, adding the entries to the
		// list handed to the adapter.
		prepareWordsList();
	}

	/**
	 * Called by the adapter with the tapped row's index into wordsList; an index outside 0 to size
	 * minus 1 would make get throw.
	 */
	@Override
	public void itemClicked(View view, int position) {

		//Clicks de cada celda aqui
		Word word = wordsList.get(position);


		int titulo = word.getTitulo();
		int cantidad = word.getCantidad();
		int series = word.getSeries();
		String cantidad_a = word.getCantidad_a();
		String series_a = word.getSeries_a();
		String gif = word.getGif();
		String video = word.getVideo();
		int texto = word.getTexto();

		// All eight fields go into one edit written by commit(), which blocks until stored, so the
		// values are saved before DetailRAct starts; every tap overwrites the same keys.
		mEditor = mSharedPreferences.edit();
		mEditor.putInt("titulo", titulo);
		mEditor.putInt("cantidad", cantidad);
		mEditor.putInt("series", series);
		mEditor.putString("cantidad_a", cantidad_a);
		mEditor.putString("series_a", series_a);
		mEditor.putString("gif", gif);
		mEditor.putString("video", video);
		mEditor.putInt("texto", texto);
		mEditor.commit();

		// The intent carries no extras, so the spWords keys are the only data this screen passes
		// to the detail screen.
		Intent i = new Intent(getApplication(), DetailRAct.class);
		startActivity(i);

	}

	/**
	 * Each entry uses the same hint resources with "20" and "1", added in display order; keep the
	 * total equal to the literal shown in t_nEjercicios.
	 */
	private void prepareWordsList() {
		Word word = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
		wordsList.add(word);


		Word word5 = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
		wordsList.add(word5);

		Word word6 = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
		wordsList.add(word6);

		Word word2 = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
		wordsList.add(word2);

		Word word7 = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
		wordsList.add(word7);

		Word word3 = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
		wordsList.add(word3);

		Word word4 = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series, "1");
		wordsList.add(word4);
	}

	/**
	 * Inflates main_pro when the monthly flag is true and main otherwise; returning true makes the
	 * menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
			getMenuInflater().inflate(R.menu.main_pro, menu);

			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
				getMenuInflater().inflate(R.menu.main_pro, menu);

				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
					getMenuInflater().inflate(R.menu.main_pro, menu);
				}
			}
		} else {
			getMenuInflater().inflate(R.menu.main, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share returns at once; the subscription and other-apps branches fall through to the home
		// check and end in super.onOptionsItemSelected.
		int id = item.getItemId();

		if (id == R.id.action_share) {
			// Sends the app's store page link as plain text through a system chooser.
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share with"));
			return true;


		}

		if (id == R.id.action_versiongold){
			Intent i = new Intent (this, SubsActivity.class);

			startActivity(i);
		}

		if (id == R.id.otrasapps) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
			startActivity(intent);
		}


		//Back Action
		if(item.getItemId() == android.R.id.home){
			Log.i("ActionBar", "Atrás!");
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	//	Banner Ad
	private void setUpBottomBanner() {
		// Builds a request with DEVICE_ID registered as a test device, loads it into the banner,
		// and attaches a listener whose callbacks do nothing.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mBottomBanner.loadAd(adRequest);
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
	protected void onResume() {
		super.onResume();

		// The banner is resumed, paused and destroyed even when it was hidden and never loaded an
		// ad.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
