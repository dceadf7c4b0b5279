/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, then counts down 20 seconds on a text view and a progress bar, and when time runs out it
 * whistles, speaks the next exercise's name and opens P6. The click handlers and the countdown
 * callbacks share isPaused, isCanceled and timeRemaining. Pausing only sets a flag, and the
 * running timer cancels itself on its next tick. Resuming builds a fresh timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause and later resume a running countdown. A stored
 * subscription flag hides the banner ad and skips the interstitial on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.Clase6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.DialogInfoClases6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

	/**
	 * Name of the private preferences file that holds the subscription flags, separate from the
	 * default preferences read through sharedPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;

	private SharedPreferences sharedPref;

	private GifImageView gifImageView;

	private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;

	private ProgressBar progressBar;

	private int duration;
	private TextView textView;

	private TTSManager ttsManager = null;

	private boolean isPaused = false;
	private boolean isCanceled = false;

	/**
	 * Milliseconds left at the last tick that ran while the countdown was neither paused nor
	 * canceled; the continue button restarts from this value.
	 */
	private long timeRemaining = 0L;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop when a running countdown was interrupted, so that onStart can resume it once.
	 */
	private boolean resumeOnStart = false;


	/**
	 * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =
				getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	//Call to get value from preference
	public boolean getSubscribeItemValueFromPref(String item_key) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(item_key, false);
	}

	//Call to save value in preference
	public void saveSubscribeItemValueToPref(
			final String item_key, final boolean flag) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		// commit writes the value before returning, so a read right after this call sees the new
		// flag.
		editor.putBoolean(item_key, flag).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio_tabata);

		ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttoninfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases6Nivel3Entreno4(M5.this);
			}
		});

		ejercicioName = getResources().getString(R.string.z43);
		ejercicioDesc = getResources().getString(R.string.Desc_z43);
		ejercicioGif = "z43.gif";
		ejercicioVideo = "4h8Kr1iYGqs";

		ejercicioNext = getResources().getString(R.string.z49);

		ImageView clase = (ImageView) findViewById(R.id.image);
		clase.setImageResource(R.drawable.clases_06);

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try
		{
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();

		}
		catch (IOException e)
		{
		}

		// Final copies so the info click listener below can capture them.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;

		ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
		ejer5.setImageResource(R.drawable.ic_tool_8);

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				gifImageView.stopAnimation();
				isPaused = true;
				Intent dos = new Intent(M5.this, DetailActCls.class);
				dos.putExtra("titulo",title);
				dos.putExtra("desc", desc);
				dos.putExtra("gif", gifName);
				dos.putExtra("video", videoId);
				startActivity(dos);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Countdown length in seconds; the timer and the progress math below both derive from it.
		duration = Integer.parseInt("20");

		// Initiate banner ad
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides here: when it is true, every nested branch just hides the
		// banner, and when it is false the banner is loaded whatever the other two flags hold.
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

		ImageView weiter = (ImageView) findViewById(R.id.continuar);
		weiter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;

				// Resuming cancels the earlier timer and builds a new one from timeRemaining.
				if (countDownTimer != null)
				{
					countDownTimer.cancel();
				}
				// Ticks every 100 ms. With 9500 ms remaining, the text shows 9500/1000 = 9 and the
				// progress is 9500/(20*10) = 47.
				countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100)
				{
					public void onTick(long millisUntilFinished)
					{
						// Checking the flags on every tick is what makes pause, back, next and
						// exit take effect: a flagged timer cancels itself within about 100 ms and
						// leaves timeRemaining at its last value.
						if (!isPaused && !isCanceled)
						{
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
						else
							cancel();
					}

					public void onFinish()
					{
						onCountdownFinish();
					}
				}.start();

				// The "voz" preference gates every spoken cue and counts as on when it was never
				// set.
				if (sharedPref.getBoolean("voz", true))
				{
					String weiter = getResources().getString(R.string.sn_weiter);

					ttsManager.initQueue(weiter);
				}
			}
		});

		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				gifImageView.stopAnimation();

				if (sharedPref.getBoolean("voz", true))
				{
					String onPause = getResources().getString(R.string.sn_pause);

					ttsManager.initQueue(onPause);
				}
				isPaused = true;
			}
		});

		ImageView back = (ImageView) findViewById(R.id.left);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)                                                                                                              
			{
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true))
				{
					String previous = getResources().getString(R.string.pausa)+ejercicioName;

					ttsManager.initQueue(previous);
				}

				// Opens the previous step with no transition animation and finishes this one, so
				// it does not stay on the back stack.
				Intent one = new Intent(M5.this, P5.class);
				startActivity(one);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView next = (ImageView) findViewById(R.id.right);
		next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true))
				{
					String nextE = getResources().getString(R.string.pausa)+ejercicioNext;

					ttsManager.initQueue(nextE);
				}

				// Skips straight to P6, the same screen the countdown opens when it ends.
				Intent last = new Intent(M5.this, P6.class);
				startActivity(last);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttoncerrar = (ImageView) findViewById(R.id.buttonClose);
		buttoncerrar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				new DialogCerrarRutina(M5.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView bshare = (ImageView) findViewById(R.id.buttonShare);
		bshare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

				String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

				startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotated 180 degrees, so the bar is drawn mirrored while its progress falls from 100
		// toward 0.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

		// Created before the first countdown starts, because onCountdownFinish and the click
		// handlers call initQueue on it.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 20 seconds become 20000 ms. At the first ticks the progress is 20000/200 = 100, and the
		// text reads 19 once a tick reports under 20000 ms.
		long duracion = duration*1000;
			countDownTimer = new CountDownTimer(duracion, 100) {
				public void onTick(long millisUntilFinished) {
					if (!isPaused && !isCanceled) {
						textView.setText(String.valueOf(millisUntilFinished / 1000));
						final int progress = (int) (millisUntilFinished / (duration * 10));
						progressBar.setProgress(progress);
						timeRemaining = millisUntilFinished;
					} else
						cancel();
				}

				public void onFinish() {
					onCountdownFinish();
				}
			}.start();

		// Prepare an Interstitial Ad Listener
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Each time an interstitial is closed, another is requested so the next exit has one
		// loading.
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				// Prepare another interstitial
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		gifImageView.startAnimation();
		// On the first start resumeOnStart is false, so this only restarts the GIF; after an
		// interrupted stop it resumes the countdown through the continue handler.
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Only a countdown that was running gets marked for resume; one that was already paused or
		// canceled stays stopped after the activity returns.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}

		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed()
	{
		// The back key asks for confirmation through the same dialog as the close button instead
		// of leaving the screen.
		new DialogCerrarRutina(M5.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called from either timer's onFinish. It zeroes the bar, plays the whistle when the "pito"
	 * preference is on (default true), announces the next exercise and replaces this screen with
	 * P6.
	 */
	private void onCountdownFinish()
	{
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true))
		{
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true))
		{
			String next = getResources().getString(R.string.pausa)+ejercicioNext;

			ttsManager.initQueue(next);
		}

		Intent last = new Intent(M5.this, P6.class);
		startActivity(last);
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner() {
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
	public void onResume() {
		super.onResume();
		// The banner ad view is forwarded the activity's resume, pause and destroy events.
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

	// Loads a new interstitial ad
	private void requestNewInterstitial()
	{
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * The constructor builds and shows the dialog itself; callers only create the object and do
	 * not keep it.
	 */
	private class DialogCerrarRutina
	{
		private DialogCerrarRutina(Context context)
		{
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttoncerrar =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
			Button sigue = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttoncerrar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			exit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
						// Exit opens the training overview, shows the interstitial unless the
						// monthly flag is set, then cancels the countdown and finishes this
						// screen.
						startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
						if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
							if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
								if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
									// A subscribe has been subscribed so no need to display Ad.
								}
							}
						} else {
							mInterstitialAd.show();
						}

					// Cancels the countdown on its next tick and keeps onStop from scheduling a
					// resume.
					isCanceled = true;
						dialog.dismiss();
						finish();
				}
			});

			sigue.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

}
