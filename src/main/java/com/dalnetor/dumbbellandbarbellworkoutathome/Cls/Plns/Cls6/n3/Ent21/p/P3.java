/*
 * An Android activity that runs a 25-second countdown for one exercise of a routine. It shows a
 * GIF from assets, the remaining seconds and a progress bar. onCreate builds the screen and starts
 * a CountDownTimer whose onTick stores the remaining milliseconds in timeRemaining. The play
 * button builds a fresh timer from that value. Pause, info, share, close and back only set
 * isPaused, and the running timer then cancels itself on its next tick. When the countdown
 * finishes or the right arrow is pressed, the activity optionally whistles and speaks
 * ejercicioName, then opens M3. The left arrow opens M2. onStop and onStart suspend and resume a
 * running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.Clase6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.DialogInfoClases6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

	/**
	 * Passed to addTestDevice on every ad request built in setUpBottomBanner.
	 */
	public static final String 	DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	/**
	 * Name of the preferences file that holds the subscription flags; the "pito" and "voz"
	 * switches come from the default preferences in sharedPref instead.
	 */
	public static final String 	PREF_FILE = "MyPrfDB";

	/**
	 * Looked up only to be hidden in onCreate; this screen uses none of these slots.
	 */
	ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

	private SharedPreferences 	sharedPref;
	private AdView mBottomBanner;
	/**
	 * Countdown length in seconds, used both for the start time and for scaling the progress bar.
	 */
	private int 		duration;
	private TextView 	 textView;

	private ProgressBar progressBar;

	private TTSManager ttsManager = null;

	/**
	 * Both flags are checked on every tick; if either is true, that tick cancels the timer instead
	 * of updating the views, so a pause takes effect up to 100 ms late. isCanceled is set only
	 * when leaving the screen.
	 */
	private boolean isPaused	= false;
	private boolean isCanceled	= false;

	/**
	 * Last millisecond value seen by onTick; the play button and the onStart resume restart from
	 * it, so it must be updated before any pause.
	 */
	private long timeRemaining		= 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when a countdown was actually running, so that onStart resumes it once.
	 */
	private boolean resumeOnStart = false;

	String ejercicioGif;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioVideo;
	String ejercicio0Name;
	private GifImageView gifImageView;


	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}
	private SharedPreferences.Editor getPreferenceEditObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
	}
	public boolean getSubscribeItemValueFromPref(String itemName) {
		SharedPreferences pref = getPreferenceObject();
		// A missing key reads as false, i.e. not subscribed.
		return pref.getBoolean(itemName, false);
	}
	public void saveSubscribeItemValueToPref(String itemName, boolean value) {
		SharedPreferences.Editor editor = getPreferenceEditObject();
		// commit writes synchronously, so the flag is on disk before this returns.
		editor.putBoolean(itemName, value).commit();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the info dialog pauses the countdown; it stays paused until play is
				// pressed.
				gifImageView.stopAnimation();
				isPaused = true;

				new DialogInfoClases6Nivel3Entreno21(P3.this);
			}
		});

		
		
		ejercicio0Name = getResources().getString(R.string.z63);
		ejercicioName = getResources().getString(R.string.z78);
		ejercicioDesc = getResources().getString(R.string.Desc_z78);
		ejercicioGif = "z78.gif";
		ejercicioVideo = "P4JLDGwpY1w";

		ejer8 = (ImageView) findViewById(R.id.ejer8);
		ejer8.setVisibility(View.GONE);

		ejer9 = (ImageView) findViewById(R.id.ejer9);
		ejer9.setVisibility(View.GONE);

		ejer10 = (ImageView) findViewById(R.id.ejer10);
		ejer10.setVisibility(View.GONE);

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

		TextView titu = (TextView) findViewById(R.id.titulo);
		titu.setText(ejercicioName);


		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// Loads the gif from assets
		try {
			// If the asset cannot be read, the exception is swallowed and the view simply shows no
			// animation.
			byte[] bytes = IOUtils.toByteArray(P3.this.getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}


		ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
		ejer3.setImageResource(R.drawable.ic_ejercicios);
		ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView img = (ImageView) findViewById(R.id.image);
		img.setImageResource(R.drawable.clases_06);
		

		// Final copies so the anonymous click listener below can capture them.
		final String titu2 = ejercicioName;
		final String des2 = ejercicioDesc;
		final String gif2 = ejercicioGif;
		final String vide2 = ejercicioVideo;

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent i = new Intent(P3.this, DetailActCls.class);
				i.putExtra("titulo",titu2);
				i.putExtra("desc",des2);
				i.putExtra("gif",gif2);
				i.putExtra("video",vide2);
				startActivity(i);
			}
		});

		//subscribe
		mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
		// Only the monthly flag decides: when it is false the banner is loaded whatever the other
		// two flags hold, and the nested checks just set GONE again.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}
			}
		} else {
			setUpBottomBanner();
		}
		//subscribe
		

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		
		// Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
		// treated as on when unset.
		sharedPref 		= PreferenceManager.getDefaultSharedPreferences(this);
		
		String preseconds = "25";
		duration = Integer.parseInt(preseconds);
		progressBar = findViewById(R.id.progressBar);
		// Rotated so the bar drains from the opposite side as the time runs down.
		progressBar.setRotation(180);

		textView = (TextView) findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 25 seconds becomes 25000 ms, ticking every 100 ms.
		long time1 = (long) duration * 1000;

		countDownTimer = new CountDownTimer(time1, 100) {
			@Override
			public void onTick(long time) {

			if (!isPaused && !isCanceled) {
				textView.setText(String.valueOf(time / 1000));
				// Divides by duration*10 to get a percentage: 25000/250 = 100 at the start,
				// 12500/250 = 50 halfway, 0 at the end.
				int progress = (int) (time / (duration * 10));
				progressBar.setProgress(progress);
				timeRemaining = time;
			} else {
				// Stops the timer without touching timeRemaining, which keeps the value from the
				// last unpaused tick.
				cancel();
			}
			}

			@Override
			public void onFinish() {
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String toSpeak  = ejercicioName;
					ttsManager.initQueue(toSpeak);
				}
				progressBar.setProgress(0);
				Intent i = new Intent(P3.this, M3.class);
				startActivity(i);
				overridePendingTransition(0,0);
				// Closes this activity together with those below it in the task that share its
				// affinity, so M3 is left alone.
				finishAffinity();
			}
		}.start();
		

		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The dialog only dismisses or leaves; pausing here means the timer stays stopped
		    	// after "continue" until play is tapped.
		    	new DialogCerrarRutina(P3.this);
		    	gifImageView.stopAnimation();
				isPaused = true;

		    }
		});


		ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
		buttonCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				gifImageView.stopAnimation();
				isPaused = true;
				
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
	        }
		});


		// Play always builds a new timer from timeRemaining, even if one is already running; the
		// old one is cancelled first so only one timer drives the views.
		ImageView play = (ImageView) findViewById(R.id.continuar);
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (sharedPref.getBoolean("voz", true)) {
					String toSpeak2  = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(toSpeak2);
				}

				gifImageView.startAnimation();


				isPaused = false;
				// Clearing isCanceled as well lets the new timer's ticks run.
				isCanceled = false;

				long time2 = timeRemaining;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish logic as the first timer, but starting from the saved
				// remainder, e.g. 12300 ms shows 12 and 49 percent.
				countDownTimer = new CountDownTimer(time2, 100) {
					@Override
					public void onTick(long time) {

						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(time / 1000));
							int progress = (int) (time / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = time;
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
							String toSpeak  = ejercicioName;
							ttsManager.initQueue(toSpeak);
						}

						progressBar.setProgress(0);

						Intent i = new Intent(P3.this, M3.class);
						startActivity(i);
						overridePendingTransition(0,0);
						finishAffinity();

					}
				}.start();	
			}
		});


		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		pausa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
					
					// Pause does not cancel the timer itself; the next tick sees isPaused and
					// cancels it.
					gifImageView.stopAnimation();
					
					isPaused = true;
					
					if (sharedPref.getBoolean("voz", true)) {
						String toSpeak2  = getResources().getString(R.string.sn_pause);
						ttsManager.initQueue(toSpeak2);
					}
					
			}
		});


		ImageView atras = (ImageView) findViewById(R.id.left);
		atras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				isPaused = true;
				// isCanceled also keeps onStop from arming resumeOnStart as this activity goes
				// away.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String toSpeak  = ejercicio0Name;
					ttsManager.initQueue(toSpeak);
				}

				Intent i = new Intent(P3.this, M2.class);
				startActivity(i);
				overridePendingTransition(0,0);
				// Plain finish here, unlike the timer's finishAffinity, so earlier activities in
				// the task remain.
				finish();
			}
		});

		ImageView siguiente = (ImageView) findViewById(R.id.right);
		siguiente.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String toSpeak  = ejercicioName;
					ttsManager.initQueue(toSpeak);
				}

				Intent i = new Intent(P3.this, M3.class);
				startActivity(i);
				overridePendingTransition(0,0);
				finish();
			}
		});

	}	
	
	/**
	 * Builds and shows the exit-confirmation dialog in its constructor; callers create an instance
	 * only for that side effect and keep no reference.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(final Context activityContext) {
			final Dialog dialog = new Dialog(activityContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or outside taps dismiss it, like the close and continue buttons, leaving the
			// countdown paused.
			dialog.setCancelable(true); 
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_cerrar_rutina);
			
			ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			
			cerrar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			salir.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the countdown cancelled before finishing so no stray tick or resume
					// follows, then reopens Clase6Nivel3Entreno21.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno21.class));
				}
			});
			
			continuar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Also runs right after onCreate, which already started the animation.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the play handler, so resuming rebuilds the timer from timeRemaining and
			// speaks the resume cue when voice is on.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a countdown that is running (not paused or cancelled) is suspended; the timer is
		// cancelled directly because it would otherwise keep ticking while the screen is hidden.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}


	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with the same exit dialog and pause as the close
		// button.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called only when the monthly flag is false.
	 */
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
