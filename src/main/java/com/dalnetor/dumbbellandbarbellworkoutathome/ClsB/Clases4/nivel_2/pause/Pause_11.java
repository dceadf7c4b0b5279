/*
 * Runs the timed rest screen that comes before the next exercise of a superset. It shows that
 * exercise's name, description link and animated GIF, and counts down 70 seconds. When the
 * countdown ends, it whistles and speaks the exercise name if those preferences are on, then opens
 * MainActivity11 and clears the task. The countdown is paused by setting isPaused or isCanceled,
 * which makes the next tick cancel the timer. The continue button then builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown in the
 * background and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Private preferences file that holds subscription flags as booleans keyed by item id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	private GifImageView gifImageView;
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
private int duration;

private ProgressBar progressBar;
private TextView textView;
private SharedPreferences sharedPref;
private TTSManager ttsManager = null;
/**
 * Set by the info, close, pause and back actions and read on every tick; while true, the next tick
 * cancels the running timer.
 */
private boolean isPaused = false;
/**
 * Set when the screen is being left for good, so any later tick cancels instead of updating the
 * views.
 */
private boolean isCanceled = false;
	/**
	 * Last remaining time in milliseconds recorded by a running tick; continue restarts the
	 * countdown from this value.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was running, so onStart resumes it automatically.
	 */
	private boolean resumeOnStart = false;

	private AdView mBottomBanner;

	private SharedPreferences getPreferenceObject() {
		return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Returns false when no flag has been stored for the item.
	 */
	public boolean getSubscribeItemValueFromPref(String itemId) {
		SharedPreferences pref = getPreferenceObject();
		return pref.getBoolean(itemId, false);
	}

	/**
	 * commit writes synchronously, so the flag is on disk before this returns.
	 */
	public void saveSubscribeItemValueToPref(String itemId, boolean value) {
		getPreferenceEditObject().putBoolean(itemId, value).commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		setContentView(R.layout.activity_clase_ejercicio_superset);

        // The first name belongs to the previous exercise and is spoken when going back; the
        // second is the upcoming exercise.
        ejercicio0Name = getResources().getString(R.string.man_m7_15);
        ejercicioName = getResources().getString(R.string.man_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_18);
        ejercicioGif = "man_m7_18.gif";
        ejercicioVideo = "msdFFXKj_Sw";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is ignored and setup continues with no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        final ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

        // Final copies let the anonymous listener below capture the values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Marks the timer paused before opening details; onStop will then not set
                // resumeOnStart, so it stays paused until continue is tapped.
                isPaused = true;

                Intent goToDetailClase1 = new Intent(Pause_11.this, DetailActCls.class);
                goToDetailClase1.putExtra("titulo", titulo2);
                goToDetailClase1.putExtra("desc", desc);
                goToDetailClase1.putExtra("gif", gif);
                goToDetailClase1.putExtra("video", video);
                startActivity(goToDetailClase1);
            }
        });


        ///Ad Sections
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here; the nested checks run only once the banner is
        // already hidden, so any other case loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

    // Default preferences hold the "pito" (whistle) and "voz" (speech) toggles, both read with a
    // default of true.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    // Countdown time in seconds
    duration = Integer.parseInt("70");

    // Fetch required references from the inflated layout
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);

    // The speech engine is initialised before any timer or button can queue text.
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // countdownTime needs to be converted to milliseconds as CountDownTimer operates on milliseconds
    long countdownTimeInMillis = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown while the dialog is shown.
                new DialogInfoSuperSet(Pause_11.this);
            }
        });

        // create a countdown timer with countdownTime as milliseconds and ticks every 100 milliseconds
    countDownTimer = new CountDownTimer(countdownTimeInMillis, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
			// Progress is the remaining milliseconds divided by duration*10, here 700: 70000 ms
			// gives 100 and 35000 ms gives 50, so the bar falls from 100 to 0.
			if(!isPaused && !isCanceled) {
			// Called every 100ms with the remaining time until completion
			// Display it to the textView, convert milliseconds to seconds
			textView.setText(String.valueOf(millisUntilFinished / 1000));
			// Set the progress of the ProgressBar
			int i = (int) (millisUntilFinished / (duration * 10));
			progressBar.setProgress(i);

				timeRemaining = millisUntilFinished;
			}else{
				// Cancelling inside the tick is how pause takes effect; timeRemaining keeps the
				// last value recorded while running.
				cancel();
			}
        }
        @Override
        public void onFinish() {
			// Runs only if no tick has cancelled the timer.
			if(sharedPref.getBoolean("pito",true)) {
				SoundPool.playWhistle(getApplicationContext());
			}
			if(sharedPref.getBoolean("voz",true)) {
				String start = ejercicioName;
				ttsManager.initQueue(start);
			}
            // When the countdown is finished, visually notify user through progressBar
            progressBar.setProgress(0);
            Intent goToClase2 = new Intent(Pause_11.this, MainActivity11.class);
            startActivity(goToClase2);
			overridePendingTransition(0, 0);
			// Closes this activity and those below it in the task, so back from MainActivity11
			// will not return here.
			finishAffinity();
        }
    };
    // Start the countdown timer by executing the start() method of CountDownTimer timer
    countDownTimer.start();
        
        
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the confirm-exit dialog and pauses the countdown behind it.
				new DialogCerrarRutina(Pause_11.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it is not resumed automatically on return.
                isPaused = true;
                Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// Announces the resume first, then clears both flags so the new timer's ticks are not
			// cancelled.
			if(sharedPref.getBoolean("voz",true)) {
				String start = getResources().getString(R.string.sn_weiter);
				ttsManager.initQueue(start);
			}
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

			long countdownTimeInMillis = timeRemaining;

			// The old timer is cancelled first so two timers never tick against the same views.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// The replacement timer does the same work as the first but starts from timeRemaining.
			countDownTimer = new CountDownTimer(countdownTimeInMillis, 100) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (!isPaused && !isCanceled) {
					// Called every 100ms with the remaining time until completion
					// Display it to the textView, convert milliseconds to seconds

					textView.setText(String.valueOf(millisUntilFinished/1000));

					// Set the progress of the ProgressBar
					int i = (int) (millisUntilFinished / (duration*10));
					progressBar.setProgress(i);
					timeRemaining = millisUntilFinished;
						}else{
							cancel();
					}
				}
				@Override
				public void onFinish() {
					if(sharedPref.getBoolean("pito",true)) {
						SoundPool.playWhistle(getApplicationContext());
					}
					if (sharedPref.getBoolean("voz", true)) {
						String start = ejercicioName;
						ttsManager.initQueue(start);
					}
					// When the countdown is finished, visually notify user through progressBar
					progressBar.setProgress(0);

					Intent goToClase2 = new Intent(Pause_11.this, MainActivity11.class);
					startActivity(goToClase2);
					overridePendingTransition(0, 0);
					finishAffinity();
				}
			}.start();
        }
        });

        // Pausing only sets the flag; the timer stops at its next tick, within about 100 ms.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
				if(sharedPref.getBoolean("voz",true)) {
					String start = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(start);
				}
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any remaining tick cancels before the next screen opens.
                isPaused = true;
                isCanceled = true;
				if(sharedPref.getBoolean("voz",true)) {
					String start = ejercicio0Name;
					ttsManager.initQueue(start);
				}
                // Goes back to the previous exercise; plain finish() leaves the rest of the task
                // in place, unlike the countdown's end.
                Intent goToClase2 = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(goToClase2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and opens the next exercise at once.
                isPaused = true;
                isCanceled = true;
				if(sharedPref.getBoolean("voz",true)) {
					String start = ejercicioName;
					ttsManager.initQueue(start);
				}
                Intent goToClase2 = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(goToClase2);
				overridePendingTransition(0, 0);
				finish();
            }
        });
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF on every return to the foreground, even while the countdown is paused.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue handler, so the resume is also announced and the timer restarts
			// from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a running countdown is stopped and marked for auto-resume; one the user paused
		// stays paused.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation through the dialog instead of leaving at once.
		new DialogCerrarRutina(Pause_11.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	
	/**
	 * Builds and shows the exit dialog in its constructor; callers keep no reference to it.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina (Context context){

			// custom dialog
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Tapping outside dismisses the dialog, but like the close and continue buttons this
			// leaves the countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			// if button is clicked, close the custom dialog
			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the screen cancelled, then leaves to Clase4ActivityNivel_2 without
					// closing the activities below it.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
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

	private void setUpBottomBanner(){
		// Builds the ad request with the test device id, then loads it into the bottom banner.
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

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		// The banner is assigned in onCreate; the null check guards lifecycle calls made before
		// then.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
