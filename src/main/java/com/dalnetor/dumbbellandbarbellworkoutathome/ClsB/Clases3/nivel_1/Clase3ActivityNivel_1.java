/*
 * Drives the level-one screen of Clases3. It lists four exercises, each with a name, an animated
 * GIF from assets and a fixed 35-second label, and tapping one opens DetailActCls with its title,
 * description, GIF file name and video id. The continue button starts a 10-second countdown that
 * updates a number, a progress bar and spoken prompts. When it ends, it plays a whistle, announces
 * the first exercise and hands over to MainActivity1. The flags isPaused and isCanceled and the
 * field timeRemaining are shared by the click listeners, the timer callbacks and onStop/onStart,
 * so the countdown halts on the next tick and later restarts from where it stopped. A bottom
 * banner ad and a menu dialog depend on subscription flags kept in a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase3ActivityNivel_1 extends AppCompatActivity {
	/**
	 * Holds the subscription flags only; the voice and whistle settings live in the default shared
	 * preferences read through sharedPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private AdView mBottomBanner;
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	private TextView textView;
	private TextView textView2;
	private SharedPreferences sharedPref;
	/**
	 * Any click that sets isPaused or isCanceled makes the next timer tick cancel the timer;
	 * start() clears both flags again.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	/**
	 * Milliseconds left in the countdown, starting at 10000. It is overwritten on each active
	 * tick, so a restart continues from the last value shown rather than from 10 seconds.
	 */
	private long timeRemaining = 10000;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when it suspends a running timer, then consumed once by onStart to restart it.
	 */
	private boolean resumeOnStart = false;

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is Context.MODE_PRIVATE.
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String itemName) {
		SharedPreferences pref = getPreferenceObject();
		// A key that was never saved reads as false, so an unknown item counts as not subscribed.
		return pref.getBoolean(itemName, false);
	}

	public void saveSubscribeItemValueToPref(String itemName, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		editor.putBoolean(itemName, value);
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_weider);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_03);

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(R.string.TipoRutina1);

		TextView desc = (TextView) findViewById(R.id.desc);
		desc.setText(R.string.Desc_TipoRutina1);

		TextView text01 = (TextView) findViewById(R.id.text01);
		text01.setText(R.string.man_m3_1);

		TextView text02 = (TextView) findViewById(R.id.text02);
		text02.setText(R.string.man_m3_6);

		TextView text03 = (TextView) findViewById(R.id.text03);
		text03.setText(R.string.barra_m3_1);

		TextView text04 = (TextView) findViewById(R.id.text04);
		text04.setText(R.string.barra_m3_12);

		GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
		try {
			// The whole GIF is read into memory. If the asset cannot be opened, the view stays
			// without animation and setup continues.
			gif01.setBytes(IOUtils.toByteArray(getAssets().open("man_m3_1.gif")));
			gif01.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
		try {
			gif02.setBytes(IOUtils.toByteArray(getAssets().open("man_m3_6.gif")));
			gif02.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
		try {
			gif03.setBytes(IOUtils.toByteArray(getAssets().open("barra_m3_1.gif")));
			gif03.startAnimation();
		} catch (IOException ignore) {
		}

		GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
		try {
			gif04.setBytes(IOUtils.toByteArray(getAssets().open("barra_m3_12.gif")));
			gif04.startAnimation();
		} catch (IOException ignore) {
		}

		TextView secs01 = (TextView) findViewById(R.id.secs01);
		secs01.setText("35");

		TextView secs02 = (TextView) findViewById(R.id.secs02);
		secs02.setText("35");

		TextView secs03 = (TextView) findViewById(R.id.secs03);
		secs03.setText("35");

		TextView secs04 = (TextView) findViewById(R.id.secs04);
		secs04.setText("35");

		LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
		LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
		LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
		LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);

		final String titu01 = getString(R.string.man_m3_1);
		final String des01 = getString(R.string.Desc_man_m3_1);

		final String titu02 = getString(R.string.man_m3_6);
		final String des02 = getString(R.string.Desc_man_m3_6);

		final String titu03 = getString(R.string.barra_m3_1);
		final String des03 = getString(R.string.Desc_barra_m3_1);

		final String titu04 = getString(R.string.barra_m3_12);
		final String des04 = getString(R.string.Desc_barra_m3_12);

		// Setting both flags stops a running timer on its next tick while keeping timeRemaining.
		// Because isCanceled is set, onStop does not schedule an automatic resume, so the user
		// must tap continue after returning.
		layoutEjer01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase3ActivityNivel_1.this, DetailActCls.class);
				intent.putExtra("titulo", titu01);
				intent.putExtra("desc", des01);
				intent.putExtra("gif", "man_m3_1.gif");
				// These extra keys are read by DetailActCls; "gif" is an asset file name and
				// "video" is an identifier string passed through unchanged.
				intent.putExtra("video", "HApp2x3oACg");
				startActivity(intent);
			}
		});

		layoutEjer02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase3ActivityNivel_1.this, DetailActCls.class);
				intent.putExtra("titulo", titu02);
				intent.putExtra("desc", des02);
				intent.putExtra("gif", "man_m3_6.gif");
				intent.putExtra("video", "L47_4VQyXho");
				startActivity(intent);
			}
		});

		layoutEjer03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase3ActivityNivel_1.this, DetailActCls.class);
				intent.putExtra("titulo", titu03);
				intent.putExtra("desc", des03);
				intent.putExtra("gif", "barra_m3_1.gif");
				intent.putExtra("video", "UXKtMxFOe6M");
				startActivity(intent);
			}
		});

		layoutEjer04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase3ActivityNivel_1.this, DetailActCls.class);
				intent.putExtra("titulo", titu04);
				intent.putExtra("desc", des04);
				intent.putExtra("gif", "barra_m3_12.gif");
				intent.putExtra("video", "mIqi3sd2oDY");
				startActivity(intent);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// Only the monthly flag decides: when it is true the banner is hidden, otherwise an ad is
		// requested.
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

		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar drain from the opposite end as the progress value
		// falls.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);
		textView2 = findViewById(R.id.timer2);
		// The start prompt remains until the first active tick clears this view.
		textView2.setText(R.string.start);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// Back
		ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isCanceled makes any running timer stop on its next tick before the activity
				// finishes and MainActivity is opened.
				isCanceled = true;
				finish();
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
			}
		});

		// Compartir
		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only isPaused is set, so the timer halts and onStop will not auto-resume it;
				// continue restarts it from timeRemaining.
				isPaused = true;
				Intent intent=new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		// Menu
		ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
		buttonMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogMenu dialog = new DialogMenu(Clase3ActivityNivel_1.this);
			}
		});

		// Editar perfil
		ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
		buttonEditar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
				startActivity(intent);
			}
		});

		// Default preferences hold the "voz" (spoken prompts) and "pito" (whistle) switches; every
		// read here treats a missing key as true.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Continuar
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				start();
			}
		});

		// Pausa
		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pausing only raises the flag; the timer is actually cancelled inside its next
				// onTick.
				if( sharedPref.getBoolean("voz", true) ) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				isPaused = true;
			}
		});

		onNewIntent(getIntent());
	}

	private void start() {
		isPaused = false;
		isCanceled = false;
		// Timer over the remaining time that counts down in steps of 100 milliseconds
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// With a 100 ms interval, each tick maps remaining milliseconds to whole seconds for the
		// label and to tenths of a second for the bar.
		countDownTimer = new CountDownTimer(timeRemaining, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					textView2.setText("");
					// For example, 7350 ms left shows "7" and sets the bar to 73; the full 10000
					// ms gives 100.
					int bar = (int) (millisUntilFinished/100);
					progressBar.setProgress(bar);
					timeRemaining = millisUntilFinished;
				} else {
					 // Cuando se pulsa PAUSA o se cancela
					cancel();
				}
			}

			public void onFinish() {
				// The whistle and the announcement are each controlled by their own preference
				// switch.
				if( sharedPref.getBoolean("pito", true) ) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if( sharedPref.getBoolean("voz", true) ) {
					// The spoken text is the first exercise's name, announced as the routine
					// begins.
					String text = getResources().getString(R.string.man_m3_1);
					ttsManager.initQueue(text);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(Clase3ActivityNivel_1.this, MainActivity1.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// overridePendingTransition(0, 0) suppresses the switch animation. finishAffinity
				// then closes this activity and those below it in the task with the same affinity,
				// so back from MainActivity1 does not return here.
				finishAffinity();
			}
		}.start();
		// The start announcement is queued after the timer begins and repeats on every start,
		// including the automatic resume from onStart.
		if( sharedPref.getBoolean("voz", true) ) {
			String text = getResources().getString(R.string.start2);
			ttsManager.initQueue(text);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Clicking the continue view runs the same listener path as a user tap, which calls
			// start() with the saved timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a timer that exists and is neither paused nor canceled is suspended. Setting
		// isPaused as well keeps any late tick from updating the views.
		if (!isPaused && !isCanceled && countDownTimer != null) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Marking the countdown canceled stops it on the next tick before leaving for
		// MainActivity.
		isCanceled = true;
		finish();
		startActivity(new Intent(this, MainActivity.class));
	}

	/**
	 * An inner class, so it can read the outer activity's subscription flags and call its
	 * startActivity. Its constructor shows the dialog immediately.
	 */
	public class DialogMenu {

		DialogMenu(Context context) {
			final Context ctx = context;
			final Dialog dialog = new Dialog(ctx);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.cuadro_dialogo_menu);

			// setup the dialog click listener
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
			Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			// Only the monthly flag changes the pro button's visibility; the other branches read
			// flags without acting on them.
			if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
				buttonPro.setVisibility(View.GONE);
			} else {
				if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
					getSubscribeItemValueFromPref(SubsActivity.yearlyId);
				}
			}
			buttonPro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), SubsActivity.class);
					startActivity(intent);
				}
			});
			buttonOtherApps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// ACTION_VIEW lets the system pick an app, such as the store or a browser, to
					// open the developer listing.
					intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
					startActivity(intent);
				}
			});
			dialog.show();
		}

	}

	private void setUpBottomBanner() {
		// Registering DEVICE_ID as a test device makes ads served to that device test ads. Both
		// listener callbacks do nothing.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
	public void onResume() {
		super.onResume();
		// Forwarding the lifecycle lets the ad view pause, resume and release its resources
		// together with the activity; the null checks guard a missing banner view.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
