/*
 * Shows the day-one circuit of nine timed exercises and runs a ten-second countdown before handing
 * off to the workout screen. onCreate fills the list with names, looping GIFs read from assets and
 * fixed 35-second labels, then wires the buttons; tapping an exercise stops the countdown and
 * opens a detail screen. start() drives a CountDownTimer whose progress is saved in timeRemaining,
 * so pausing, leaving and coming back resume from the last tick. isPaused and isCanceled are
 * shared by the click handlers, the timer and onStop, and decide whether ticks still update the
 * view. Subscription flags read from a private preference file hide the ad banner and the upgrade
 * button in the menu dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase13ActivityEntreno1 extends AppCompatActivity {
	/**
	 * Passed to the ad request builder as a test device identifier in setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private ProgressBar progressBar;
	private TextView textView;
	private TextView textView2;
	private AdView mBottomBanner;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Set by the pause button, the share button and exercise taps. The next tick sees it and
	 * cancels the timer, leaving timeRemaining at the last value shown.
	 */
	private boolean isPaused = false;
	/**
	 * Set on close, back and exercise taps. Like isPaused, it makes the next tick cancel the
	 * timer; start() clears both flags.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left in the countdown, starting at ten seconds. Each running tick overwrites
	 * it, so start() resumes from where the last tick left off instead of restarting at ten.
	 */
	private long timeRemaining = 10000;
	private CountDownTimer countDownTimer;
	/**
	 * Set only by onStop when the countdown was still running, so that onStart can restart it once
	 * the activity is visible again.
	 */
	private boolean resumeOnStart = false;

	/**
	 * Writes synchronously with commit(); the boolean result is not checked.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean status) {
		getPreferenceEditObject().putBoolean(key, status).commit();
	}
	/**
	 * A key that was never written reads as false, so a fresh install counts as unsubscribed.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}
	/**
	 * Mode 0 is the private mode. Reads and writes use the same file name, so both helpers see the
	 * same flags.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	public static final String PREF_FILE = "MyPrfDB";
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
		return pref.edit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locked to portrait, so rotation does not recreate the activity while the countdown is
		// running.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_giantset);

		final ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_01);

		final TextView titulo = findViewById(R.id.titulo);
		titulo.setText(R.string.dia1);
		final TextView desc = findViewById(R.id.desc);
		desc.setText(R.string.musculo_1);

		final TextView text01 = findViewById(R.id.text01);
		text01.setText(R.string.man_m1_1);
		final TextView text02 = findViewById(R.id.text02);
		text02.setText(R.string.man_m1_7);
		final TextView text03 = findViewById(R.id.text03);
		text03.setText(R.string.man_m1_22);
		final TextView text04 = findViewById(R.id.text04);
		text04.setText(R.string.barra_m1_2);
		final TextView text05 = findViewById(R.id.text05);
		text05.setText(R.string.man_m1_4);
		final TextView text06 = findViewById(R.id.text06);
		text06.setText(R.string.barra_m1_7);
		final TextView text07 = findViewById(R.id.text07);
		text07.setText(R.string.man_m1_16);
		final TextView text08 = findViewById(R.id.text08);
		text08.setText(R.string.man_m1_21);
		final TextView text09 = findViewById(R.id.text09);
		text09.setText(R.string.barra_m1_13);

		// Each GIF is read whole from assets into memory and then started. If an asset cannot be
		// opened, the IOException is swallowed: that slot stays blank and the others still load.
		GifImageView image01 = findViewById(R.id.gif01);
		try {
			byte[] bytes1 = IOUtils.toByteArray(getAssets().open("man_m1_1.gif"));
			image01.setBytes(bytes1);
			image01.startAnimation();
		} catch(IOException ignored){}
		GifImageView image02 = findViewById(R.id.gif02);
		try {
			byte[] bytes2 = IOUtils.toByteArray(getAssets().open("man_m1_7.gif"));
			image02.setBytes(bytes2);
			image02.startAnimation();
		} catch(IOException ignored){}
		GifImageView image03 = findViewById(R.id.gif03);
		try {
			byte[] bytes3 = IOUtils.toByteArray(getAssets().open("man_m1_22.gif"));
			image03.setBytes(bytes3);
			image03.startAnimation();
		} catch(IOException ignored){}
		GifImageView image04 = findViewById(R.id.gif04);
		try {
			byte[] bytes4 = IOUtils.toByteArray(getAssets().open("barra_m1_2.gif"));
			image04.setBytes(bytes4);
			image04.startAnimation();
		} catch(IOException ignored){}
		GifImageView image05 = findViewById(R.id.gif05);
		try {
			byte[] bytes5 = IOUtils.toByteArray(getAssets().open("man_m1_4.gif"));
			image05.setBytes(bytes5);
			image05.startAnimation();
		} catch(IOException ignored){}
		GifImageView image06 = findViewById(R.id.gif06);
		try {
			byte[] bytes6 = IOUtils.toByteArray(getAssets().open("barra_m1_7.gif"));
			image06.setBytes(bytes6);
			image06.startAnimation();
		} catch(IOException ignored){}
		GifImageView image07 = findViewById(R.id.gif07);
		try {
			byte[] bytes7 = IOUtils.toByteArray(getAssets().open("man_m1_16.gif"));
			image07.setBytes(bytes7);
			image07.startAnimation();
		} catch(IOException ignored){}
		GifImageView image08 = findViewById(R.id.gif08);
		try {
			byte[] bytes8 = IOUtils.toByteArray(getAssets().open("man_m1_21.gif"));
			image08.setBytes(bytes8);
			image08.startAnimation();
		} catch(IOException ignored){}
		GifImageView image09 = findViewById(R.id.gif09);
		try {
			byte[] bytes9 = IOUtils.toByteArray(getAssets().open("barra_m1_13.gif"));
			image09.setBytes(bytes9);
			image09.startAnimation();
		} catch(IOException ignored){}

		// Every exercise shows the same 35-second label. These labels are display text only and do
		// not feed the countdown.
		final TextView secs01 = findViewById(R.id.secs01);
		secs01.setText("35");
		final TextView secs02 = findViewById(R.id.secs02);
		secs02.setText("35");
		final TextView secs03 = findViewById(R.id.secs03);
		secs03.setText("35");
		final TextView secs04 = findViewById(R.id.secs04);
		secs04.setText("35");
		final TextView secs05 = findViewById(R.id.secs05);
		secs05.setText("35");
		final TextView secs06 = findViewById(R.id.secs06);
		secs06.setText("35");
		final TextView secs07 = findViewById(R.id.secs07);
		secs07.setText("35");
		final TextView secs08 = findViewById(R.id.secs08);
		secs08.setText("35");
		final TextView secs09 = findViewById(R.id.secs09);
		secs09.setText("35");

		LinearLayout Ejer01 = findViewById(R.id.layoutEjer01);
		LinearLayout Ejer02 = findViewById(R.id.layoutEjer02);
		LinearLayout Ejer03 = findViewById(R.id.layoutEjer03);
		LinearLayout Ejer04 = findViewById(R.id.layoutEjer04);
		LinearLayout Ejer05 = findViewById(R.id.layoutEjer05);
		LinearLayout Ejer06 = findViewById(R.id.layoutEjer06);
		LinearLayout Ejer07 = findViewById(R.id.layoutEjer07);
		LinearLayout Ejer08 = findViewById(R.id.layoutEjer08);
		LinearLayout Ejer09 = findViewById(R.id.layoutEjer09);

		// Resolved once here so the click listeners below can capture them as final locals.
		final String titu01 = getString(R.string.man_m1_1);
		final String des01 = getString(R.string.Desc_man_m1_1);
		final String titu02 = getString(R.string.man_m1_7);
		final String des02 = getString(R.string.Desc_man_m1_7);
		final String titu03 = getString(R.string.man_m1_22);
		final String des03 = getString(R.string.Desc_man_m1_22);
		final String titu04 = getString(R.string.barra_m1_2);
		final String des04 = getString(R.string.Desc_barra_m1_2);
		final String titu05 = getString(R.string.man_m1_4);
		final String des05 = getString(R.string.Desc_man_m1_4);
		final String titu06 = getString(R.string.barra_m1_7);
		final String des06 = getString(R.string.Desc_barra_m1_7);
		final String titu07 = getString(R.string.man_m1_16);
		final String des07 = getString(R.string.Desc_man_m1_16);
		final String titu08 = getString(R.string.man_m1_21);
		final String des08 = getString(R.string.Desc_man_m1_21);
		final String titu09 = getString(R.string.barra_m1_13);
		final String des09 = getString(R.string.Desc_barra_m1_13);

		// Each exercise row sets both flags, so a running countdown stops on its next tick and
		// onStart will not resume it on its own. It then opens the detail screen with the title,
		// description, asset GIF name and a video identifier as extras.
		Ejer01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase13ActivityEntreno1.this, DetailActCls.class);
				intent.putExtra("titulo", titu01);
				intent.putExtra("desc", des01);
				intent.putExtra("gif", "man_m1_1.gif");
				intent.putExtra("video", "aVGlkS5OG_o");
				startActivity(intent);
			}
		});
		Ejer02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase13ActivityEntreno1.this, DetailActCls.class);
				intent.putExtra("titulo", titu02);
				intent.putExtra("desc", des02);
				intent.putExtra("gif", "man_m1_7.gif");
				intent.putExtra("video", "tS0dRJl1nf0");
				startActivity(intent);
			}
		});
		Ejer03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase13ActivityEntreno1.this, DetailActCls.class);
				intent.putExtra("titulo", titu03);
				intent.putExtra("desc", des03);
				intent.putExtra("gif", "man_m1_22.gif");
				intent.putExtra("video", "CPpeyvKxMZY");
				startActivity(intent);
			}
		});
		Ejer04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase13ActivityEntreno1.this, DetailActCls.class);
				intent.putExtra("titulo", titu04);
				intent.putExtra("desc", des04);
				intent.putExtra("gif", "barra_m1_2.gif");
				intent.putExtra("video", "Pq9ggVDsro4");
				startActivity(intent);
			}
		});
		Ejer05.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase13ActivityEntreno1.this, DetailActCls.class);
				intent.putExtra("titulo", titu05);
				intent.putExtra("desc", des05);
				intent.putExtra("gif", "man_m1_4.gif");
				intent.putExtra("video", "LIIHDA4dnPM");
				startActivity(intent);
			}
		});
		Ejer06.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase13ActivityEntreno1.this, DetailActCls.class);
				intent.putExtra("titulo", titu06);
				intent.putExtra("desc", des06);
				intent.putExtra("gif", "barra_m1_7.gif");
				intent.putExtra("video", "ECw9noQZVXE");
				startActivity(intent);
			}
		});
		Ejer07.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase13ActivityEntreno1.this, DetailActCls.class);
				intent.putExtra("titulo", titu07);
				intent.putExtra("desc", des07);
				intent.putExtra("gif", "man_m1_16.gif");
				intent.putExtra("video", "9JRRe3zgWZE");
				startActivity(intent);
			}
		});
		Ejer08.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase13ActivityEntreno1.this, DetailActCls.class);
				intent.putExtra("titulo", titu08);
				intent.putExtra("desc", des08);
				intent.putExtra("gif", "man_m1_21.gif");
				intent.putExtra("video", "HOXAjee0ASw");
				startActivity(intent);
			}
		});
		Ejer09.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase13ActivityEntreno1.this, DetailActCls.class);
				intent.putExtra("titulo", titu09);
				intent.putExtra("desc", des09);
				intent.putExtra("gif", "barra_m1_13.gif");
				intent.putExtra("video", "MqrHz96JmvU");
				startActivity(intent);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Any active subscription hides the ad banner
		if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
				|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
			mBottomBanner.setVisibility(View.GONE);
		} else {
			// Only non-subscribers request an ad.
			setUpBottomBanner();
		}

		progressBar = findViewById(R.id.progressBar);
		// Rotated half a turn, so the bar fills and drains from the opposite side to its default.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);
		textView2 = findViewById(R.id.timer2);
		// Shows the start prompt until the first tick clears it.
		textView2.setText(R.string.start);

		// Created before any button can trigger speech, because start(), onFinish and the pause
		// button all queue text on it.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		ImageView b_close = findViewById(R.id.buttonClose);
		b_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marking the countdown canceled stops it at its next tick. The course screen is
				// then opened in place of this one.
				isCanceled = true;
				finish();
				startActivity(new Intent(getApplicationContext(), ClaseB_13Activity.class));
			}
		});

		ImageView b_share = findViewById(R.id.buttonShare);
		b_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses the countdown before the chooser appears. Because isPaused is set, onStop
				// will not schedule an automatic resume, so the user restarts it with the continue
				// button.
				isPaused = true;
				Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
				myIntent.setType("text/plain");
				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
				myIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(myIntent, "Share with"));
			}
		});

		ImageView b_menu = findViewById(R.id.buttonMenu);
		b_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The DialogMenu constructor builds and shows the dialog itself; the instance is
				// not kept.
				new DialogMenu(Clase13ActivityEntreno1.this);
			}
		});

		ImageView b_edit = findViewById(R.id.buttonEditar);
		b_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getApplication(), UserSettingsActivity.class));
			}
		});

		// Default preferences hold the user settings: "voz" turns on spoken prompts and "pito" the
		// whistle, and both count as on when unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spoken pause prompt is queued only when voice is on. The flag itself takes
				// effect at the next tick, not at once.
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
				isPaused = true;
			}
		});
		onNewIntent(getIntent());
	}

	/**
	 * Clears both flags, replaces any earlier timer and counts down from timeRemaining in 100 ms
	 * steps. Example: a tick at 7450 ms shows "7" and sets the progress to 74. If the user pauses
	 * there, the next start() begins again from 7450 ms.
	 */
	private void start() {
		isPaused = false;
		isCanceled = false;
		long milli = timeRemaining;
		// Cancelling the old timer first keeps two timers from ticking and writing timeRemaining
		// at the same time.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(milli, 100) {
			public void onTick(long millisUntilFinished) {
				// A stop request is noticed here, not at the moment of the tap, so the timer
				// cancels itself on the first tick after either flag is set.
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					textView2.setText("");
					int i = (int) (millisUntilFinished / 100);
					progressBar.setProgress(i);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}
			public void onFinish() {
				// The whistle plays only when it is enabled in settings.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				// Announce the first exercise before switching to the workout screen
				if (sharedPref.getBoolean("voz", true)) {
					String text = getResources().getString(R.string.man_m1_1);
					ttsManager.initQueue(text);
				}
				// Resets the bar, opens the workout screen with no transition animation and
				// finishes this activity and those beneath it in the task, so pressing back there
				// does not return here.
				progressBar.setProgress(0);
				Intent intent = new Intent(Clase13ActivityEntreno1.this, MainActivity1.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();
			}
		}.start();
		// The start cue is queued right after the timer starts, on every call, including resumes.
		if (sharedPref.getBoolean("voz", true)) {
			String text = getResources().getString(R.string.start2);
			ttsManager.initQueue(text);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resumes through the continue button's click handler, so the same start() path runs,
		// including its spoken cue.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is still running is suspended and marked for resumption. One the
		// user already paused or canceled stays stopped after returning.
		if (!isPaused && !isCanceled && countDownTimer != null) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Same exit as the close button: the countdown is marked canceled and the course screen
		// replaces this one.
		isCanceled = true;
		finish();
		startActivity(new Intent(this, ClaseB_13Activity.class));
	}

	/**
	 * Menu dialog built and shown entirely in its constructor. It has no title bar, a transparent
	 * window background, and closes on outside touch or on its close button.
	 */
	public class DialogMenu {
		DialogMenu(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_menu);
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonPro = dialog.findViewById(R.id.buttonPro);
			Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			// Subscribers do not see the upgrade button. Its listener is still attached, but it
			// cannot be tapped while the button is hidden.
			if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
					|| getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
					|| getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
				buttonPro.setVisibility(View.GONE);
			}
			buttonPro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(getApplicationContext(), SubsActivity.class));
				}
			});
			buttonOtherApps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the store listing link in any app that can view it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
					startActivity(intent);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Builds the request with DEVICE_ID registered as a test device and loads it. Both listener
	 * callbacks are empty.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}
			@Override
			public void onAdLoaded() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner follows the activity lifecycle: it is resumed here, paused in onPause and
		// destroyed in onDestroy. This happens even when it was hidden for subscribers and never
		// loaded.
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
