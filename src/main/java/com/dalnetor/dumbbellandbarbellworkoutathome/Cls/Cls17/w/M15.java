/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF loaded from assets,
 * and a 35-second countdown with a draining progress bar and optional spoken and whistle cues. The
 * countdown, the pause, continue, back and close controls, and the info screens all coordinate
 * through the shared fields isPaused, isCanceled and timeRemaining. Any control that pauses sets a
 * flag, and the running timer cancels itself on its next tick. Continuing builds a fresh timer
 * from the saved remaining time. Stored subscription flags decide whether a banner ad is loaded
 * and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.DialogInfoClases17NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
	/**
	 * Private preferences file holding the subscription flags; voice and whistle settings live
	 * separately in the default preferences held by sharedPref.
	 */
	public static final String PREF_FILE = "MyPrfDB";
	/**
	 * Registered as a test device on every ad request built in this class.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	private TTSManager ttsManager = null;
	/**
	 * Checked on every tick; while either this or isCanceled is true, the running timer cancels
	 * itself instead of updating the views.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
	private int duration;
	ImageView ejer8;
	ImageView ejer9;
	ImageView ejer10;
	ImageView ejer11;
	ImageView ejer12;
	ImageView ejer13;
	ImageView ejer14;
	ImageView ejer15;
	private GifImageView gifImageView;
	/**
	 * Milliseconds left as of the last tick that ran while not paused; the continue button starts
	 * its new timer from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

	private SharedPreferences getPreferenceObject() {
		// Mode 0 is private mode; going through the application context makes the lookup
		// independent of this activity instance.
		return getApplicationContext().getSharedPreferences(M15.PREF_FILE, 0);
	}
	private InterstitialAd mInterstitialAd;
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(M15.PREF_FILE, 0);
		return pref.edit();
	}
	public boolean getSubscribeItemValueFromPref(String key) {
		// An absent key reads as false, meaning not subscribed.
		return getPreferenceObject().getBoolean(key, false);
	}
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously, so a read made right after sees the new value.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	/*Bottom banner*/
	private AdView mBottomBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		// The fixed exercise data for this screen; the same four values are later passed to the
		// detail screen.
		ejercicioName = getResources().getString(R.string.z39);
		ejercicioDesc = getResources().getString(R.string.Desc_z39);
		ejercicioGif = "z39.gif";
		ejercicioVideo = "GzjEFH4ioqY";
		// The shared layout has slots ejer8 to ejer15, and each is hidden here.
		ejer8 = findViewById(R.id.ejer8);
		ejer8.setVisibility(ImageView.GONE);
		ejer9 = findViewById(R.id.ejer9);
		ejer9.setVisibility(ImageView.GONE);
		ejer10 = findViewById(R.id.ejer10);
		ejer10.setVisibility(ImageView.GONE);
		ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(ImageView.GONE);
		ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(ImageView.GONE);
		ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(ImageView.GONE);
		ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(ImageView.GONE);
		ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(ImageView.GONE);
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_17);
		gifImageView = findViewById(R.id.gifImageView);
		try {
			// The whole GIF is read into a byte array before being handed to the view; on an
			// IOException the view gets no frames, but the rest of the screen still works.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {}
		// Final copies so the anonymous click listener below can capture them.
		final String title = ejercicioName;
		final String description = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;
		final LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
				// Pausing here makes the running timer cancel itself on its next tick, while
				// timeRemaining keeps its value for a later continue.
				isPaused = true;
				Context context = M15.this;
				Intent intent = new Intent(M15.this, DetailActCls.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", description);
				intent.putExtra("gif", gifName);
				intent.putExtra("video", videoId);
				M15.this.startActivity(intent);
			}
		});

		ImageView icono1 = findViewById(R.id.ejer7);
		icono1.setImageResource(R.drawable.ic_tool_8);

		// Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches, both
		// defaulting to true when unset.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Countdown length in seconds, used both for the initial milliseconds and as the progress
		// divisor.
		duration=Integer.parseInt("35");

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases17NoEquip(M15.this);
			}
		});

		/*Bottom banner*/
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		// Only the monthly key decides: when it is true, the banner is hidden whatever the other
		// two keys hold; otherwise a banner ad is requested.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		}
		else{
			setUpBottomBanner();
		}
		final ImageView contin = findViewById(R.id.continuar);
		contin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				// Any earlier timer is cancelled first, so two timers never update the views at
				// once.
				if (countDownTimer != null) {
				    countDownTimer.cancel();
				}
				// Resumes from the saved milliseconds with a 100 ms tick interval.
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long timeRemaining) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(timeRemaining / 1000));
							// Converts milliseconds to a 0 to 100 scale: with duration 35, 35000
							// ms gives 35000 / 350 = 100, and 17500 ms gives 50.
							int progress = (int) (timeRemaining / (duration * 10));
							progressBar.setProgress(progress);
							// The tick parameter shadows the field, so the qualified name is
							// needed to store the value for the next continue.
							M15.this.timeRemaining = timeRemaining;
						} else {
							cancel();
						}
					}

					public void onFinish() {
						onCountdownFinish();
					}
				};
				countDownTimer.start();
				if (sharedPref.getBoolean("voz", true)){
					String msg = getResources().getString(R.string.sn_weiter);
					// ttsManager is assigned later in onCreate, but it is already set by the time
					// a click can arrive.
					M15.this.ttsManager.initQueue(msg);
				}
			}
		});
		final ImageView pausar = findViewById(R.id.pausa);
		pausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)){
					String msg = getResources().getString(R.string.sn_pause);
					M15.this.ttsManager.initQueue(msg);
				}
				// The spoken cue is queued before the flag is set; the timer stops itself at its
				// next tick.
				isPaused = true;
			}
		});
		final ImageView atras = findViewById(R.id.left);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags stops the timer before the screen is replaced by P15 with no
				// transition animation.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)){
					String msg = getResources().getString(R.string.pausa);
					String ej = ejercicioName;
					M15.this.ttsManager.initQueue(msg+ej);
				}
				Intent intent = new Intent(M15.this, P15.class);
				M15.this.startActivity(intent);
				M15.this.overridePendingTransition(0, 0);
				finish();
			}
		});
		final ImageView adelanta = findViewById(R.id.right);
			// Forward navigation is not offered on this screen.
			adelanta.setVisibility(View.GONE);
		final ImageView cerrar = findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = M15.this;
				// Opens the exit confirmation and pauses the countdown while it is showing.
				new DialogCerrarRutina(context);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
									   public void onClick(View v) {
										   gifImageView.stopAnimation();
										   isPaused = true;
										   // Pauses the exercise and offers a plain-text share
										   // through the system chooser.
										   Intent share = new Intent(Intent.ACTION_SEND);
										   share.setType("text/plain");
										   share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
										   startActivity(Intent.createChooser(share, "Share with"));
									   }
								   }
		);

		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar 180 degrees draws it mirrored, so it drains from the opposite end as
		// progress falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// Created before the first timer starts so that both the finish cue and the button cues
		// have a speaker.
		this.ttsManager = new TTSManager();
		this.ttsManager.init(this);
		
		// The first run covers the full duration, 35 × 1000 = 35000 ms, using the same tick logic
		// as the continue button.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			public void onTick(long timeRemaining) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(timeRemaining  / 1000));
					int progress = (int) (timeRemaining / (duration * 10));
					progressBar.setProgress(progress);
					M15.this.timeRemaining = timeRemaining;
				} else {
					cancel();
				}
			}
			public void onFinish() {
				onCountdownFinish();
			}
		};
		countDownTimer.start();

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		// Each time the interstitial is closed, another one is requested, so the next exit has an
		// ad loading.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The GIF animates only while the activity is visible; onStop halts it.
		gifImageView.startAnimation();
	}
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back does not leave directly; it shows the same exit confirmation as the close button
		// and pauses.
		Context context = M15.this;
		new DialogCerrarRutina(context);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	/**
	 * Shows the end state with progress 0 and the end text, then plays the whistle and speaks the
	 * end text if the respective settings allow.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
			textView.setText(R.string.end);
			gifImageView.stopAnimation();
		if(sharedPref.getBoolean("pito",true)){
			SoundPool.playWhistle(getApplicationContext());
		}
		if(sharedPref.getBoolean("voz",true)){
			String msg = getResources().getString(R.string.end);
			ttsManager.initQueue(msg);
		}
	}
	/**
	 * Constructing this shows the dialog immediately. Its close and continue buttons only dismiss
	 * it, and the countdown stays paused until the continue control on the screen is used.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button dialogButton = (Button) dialog.findViewById(R.id.buttonSalir);
			Button dialogButtonContinue = dialog.findViewById(R.id.buttonContinuar);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Exits to Cl17Act; an interstitial is shown only when the monthly flag is
					// false, and isCanceled stops any timer before this activity finishes.
					startActivity(new Intent(getApplicationContext(), Cl17Act.class));
					if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
						if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					}else{
						mInterstitialAd.show();
					}
					isCanceled= true;
					dialog.dismiss();
					finish();
				}
			});
			dialogButtonContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	private void requestNewInterstitial() {
		// Builds a fresh request each time, because the ad is reloaded after every close.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	/*Bottom banner*/
	private void setUpBottomBanner() {
		// The listener callbacks are empty, so loading the banner has no side effects here.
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
		// Forwards the lifecycle to the banner so it pauses and resumes its work along with the
		// activity.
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
		// Stops the current timer so that no tick updates views after destruction; onCreate always
		// assigns it.
		countDownTimer.cancel();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
