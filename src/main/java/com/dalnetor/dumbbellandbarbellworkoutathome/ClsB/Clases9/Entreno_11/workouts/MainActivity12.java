/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise's title and animated
 * GIF, counts down 35 seconds on a text label and a progress bar, and then opens the next pause
 * screen. Pause, continue, info, share and close controls all work through two shared flags,
 * isPaused and isCanceled. Each running timer checks these flags on every tick and cancels itself
 * when either is set. Continuing builds a new timer from timeRemaining, and onStop/onStart pause
 * and resume the timer around the activity leaving the screen. Spoken cues, a whistle and a bottom
 * ad banner depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private TextView textView;
    /**
     * Countdown length in seconds. It sets the total timer length and is also the divisor that
     * scales remaining milliseconds into progress-bar units.
     */
    private int duration;
    /**
     * Set by any control that should halt the timer. The running timer notices it on its next
     * tick, up to 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the step is being left for good. onStop checks it so that it does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled. It stays 0 until a tick has
     * run, and the continue button restarts the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was actually running, so onStart resumes only a countdown
     * that the system interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Stays null until late in onCreate. Every speech call happens in listeners or callbacks that
     * can only fire after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    String ejercicioDesc, ejercicioName, ejercicioVideo, ejercicioGif, ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, separate from
     * the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref ( String key )
    {
        // A key that was never saved reads as false, so a fresh install counts as unsubscribed.
        return getPreferenceObject().getBoolean( key, false );
    }
    public void saveSubscribeItemValueToPref ( String key, boolean value )
    {
        // commit writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean( key, value ).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";
        // The name of the following exercise; it is spoken when the step advances to Pause_13.
        ejercicioNext = getResources().getString(R.string.man_m9_6);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture them and pass them as extras to
        // the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer_12 = findViewById(R.id.ejer12);
        ejer_12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown without setting resumeOnStart, so when the user returns
                // from the detail screen the timer stays paused until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //retrieve user preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);

        //TIEMPO----------------------------------------------------------------------------------------------------------------
        String segundos = "35";
        // "35" parses to 35, giving a 35 000 ms countdown and a progress divisor of 350.
        duration = Integer.parseInt(segundos);

        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(MainActivity12.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. If it is true the banner is
        // hidden, whatever the biyearly and yearly flags hold.
        boolean month_pack = getSubscribeItemValueFromPref( SubsActivity.monthlyId );
        if(month_pack){
            mBottomBanner.setVisibility(View.GONE);
            boolean six_month_pack = getSubscribeItemValueFromPref( SubsActivity.biyearlyId );
            if(six_month_pack){
                mBottomBanner.setVisibility( View.GONE );
                boolean year_pack = getSubscribeItemValueFromPref( SubsActivity.yearlyId );
                if(year_pack){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView btn_continue = findViewById(R.id.continuar);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded remaining time instead of restarting the full
                // duration.
                long tempTime = timeRemaining;

                // Cancels the previous timer first so that two timers never tick and write
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tempTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: 17 500 ms left / (35*10) = 50, and at the start 35 000 /
                            // 350 = 100, so the bar shrinks from 100 toward 0.
                            int clockPercent = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(clockPercent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // "voz" defaults to true, so spoken cues play unless the user has switched them
                // off.
                if(sharedPref.getBoolean("voz", true)) {
                    String ts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ts);
                }
            }
        });

        ImageView btn_pausa = findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String ts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ts);
                }
                // The running timer is not cancelled here directly; its next onTick sees the flag,
                // cancels, and leaves timeRemaining at its last value.
                isPaused = true;
            }
        });

        ImageView retroceder = findViewById(R.id.left);
        retroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from arming resumeOnStart while this
                // activity finishes.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ts = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ts + ejercicioName);
                }
                // Going back opens Pause_12, while going forward and a natural finish both open
                // Pause_13.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this screen so it is not left on the back stack behind the pause
                // screen.
                finish();
            }
        });

        ImageView avanzar = findViewById(R.id.right);
        avanzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ts = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ts + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the confirmation dialog and pauses; leaving happens only through that
                // dialog's exit button.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar visibly drain in the opposite direction as
        // progress falls.
        progressBar.setRotation(180); // Set the progress bar rotation to 180 degrees
        textView = findViewById(R.id.timer);

        //initialize text-to-speech
        ttsManager = new TTSManager();
        // textView and progressBar are assigned just above and TTS is initialised here, before the
        // first timer is started below, because its ticks write to both views.
        ttsManager.init(MainActivity12.this);

        long countDownInterval = 100; // update interval in milliseconds
        // 35 * 1000 = 35 000 ms, updated every 100 ms.
        long countDownTime = (long) duration * 1000; // total countdown time in milliseconds

        countDownTimer = new CountDownTimer(countDownTime, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The timer has no other stop path, so every pause or leave action depends on this
                // check.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // calculate progress as a fraction of the total duration
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically reuses its logic: it restarts the GIF, clears the
            // flags, rebuilds the timer from timeRemaining, and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown. A timer already paused or cancelled is left alone, so
        // the user's explicit pause survives leaving and returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces default back navigation: the activity is not finished here, and the timer
        // pauses while the dialog is shown.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish. It zeroes the bar, optionally whistles ("pito",
     * default true), announces the next exercise, and then moves on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String ts = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ts+ejercicioNext);
        }
        // Uses no transition animation and finishes this activity, so the pause screen takes its
        // place.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Its constructor builds, wires and shows the close-confirmation dialog; the object itself is
     * never kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set by the caller, so the countdown stays stopped
                    // until continue is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that onStop does not arm an automatic
                    // resume.
                    isCanceled = true;
                    Intent start = new Intent(getApplicationContext(), Clase9ActivityEntreno11.class);
                    startActivity(start);
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // The request is built with the fixed test device ID and loaded only for users without the
        // monthly subscription.
        AdRequest adRequest = new  AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
	    // The null checks guard the lifecycle forwarding to the banner; findViewById can return
	    // null if the layout lacks the view.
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
