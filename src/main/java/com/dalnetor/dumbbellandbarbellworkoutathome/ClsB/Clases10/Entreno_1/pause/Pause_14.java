/*
 * Runs a 60-second rest countdown screen before the next exercise, showing that exercise's title,
 * a looping GIF read from assets, and a progress bar that drains as time runs out. One countdown
 * timer at a time drives the screen. Every button and lifecycle callback controls it only through
 * the shared isPaused, isCanceled and timeRemaining fields, which each tick reads before doing
 * anything. When the time ends, or the right arrow is tapped, it moves on to MainActivity14; the
 * left arrow goes back to MainActivity13. A banner ad and an interstitial are loaded unless the
 * monthly subscription flag is stored as true in the preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Registered as a test device on every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file holding subscription booleans keyed by ids from
     * SubsActivity; the sound and voice switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a missing flag counts as no subscription
     * and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String id, boolean val) {
        android.content.SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, val);
        editor.commit();
    }

    /**
     * ejercicio0Name is spoken when going back a step; here it and ejercicioName read the same
     * string resource.
     */
    String  ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Any tick that sees isPaused or isCanceled set cancels its own timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
	private GifImageView gifImageView;
    /**
     * Last millisUntilFinished seen by a running tick; continuar builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_4);
        ejercicioName  = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc  = getResources().getString(R.string.Desc_barra_m3_4);
		ejercicioGif   = "barra_m3_4.gif";
		ejercicioVideo = "QTMg2_gVyXU";
		
		TextView titulo;
		titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An IOException is swallowed, so a missing or unreadable asset leaves the GIF view empty
        // while the rest of the screen still works.
        try {
            //get gif from assets folder
            InputStream inputStream = getAssets().open(ejercicioGif);
            //get byte array from gifFile
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //set byte array to gifImageView
            gifImageView.setBytes(bytes);
            //start animation
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

		ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        // Final copies so the anonymous info listener can capture them.
        final String ejercicio = ejercicioName;
        final String desc      = ejercicioDesc;
        final String gif       = ejercicioGif;
        final String video     = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown. Returning does not resume it: onStop
                // sees isPaused already true and leaves resumeOnStart false, so the user must tap
                // continuar.
                gifImageView.stopAnimation();isPaused = true;
                Intent intent = new Intent (Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicio);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: true hides the banner, false loads it. The
        // nested biyearly and yearly checks only hide it again, so a user with just one of those
        // flags still gets the banner loaded.
        boolean isActiveMonSub = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isActiveMonSub) {
            // Block ADs
            mBottomBanner.setVisibility(View.GONE);

            boolean isActiveBYearlySub = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isActiveBYearlySub) {
                // Block ADs
                mBottomBanner.setVisibility(View.GONE);

                boolean isActiveYearlySub = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isActiveYearlySub) {
                    // Block ADs
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Add ADs
            setUpBottomBanner();
        }

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold "pito" (whistle) and "voz" (voice); both read as true when
        // never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds
        String duration_text = "60";
        duration = Integer.parseInt(duration_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		// Initialised before the timer starts, because onFinish and the buttons queue speech
		// through it.
		ttsManager.init(this);
        // Countdown length in milliseconds
        long TIMER = (long) duration * 1000;

        /////SUB INFO-CLASES/////
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_14.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(TIMER, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, which maps the remaining time onto
                    // 100..0. For example, 60000 ms gives 100, 30000 gives 50 and 599 gives 0. The
                    // text shows whole seconds truncated, so 59999 ms displays 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here rather than where the flag is set leaves timeRemaining at
                    // the last running value, which continuar resumes from.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion: optional whistle, then speaks the next exercise's name and opens
                // MainActivity14 without a transition. finishAffinity closes this activity and
                // those below it with the same affinity, so Back does not lead to earlier rest
                // screens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. isPaused is set right after, which
                // still stops the timer at its next tick.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

		ImageView b = (ImageView) findViewById(R.id.buttonShare);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing pauses the countdown because the chooser covers the screen; the user
				// resumes it with continuar.
				gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining. onStart also triggers this through performClick, so
                // coming back from the background speaks the same resume message.
                if (sharedPref.getBoolean("voz", true)) {
					String msg = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled, so two timers never both tick and
                // both call onFinish.
                final long TIME = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. duration stays 60, so the
                // progress scale continues where it stopped: resuming from 30000 ms restarts the
                // bar at 50.
                countDownTimer = new CountDownTimer(TIME, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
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
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and sets the flag; the running timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();
				isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //play a talking thing in background
					String msg = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(msg);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel on its next tick and keeps
                // onStop from arming a resume. finish closes only this activity before going back
                // to MainActivity13.
                isPaused = true;
                isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String msg = ejercicio0Name;
					ttsManager.initQueue(msg);
				}
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause. It moves to the same activity as completion does,
                // but closes only this activity with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String msg = ejercicioName;
					ttsManager.initQueue(msg);
				}
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

		//Prepare the Interstitial Ad Before Loading
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// Loaded up front so it can be shown when the user quits through the dialog; onAdClosed
		// requests the next one.
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				requestNewInterstitial();
			}
		});

        requestNewInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
        // The GIF restarts on every start. resumeOnStart is cleared before the click so the resume
        // happens only once per stop.
        gifImageView.startAnimation();
		if (resumeOnStart) {
			resumeOnStart = false;
			findViewById(R.id.continuar).performClick();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Acts only when the countdown was actually running; it cancels immediately instead of
		// waiting for a tick and marks the screen to resume on the next onStart.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}
        gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the quit dialog instead of leaving and pauses the countdown while it is open.
		new DialogCerrarRutina(Pause_14.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Constructing one builds and shows the quit dialog. The close icon and continue button only
	 * dismiss it, so the countdown stays paused until continuar is tapped.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView b1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button b2 = (Button) dialog.findViewById(R.id.buttonSalir);
			Button b3 = (Button) dialog.findViewById(R.id.buttonContinuar);
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			b2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exiting opens Clase10ActivityEntreno1 and shows the interstitial only when
					// the monthly flag is false. It sets isCanceled so onStop does not arm a
					// resume, then closes this screen.
					startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
					boolean isActiveMonSub = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
					if (isActiveMonSub) {
						boolean isActiveBYearlySub = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
						if (isActiveBYearlySub) {
							getSubscribeItemValueFromPref(SubsActivity.yearlyId);
						}
					} else {
						mInterstitialAd.show();
					}
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});
			b3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

    private void requestNewInterstitial() {
        // A new request is built each time, with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequestBottomBanner =
                new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The listener's callbacks are empty, so loading and closing the banner trigger nothing
        // here.
        mBottomBanner.loadAd(adRequestBottomBanner);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Forwards the activity lifecycle to the banner, including when it was hidden and never
        // loaded.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
