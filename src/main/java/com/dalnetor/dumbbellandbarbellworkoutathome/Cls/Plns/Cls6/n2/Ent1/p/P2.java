/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, counts down 40 seconds on a text view and a progress bar, then plays a whistle or
 * speaks the exercise name (per the "pito" and "voz" settings) and opens M2. The countdown is
 * steered by isPaused, isCanceled and timeRemaining, which the pause, continue, skip and close
 * handlers and the onStop/onStart pair share. Setting a flag makes the running timer cancel itself
 * on its next tick, and continuing builds a fresh timer from the saved remainder. Banner and
 * interstitial ads appear unless the monthly subscription flag in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
public class P2 extends AppCompatActivity {

	private ProgressBar progressBar;
	private int duration;
	private TextView textView;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	// Set by every handler that stops the step; the timer checks it on each tick instead of being
	// cancelled directly, so a pause takes effect within one 100 ms tick.
	private boolean isPaused = false;
	// Set by the skip buttons and the exit dialog; unlike isPaused it marks the step as abandoned,
	// so onStop will not schedule an automatic resume.
	private boolean isCanceled = false;
	// Milliseconds left at the last tick that ran unpaused; Continue uses it as the length of the
	// new timer.
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	// Set by onStop when it interrupts a running countdown and consumed once by onStart, which
	// then replays a Continue click.
	private boolean resumeOnStart = false;
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private GifImageView gifImageView;
	
    // Shared preferences file holding the subscription flags
    public static final  String PREF_FILE      = "MyPrfDB";
    // Test device registered for ad requests
    public static final  String DEVICE_ID      = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Bottom ad banner
    private AdView              mBottomBanner;
	
   // Mode 0 is Context.MODE_PRIVATE; these helpers use PREF_FILE, not the default preferences that
   // hold "pito" and "voz".
   private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
   }   
   private SharedPreferences.Editor getPreferenceEditObject() {
       SharedPreferences pref = 
               getApplicationContext().getSharedPreferences(PREF_FILE, 0);
       return pref.edit();
   }

   // A key that was never stored reads as false, so a user with no saved flag counts as not
   // subscribed and is shown ads.
   public boolean getSubscribeItemValueFromPref(String subscribeSku) {
       return (getPreferenceObject().getBoolean(subscribeSku, false));
   }
  
   // commit writes synchronously, so the flag is on disk before this method returns.
   public void saveSubscribeItemValueToPref(String subscribeSku, boolean value) {
       getPreferenceEditObject().putBoolean(subscribeSku, value).commit();
   }
	
	

    private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView imageView = findViewById(R.id.buttonInfoClases);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Pausing here stops the countdown on its next tick; the user restarts it with
				// Continue.
				new DialogInfoClases6Nivel2Entreno1(P2.this);
			}
		});


		 // The previous exercise's name, spoken when the user skips back to M1; ejercicioName is
		 // spoken when finishing or skipping forward to M2.
		 ejercicio0Name = getResources().getString(R.string.z11);
		ejercicioName = getResources().getString(R.string.z15);
		ejercicioDesc = getResources().getString(R.string.Desc_z15);
		ejercicioGif = "z15.gif";
		ejercicioVideo = "SzlE8B9SV6U";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		// A read failure leaves the view without a GIF, and onCreate carries on.
		try {
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {}

		ImageView icIco = findViewById(R.id.ejer2);
		icIco.setImageResource(R.drawable.ic_ejercicios);
		icIco.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);


		// Final copies so the anonymous click listener below can capture them.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(P2.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);

			}
		});



		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		////////////////////////////////////////BLOG ANUNCIO///////////////////////////////////////////////////////////////////////////////

		// Hide the bottom banner for subscribers, otherwise load it
		mBottomBanner = findViewById(R.id.av_bottom_banner);

		// The banner is hidden exactly when the monthly flag is true; the nested biyearly and
		// yearly checks only repeat the hiding, and any other case loads the banner.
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



///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////ZONA DE CODIGO CRONOMETRO/////////////////////////////////////////////////////////////////////////

		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Step length in seconds; it also scales the remaining milliseconds to the progress bar.
		duration = Integer.parseInt("40");

		progressBar = findViewById(R.id.progressBar);
		// Rotated half a turn, so the bar is drawn mirrored as its progress falls from full to
		// empty.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 40 * 1000 = 40000 ms; the int product is widened to long after multiplying.
		final long timeInMs = duration * 1000;

		countDownTimer = new CountDownTimer(timeInMs, 100) {
			@Override
			public void onTick(long l) {

				if (!isPaused && !isCanceled) {

					// Integer division truncates, so 39950 ms left shows as 39.
					textView.setText(String.valueOf(l / 1000));

					// Divides by duration * 10 = 400, giving percent of the full time: 40000 ms
					// gives 100, 20000 ms gives 50.
					int pro = (int) (l / (duration * 10));
					progressBar.setProgress(pro);

					// Updated only while running, so after a pause it holds the last value shown,
					// which Continue resumes from.
					timeRemaining = l;

				} else {

					// The timer stops itself here from inside its own callback; pause and skip
					// handlers only set flags and rely on this.
					cancel();
				}
			}

			@Override
			public void onFinish() {

				// Both cues default to on when the settings were never saved.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {

					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				progressBar.setProgress(0);

				Intent intent = new Intent(P2.this, M2.class);
				startActivity(intent);

				overridePendingTransition(0, 0);
				// Closes this activity and the ones below it in the task, so going back from M2
				// does not land on a finished step.
				finishAffinity();
			}

		}.start();

		ImageView buttonCerrar = findViewById(R.id.buttonClose);
		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog's own continue and close buttons only dismiss it, so the countdown
				// stays paused until the Continue control is pressed.
				new DialogCerrarRutina(P2.this);

				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent sendIntent = new Intent()
						.setAction(Intent.ACTION_SEND)
						.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome")
						.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));

			}
		});

		ImageView buttonContinuar = findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (sharedPref.getBoolean("voz", true)) {

					String text = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(text);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// Resuming after a pause starts from the remainder, e.g. a pause at 23400 ms
				// resumes with a 23400 ms timer and the bar at 58.
				long millisecondsRemaining = timeRemaining;

				// Any earlier timer is cancelled first, and resuming builds a new timer from the
				// saved remainder rather than restarting the old one.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Copies the first timer's callbacks; any change to tick or finish behaviour has
				// to be made in both places.
				countDownTimer = new CountDownTimer(millisecondsRemaining, 100) {
					@Override
					public void onTick(long l) {

					if (!isPaused && !isCanceled) {

						textView.setText(String.valueOf(l / 1000));

						int pro = (int) (l / (duration * 10));
						progressBar.setProgress(pro);

						timeRemaining = l;

					} else {

						cancel();
					}
				}

				@Override
				public void onFinish() {

					if (sharedPref.getBoolean("pito", true)) {
						SoundPool.playWhistle(getApplicationContext());
					}
					if (sharedPref.getBoolean("voz", true)) {
						String text = ejercicioName;
						ttsManager.initQueue(text);
					}

					progressBar.setProgress(0);

					Intent intent = new Intent(P2.this, M2.class);
					startActivity(intent);

					overridePendingTransition(0, 0);
					finishAffinity();
				}

			}.start();

			}
		});


		ImageView buttonPausar = findViewById(R.id.pausa);
		buttonPausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The timer object lives on until its next tick sees the flag and cancels it;
				// timeRemaining keeps the last running value.
				gifImageView.stopAnimation();
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {

					String text = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(text);
				}
			}
		});

		ImageView buttonLeft = findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both flags make the running timer cancel itself on its next tick and stop onStop
				// from scheduling a resume.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {

					String text = ejercicio0Name;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(P2.this, M1.class);
				startActivity(intent);

				overridePendingTransition(0, 0);
				// Only this activity is finished here, unlike the finishAffinity used when the
				// countdown ends.
				finish();
			}
		});

		ImageView buttonRight = findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {

					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				Intent intent = new Intent(P2.this, M2.class);
				startActivity(intent);

				overridePendingTransition(0, 0);
				finish();
			}
		});

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// Defined in res/values/strings.xml
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();

		// Set an AdListener for the InterstitialAd.
		mInterstitialAd.setAdListener(new AdListener() {

			// Called when the Interstitial Ad is closed.
			@Override
			public void onAdClosed() {
				// Loads a new ad after each close, so one can be ready for the next exit.
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
		gifImageView.startAnimation();
        // After onStop interrupted a running countdown, replaying a Continue click rebuilds the
        // timer from timeRemaining and, with "voz" on, speaks the continue prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that was actually running is marked for resume; a step the user paused
		// stays paused on return.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
    public void onBackPressed() {

    	// Back opens the exit dialog instead of leaving, and the countdown pauses until Continue.
    	new DialogCerrarRutina(P2.this);

		gifImageView.stopAnimation();
		isPaused = true;
    }// onBackPressed()
    
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////BlOG ANUNCIO INTERSTITIAL/////////////////////////////////////////////////////////////////////////////////



	private class DialogCerrarRutina {

		/**
		 * Building the object shows the dialog straight away; no reference to it is kept.
		 */
		private DialogCerrarRutina(final Context context) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so back or an outside touch also dismisses it, leaving the step paused
			// like the close and continue buttons do.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.dialog_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dialog.dismiss();
				}

			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Clears this task's activities, then opens Clase6Nivel2Entreno1 as the new
					// screen.
					finishAffinity();

					startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));


					// As with the banner, only the monthly flag matters: the interstitial is shown
					// exactly when it is false.
					if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

						if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

							if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

							}

						}
					}else {
						mInterstitialAd.show();
					}

					// Marks the step abandoned so onStop, which follows when this activity closes,
					// will not schedule a resume.
					isCanceled = true;
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dialog.dismiss();
				}

			});

			dialog.show();
		}

	}



/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////BlOG ANUNCIO BANNER///////////////////////////////////////////////////////////////////////////////////////
	
    // Setup the Bottom Banner
    private void setUpBottomBanner() {
        
        // Each banner request registers DEVICE_ID as a test device.
        AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading ad in background
        mBottomBanner.loadAd(bottomAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }	
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Resume the Activity
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate for every user, so a hidden banner is still
        // paused, resumed and destroyed with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // Pause the Activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
       }
    
    // Destroy the activity
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////BlOG ANUNCIO FULL BANNER//////////////////////////////////////////////////////////////////////////////////

    private void requestNewInterstitial() {

        // Called once from onCreate and again after each interstitial close, each time with the
        // same test-device setting as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
    
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


}
