/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and animated
 * gif, counts down 40 seconds with a text readout and a progress bar, then plays a whistle and
 * speaks the exercise name (each depending on user settings) before opening M5. The pause,
 * continue, previous (M4) and next (M5) controls and the quit dialog all work through the shared
 * isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag, and the running
 * CountDownTimer cancels itself on its next tick; continuing builds a fresh timer from the saved
 * remaining time, and onStop/onStart reuse that path. A bottom banner ad loads unless one of three
 * subscription flags is set in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

	public static final String PREF_FILE = "MyPrfDB";// Preference file name
	/**
	 * Passed to AdRequest.Builder.addTestDevice when the banner request is built in
	 * setUpBottomBanner.
	 */
	public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
	/**
	 * Name of the preceding exercise, spoken only when the left control sends the user back to M4.
	 */
	String ejercicio0Name;
    String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	private AdView mBottomBanner;

	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private TextView textView;
	private SharedPreferences sharedPref;
	/**
	 * Countdown length in seconds, and also the base of the divisor that turns remaining
	 * milliseconds into a 0–100 progress value.
	 */
	private int duration;
	private TTSManager ttsManager = null;

	/**
	 * Set by every control that interrupts the countdown. A running timer checks it on each tick
	 * and cancels itself, so a pause takes effect within one 100 ms tick rather than at once.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that the countdown must not resume because the user navigated away or quit. Like
	 * isPaused, a running timer cancels itself when it sees this flag on a tick.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last unpaused tick; continuar starts its new timer from this
	 * value. It stays 0 until the first tick has run.
	 */
	private long timeRemaining = 0;
	private CountDownTimer countDownTimer;
	/**
	 * Set by onStop only when the countdown was still running, so that onStart knows to resume it
	 * by simulating a tap on continuar.
	 */
	private boolean resumeOnStart = false;

	/**
	 * Opens the subscription preference file from the application context with mode 0, which keeps
	 * it private to the app.
	 */
	private SharedPreferences getPreferenceObject() {
		return getApplicationContext()
				.getSharedPreferences(PREF_FILE, 0);
	}

	private SharedPreferences.Editor getPreferenceEditObject() {
		SharedPreferences pref =
				getApplicationContext().getSharedPreferences(PREF_FILE, 0);
		return pref.edit();
	}

	/**
	 * Returns false for a key that was never stored, so a device with no saved purchase counts as
	 * unsubscribed and sees ads.
	 */
	public boolean getSubscribeItemValueFromPref(String key) {
		return getPreferenceObject().getBoolean(key, false);
	}

	/**
	 * Writes synchronously with commit(), so the value is on disk before the method returns.
	 */
	public void saveSubscribeItemValueToPref(String key, boolean value) {
		getPreferenceEditObject().putBoolean(key, value).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
        // Opening the info dialog freezes the animation and flags the timer to stop. Nothing here
        // resumes it, so the user must press continuar afterwards.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole gif from the assets folder into memory. If it cannot be opened, the
        // exception is swallowed and the screen shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copies into final locals so the anonymous click listener below can capture them.
        final String finalTitle = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the countdown the same way the pause button does. It
        // passes this exercise's title, description, gif file name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(P5.this, DetailActCls.class);
                detail.putExtra("titulo", finalTitle);
                detail.putExtra("desc", finalDesc);
                detail.putExtra("gif", finalGif);
                detail.putExtra("video", finalVideo);
                startActivity(detail);
            }
        });

        //loading the ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //load subscription purchase value from preference file
        boolean monthlyFlag = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean biyearlyFlag = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yearlyFlag = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // any active subscription hides the banner
        if (monthlyFlag || biyearlyFlag || yearlyFlag){
            // With the banner gone, no ad request is made, but the lifecycle methods below still
            // call pause, resume and destroy on the view.
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        //crear countdown Timer
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the 'pito' and 'voz' toggles, which gate the whistle and the spoken text. Both are
        // read with a default of true, so they stay on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P5.this);
		// Fixed at 40, so the first timer runs for 40000 ms.
		duration = Integer.parseInt("40");

		progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180);//de izqiuzda a derecha
		textView = (TextView)findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(P5.this);

		// Ticks every 100 ms. The text shows whole seconds rounded down, so 39999 ms shows 39.
		// Progress is the remaining millis divided by duration*10: with 40 s, 20000 ms gives
		// 20000/400 = 50, and the value runs from 100 down to 0.
		countDownTimer = new CountDownTimer(duration*1000, 100) {
			public void onTick(long millisUntilFinished) {
				if (!(isPaused || isCanceled)) {
					textView.setText("" + millisUntilFinished / 1000);
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}else{
					// Cancelling inside onTick stops further ticks and onFinish. This leaves
					// timeRemaining at the last unpaused value for continuar to pick up.
					cancel();
				}
			}
			// Reached only if nothing paused or cancelled the timer before its last tick. The
			// whistle and spoken name each depend on a setting, and then the next exercise screen
			// opens with no transition animation.
			public void onFinish() {
				boolean pitoFlag = sharedPref.getBoolean("pito", true);
				if (pitoFlag){
					SoundPool.playWhistle(getApplicationContext());
				}

				boolean vozFlag = sharedPref.getBoolean("voz", true);
				if (vozFlag){
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
				}

				progressBar.setProgress(0);

				Intent m5 = new Intent(P5.this, M5.class);
				startActivity(m5);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those below it in the task with the same
				// affinity. The left and right buttons, by contrast, finish only this one.
				finishAffinity();
			}
		}.start();

        // Shows the quit confirmation and pauses the countdown. Dismissing that dialog leaves the
        // countdown paused.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing also pauses the countdown, since the chooser takes the user away from the
        // screen.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resumes from timeRemaining. It clears both flags, cancels any old timer so that two
        // never tick together, then starts a new timer whose ticks and finish mirror the first
        // one. onStart also triggers this handler in code.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean vozFlag = sharedPref.getBoolean("voz", true);
                if (vozFlag){
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by duration*10 rather than by the shorter new length, so
                // the bar resumes where it stopped instead of refilling. For example, resuming
                // with 12000 ms left shows 12000/400 = 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!(isPaused || isCanceled)) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Like the first timer, this finish follows the "pito" and "voz" settings.
                        boolean pitoFlag = sharedPref.getBoolean("pito", true);
                        if (pitoFlag){
                        	SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }

                        progressBar.setProgress(0);

                        Intent m5 = new Intent(P5.this, M5.class);
                        startActivity(m5);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag; the running timer cancels itself on its next tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                boolean vozFlag = sharedPref.getBoolean("voz", true);
                if (vozFlag){
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        // Sets both flags so the timer stops for good, announces the preceding exercise's name,
        // then goes back to M4.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean vozFlag = sharedPref.getBoolean("voz", true);
                if (vozFlag){
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
				Intent m4 = new Intent(P5.this, M4.class);
				startActivity(m4);
				overridePendingTransition(0, 0);
				finish();
            }
        });

        // Skips ahead to M5 without waiting for the countdown. It announces this exercise's name
        // as onFinish does, but plays no whistle.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean vozFlag = sharedPref.getBoolean("voz", true);
                if (vozFlag){
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
				Intent m5 = new Intent(P5.this, M5.class);
				startActivity(m5);
				overridePendingTransition(0, 0);
				finish();
            }
        });
	}

    /**
     * Restarts the gif on every start. When onStop interrupted a running countdown, it resumes
     * through the continuar handler, so both paths share one restart routine.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Suspends the countdown only if it was still running. If the user had already paused or
     * cancelled, resumeOnStart stays false and returning does not restart it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Quit confirmation, built fresh on each use. The close icon and the continue button only
     * dismiss it, while salir cancels the countdown and opens Clase6Nivel3Entreno22.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes the timer stop on its next tick, so it cannot reach onFinish
                // and open M5 after the user has left.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class));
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

    /**
     * Back does not leave directly; it opens the quit confirmation and pauses, like the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
     * Both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

	/**
	 * Forwards the lifecycle event to the banner; the null check guards the call.
	 */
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
