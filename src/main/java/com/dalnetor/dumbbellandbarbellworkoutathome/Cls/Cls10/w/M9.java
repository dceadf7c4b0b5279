/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title and an animated
 * GIF read from assets, then counts down 40 seconds with a progress bar and a seconds label. When
 * the count ends it plays a whistle, speaks the next exercise name and starts P15. The pause,
 * continue, previous (P9), next (P15), close and back controls steer the countdown through the
 * shared isPaused and isCanceled flags, which each tick checks before cancelling its own timer.
 * onStop and onStart work together through resumeOnStart to stop and restart the countdown when
 * the screen is hidden and shown again. Stored subscription flags decide whether banner and
 * interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
	/** Propertie **/
	public static final String PREF_FILE = "MyPrfDB";
	// Get saved preference object
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	// Get the editor to edit the saved value
	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}
	// Get the item was subscribed or not from saved preference
	public boolean getSubscribeItemValueFromPref(String key) {
		// Returns false when the key was never saved, so a user with no stored flag is treated as
		// not subscribed and gets ads.
		return getPreferenceObject().getBoolean(key, false);
	}
	// Save items to preference that was subscribed
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		// commit writes synchronously, and its boolean result is ignored.
		getPreferenceEditObject().putBoolean(key, value).commit();
	}
	/** End of Propertie **/
	private TTSManager ttsManager = null;
	/**
	 * Default shared preferences, read for the "voz" and "pito" switches; both default to true
	 * when unset.
	 */
	private SharedPreferences sharedPref;
	private GifImageView gifImageView;
	/**
	 * Exercise length in seconds. It is also the base of the progress divisor, so progress runs
	 * from 100 down to 0.
	 */
	private int duration;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // adMob
	private com.google.android.gms.ads.AdView mBottomBanner;
	private InterstitialAd mInterstitialAd;
	/**
	 * Every tick reads isPaused and isCanceled; either one makes the running timer cancel itself
	 * on its next tick instead of being cancelled directly.
	 */
	private boolean isPaused = false;
	private boolean isCanceled = false;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Remaining milliseconds from the last tick that ran while not paused; continue builds its new
	 * timer from this value. It is 0 until the first such tick.
	 */
	private long timeRemaining = 0;//millisUntilFinished
	/**
	 * The timer started most recently, kept so continue and onStop can cancel it.
	 */
	private CountDownTimer currentTimer;
	/**
	 * Set by onStop when it interrupted a running countdown, so onStart knows to resume it.
	 */
	private boolean resumeOnStart = false;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		// Exercise data for this screen; ejercicioNext is the name spoken when moving on to P15.
		ejercicioName = getResources().getString(R.string.z42);
		ejercicioDesc = getResources().getString(R.string.Desc_z42);
		ejercicioGif = "z42.gif";
		ejercicioVideo = "KM56YRZ-RJ8";
		ejercicioNext = getResources().getString(R.string.z43);
		ejer11 = (ImageView) findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = (ImageView) findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = (ImageView) findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = (ImageView) findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = (ImageView) findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_10);
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);// gif
		// The GIF is read fully into memory and handed to the view; if the asset cannot be opened,
		// the exception is swallowed and the view stays empty.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}// end gif
		// Final copies so the anonymous info listener can capture the values.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;
		ejer9 = (ImageView) findViewById(R.id.ejer9); ejer9.setImageResource(R.drawable.ic_tool_8);
		LinearLayout Info = (LinearLayout) findViewById(R.id.info);
		Info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Stopping the GIF and setting isPaused before opening the detail screen makes the
				// countdown cancel itself on its next tick; the user resumes with continue.
				gifImageView.stopAnimation();isPaused = true;
					Intent intent = new Intent(M9.this, DetailActCls.class);
					intent.putExtra("titulo", title);
					intent.putExtra("desc", desc);
					intent.putExtra("gif", gif);
					intent.putExtra("video", video);
					startActivity(intent);
			}
		});
		// shared prefs
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// get duration time
		String time = "40";
		// Fixed at 40 seconds, so the first timer runs 40000 ms.
		duration = Integer.parseInt(time);
		ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gifImageView.stopAnimation();isPaused = true;
				DialogInfoClases10NoEquip dialog = new DialogInfoClases10NoEquip(M9.this);
			}
		});
//////////////////////////////*	Create and Cancel Ad for subscribe users */
		mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
		// Display banner ad if did not subscribe
		if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
			// Only the monthly key decides here. When it is true the banner is hidden and the
			// nested checks set the same visibility again; otherwise the banner is loaded.
			mBottomBanner.setVisibility(View.GONE);// monthly subscribed
			if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
				mBottomBanner.setVisibility(View.GONE);// biyearly also
				if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
					mBottomBanner.setVisibility(View.GONE);// yearly also
				}
			}
		} else {
			setUpBottomBanner();
		}
//////////////////////////////*	End of the Ad for subscribe users */
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both flags are reset before the new timer starts; otherwise its first tick would
				// see the old flags and cancel it at once.
				gifImageView.startAnimation();
				isPaused = false; isCanceled = false;
				// Continuing builds a fresh timer from the last saved remaining time. The old
				// timer is cancelled here so only one timer runs.
				if (currentTimer != null) currentTimer.cancel();
				// Example: paused with 23400 ms left, the new timer starts at 23400 and the label
				// shows 23 on its first tick.
				CountDownTimer mCountDownTimer = new CountDownTimer(timeRemaining, 100) {//
					public void onTick(long millisUntilFinished) {
						if ( !isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Progress is the remaining time as a percentage. With duration 40 the
							// divisor is 400, so 40000 ms gives 100 and 10000 ms gives 25.
							int progress = (int) (millisUntilFinished / (duration* 10));
							progressBar.setProgress(progress);// to estimate progress in percentage, devide on (T*10) instead of (T*1000)
							timeRemaining = millisUntilFinished;//grab last remaining second most near to 1000 ms
						} else{ cancel();}
					}
					public void onFinish() {
						onCountdownFinish();
					}
				};
				mCountDownTimer.start();
				currentTimer = mCountDownTimer;
				if ( sharedPref.getBoolean("voz", true) ) {
					String announcement = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(announcement);
				}
			}
		});
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pause only sets the flag. The running timer cancels itself on its next tick,
				// leaving timeRemaining at the last value read before the pause.
				gifImageView.stopAnimation();
				if ( sharedPref.getBoolean("voz", true) ) {
					// announcement
					String announcement = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(announcement);
				}
				isPaused = true;
			}
		});
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel Countdown, set onPause and also set onReset
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String announcement = getResources().getString(R.string.pausa);
					String name = ejercicioName;
					ttsManager.initQueue(announcement + name);
				}
				// Going back opens P9 with no transition animation and finishes this screen, so
				// the countdown is not resumed here.
				Intent intent = new Intent(M9.this, P9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel Countdown, set onPause and also set onReset
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String announcement = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(announcement + name);
                }
                // Skipping forward opens P15, the same target as normal completion, but without
                // the whistle.
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
				overridePendingTransition(0, 0);
                finish();
            }
        });
		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The dialog does not stop the countdown itself. Setting isPaused makes the timer
				// cancel on its next tick, and the dialog's continue button only dismisses it, so
				// the user must press continue to resume.
				new DialogCerrarRutina(M9.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		ImageView share = (ImageView) findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees flips the bar, so the falling progress shrinks from the other
		// end.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		// Created before the first timer starts. The click listeners use it only after onCreate
		// returns, by which time it is set.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// Example: duration 40 gives 40000 ms.
		long total = duration*1000;
		CountDownTimer mCountDownTimer = new CountDownTimer(total, 100) {
			public void onTick(long millisUntilFinished) {
				if ( !isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration* 10));
					progressBar.setProgress(progress);// to estimate progress in percentage, devide on (T*10) instead of (T*1000)
					timeRemaining = millisUntilFinished;//grab last remaining second most near to 1000 ms
				} else{ cancel(); }
			}
			public void onFinish() {
				onCountdownFinish();
			}
		};
		mCountDownTimer.start();
		currentTimer = mCountDownTimer;

		// Create interstitial.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			// Each time an interstitial is closed, the next one is loaded so a later exit can show
			// it.
			public void onAdClosed() {
				// Preload the next ad
				requestNewInterstitial();
			}
		});
		// Create ad request
		requestNewInterstitial();



	}

	protected void onStart() {
		super.onStart();
		// Restarts the GIF on every start, even when the countdown stays paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Resuming reuses the continue handler, so the flags are reset and a new timer is
			// built from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}
	protected void onStop() {
		super.onStop();
		// Only a countdown that is actually running is stopped and marked for resume; one the user
		// paused stays paused after returning.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// Cancelled directly here rather than waiting for the next tick.
			currentTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	public void onBackPressed() {
		// ask before leaving the routine instead of going back
		new DialogCerrarRutina(M9.this);
		gifImageView.stopAnimation();
		isPaused = true;
		return;
	}

	/**
	 * Builds and shows the close-routine dialog from its constructor, so callers only need to
	 * construct it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Because the dialog is cancelable, an outside tap or back dismisses it the same way
			// as continue, leaving the countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			// Buttons
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Opens Cl10Act, then shows the interstitial only when the monthly key is
					// false; the nested checks on the other keys take no action.
					startActivity(new Intent(getApplicationContext(), Cl10Act.class));
					/** Show Ad for only free-users. First Check on subscribed items*/
					if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
						if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
							if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
							}
						}
					} else {
						mInterstitialAd.show();// show Ad for only free users
					}
					// This flag makes the activity's timer stop on the next tick, so the countdown
					// cannot move to the next screen later.
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
////////////////////////////////////////////////////////////////////////////////
	/**
	 * Will be called when coundown will finish
	 */
	private void onCountdownFinish() {
		// Sets the bar to 0 because the last tick can leave it above zero.
		progressBar.setProgress(0);
		// check 'pito'
		if ( sharedPref.getBoolean("pito", true) ) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if ( sharedPref.getBoolean("voz", true) ) {
			String announcement = getResources().getString(R.string.pausa);
			String name = ejercicioNext;
			ttsManager.initQueue(announcement + name);
		}
		// Moves on to P15 and finishes, the same target as the right button.
		Intent intent = new Intent(M9.this, P15.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
	/**
	 * Called only when the monthly key is false. It builds a request that registers DEVICE_ID as a
	 * test device and loads the banner; the listener callbacks are empty.
	 */
	private void setUpBottomBanner() {
		// Create ad request.
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);// loadAd
		mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
			public void onAdLoaded() {
			}
			public void onAdClosed() {
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// mBottomBanner comes from findViewById in onCreate, so these null checks only matter if
		// the layout lacks that view.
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
	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	private void requestNewInterstitial() {
		// Each call builds a new request with DEVICE_ID as the test device and loads it into the
		// single interstitial.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mInterstitialAd.loadAd(adRequest);
	}

}
