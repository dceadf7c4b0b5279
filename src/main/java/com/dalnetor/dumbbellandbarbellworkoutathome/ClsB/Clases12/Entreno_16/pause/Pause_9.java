/*
 * Runs a 60-second rest countdown before the next exercise, showing the upcoming exercise's title,
 * looping GIF and a progress bar that drains as the seconds count down. One CountDownTimer at a
 * time ticks every 100 ms and reads the shared isPaused and isCanceled flags; a set flag makes it
 * cancel itself on its next tick. Resuming builds a fresh timer from the saved timeRemaining. When
 * the countdown ends, or the forward arrow is tapped, the screen opens MainActivity9; the back
 * arrow opens MainActivity8 instead. onStop and onStart pause and resume a running countdown, and
 * subscription flags decide whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private GifImageView gifImageView;

	private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds; it sets both the timer's span and the divisor for the
     * progress value.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; a resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
     * system interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;

	String ejercicioName;
	String ejercicio0Name;

	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	public static final String PREF_FILE = "MyPrfDB";
	public static final String DEVICE_ID="TEST_DEVICE_ID_PLACEHOLDER";

	private SharedPreferences sharedPref;

	/**
	 * Mode 0 is private mode. This file holds the subscription flags and is a different store from
	 * the default preferences that hold the sound settings.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext() .getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	public void saveSubscribeItemValueToPref(String key, boolean action) {
		// commit writes synchronously, so the flag is stored before the method returns.
		getPreferenceEditObject().putBoolean(key, action).commit();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

		//ejercicio anterior
		ejercicio0Name = getResources().getString(R.string.barra_m7_12);
		//ejercicio con el que estamos
		ejercicioName = getResources().getString(R.string.barra_m7_12);
		ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
		ejercicioGif = "barra_m7_12.gif";
		ejercicioVideo = "5pr-9FUZFX0";

		final TextView textview =(TextView) findViewById(R.id.titulo);
		textview.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset can't be read, the exception is swallowed and the view is left without an
		// animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) { }

		ImageView imageview0 =(ImageView) findViewById(R.id.ejer9);
		imageview0.setImageResource(R.drawable.ic_ejercicios);
		imageview0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imageview =(ImageView) findViewById(R.id.image);
		imageview.setImageResource(R.drawable.clases_b_09);

		final String titu= ejercicioName;
		final String des= ejercicioDesc;
		final String g= ejercicioGif;
		final String v= ejercicioVideo;

		LinearLayout info= findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Only the flag is set here; the running timer sees it on its next tick and
				// cancels itself, keeping timeRemaining for a later resume.
				isPaused = true;
				Intent intent = new Intent(Pause_9.this, DetailActCls.class);
				intent.putExtra("titulo", titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});

		mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
		// Any one of the three subscription flags being true hides the banner; only when all three
		// are false does an ad load.
		if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
			mBottomBanner.setVisibility(View.GONE);
		}else{
			if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
				mBottomBanner.setVisibility(View.GONE);
			}else{
				if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
					mBottomBanner.setVisibility(View.GONE);
				}else{
					setUpBottomBanner();
				}

			}
		}

		TextView textviewpause =(TextView) findViewById(R.id.textPausa);
		textviewpause.setText(R.string.preparate);

        // Whistle ("pito") and voice ("voz") settings come from the default preferences and
        // default to on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it drain in the opposite direction as the value
		// falls.
		progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize the TTS manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms.
        long millsInFuture = duration * 1000;

		ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
		imageViewInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClase9Entreno8(Pause_9.this);
			}
		});

        // Ticks every 100 ms, so pausing takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(millsInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, e.g. 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 scales the remaining time to 0–100: 60000/600 = 100
                    // at the start and 30000/600 = 50 halfway.
                    int pro = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pro);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                }
            }

            @Override
            public void onFinish() {
                //play whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_9.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next exercise won't return here.
                finishAffinity();
            }
        }.start();

        ImageView imageViewCloseList = findViewById(R.id.buttonClose);
        imageViewCloseList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is only shown; the countdown stays paused until the user taps
                // continue, even if they close the dialog.
                new DialogCerrarRutina(Pause_9.this);
				gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShareList = findViewById(R.id.buttonShare);
        imageViewShareList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
                isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Shares the app's store page link as plain text through the system chooser.
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));}
        });

		ImageView imageviewcontinuar =(ImageView) findViewById(R.id.continuar);
		imageviewcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz",true)) {
                    // Speaking a resume phrase means that when onStart triggers this click after
                    // the app returns to view, the phrase is spoken there too.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags is needed before the new timer starts, or its first tick
                // would cancel it at once.
                isCanceled = false;

                // Continue the countdown from where it was paused
                long millsInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any timer still running so that two timers never count down at the
                    // same time.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved
                // remainder, so the displayed seconds and progress continue from where they
                // stopped.
                countDownTimer = new CountDownTimer(millsInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int pro = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pro);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_9.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageviewpause= (ImageView) findViewById(R.id.pausa);
		imageviewpause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
                // Pausing only stops the timer through the flag; the remaining time is kept until
                // continue is tapped.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
			}
        });

		ImageView imageviewleft =(ImageView) findViewById(R.id.left);
		imageviewleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// isCanceled is set as well as isPaused, so the timer stops and onStop won't
				// arrange a resume while the screen is being left.
				isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise; here it uses the same string resource as
                    // the current exercise name.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
				startActivity(intent);
				overridePendingTransition( 0, 0);
				// Only this activity is finished, unlike the natural end, which clears the task.
				finish();
			}
        });

		ImageView imageviewright= (ImageView) findViewById(R.id.right);
		imageviewright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// Skips the rest of the pause and goes straight to the next exercise, the same
				// target the countdown reaches when it finishes.
				isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
				startActivity(intent);
				overridePendingTransition( 0, 0);
				finish();
			}
        });
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Also runs on the first start, when resumeOnStart is still false, so nothing is resumed
		// then.
		gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			// Reuses the continue button's handler to rebuild the timer from timeRemaining.
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			// The timer is cancelled at once instead of waiting for the next tick, because ticks
			// may not run while stopped.
			countDownTimer.cancel();
		}
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it pauses and asks through the close-routine dialog.
		new DialogCerrarRutina(Pause_9.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * The dialog is built and shown by the constructor, so creating an instance is enough to
	 * display it.
	 */
	private class DialogCerrarRutina {
		private  DialogCerrarRutina(Context context){
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Being cancelable lets a back press or an outside tap dismiss it like the close
			// button, leaving the countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Marks the countdown cancelled before leaving so no stray tick or onStop
					// resume runs, then returns to the routine screen Clase12ActivityEntreno16.
					isCanceled = true;
					finish();
					startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void setUpBottomBanner() {
		// The request registers DEVICE_ID as a test device before loading the banner.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
		mBottomBanner.loadAd(adRequest);
		// Both listener callbacks are empty, so ad events cause no change on this screen.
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
		// The banner is forwarded the activity's resume, pause and destroy calls; the null checks
		// only matter if the layout lacks the view.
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
