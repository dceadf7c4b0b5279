/*
 * Runs a 60-second rest countdown that shows an exercise's title and animated GIF, then opens
 * MainActivity23 when time runs out. A CountDownTimer ticking every 100 ms updates the seconds
 * label and progress bar and stores the time left in timeRemaining. The pause, info, share, close,
 * back and arrow actions set isPaused or isCanceled, and the running timer cancels itself at its
 * next tick. The resume button builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to halt a running timer while the screen is hidden and resume it on return.
 * Whistle and voice cues follow the "pito" and "voz" default preferences, and a banner ad loads
 * unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Name of the preferences file holding the subscription flags; the mode 0 used below is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key never stored, so an unknown subscription counts as not subscribed
     * and the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread and returns only after the write.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Default preferences read for the "pito" whistle and "voz" voice switches; each read passes
     * true as the default, so an unset switch is treated as on.
     */
    SharedPreferences sharedPref;

    /**
     * Spoken when the left arrow returns to MainActivity22; here it comes from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo;


    private ProgressBar progressBar;
    /**
     * Rest length in seconds, also used as the progress divisor base, so changing it rescales both
     * the countdown and the bar.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * The timer checks this only on its next tick, so a pause takes effect within about 100 ms and
     * the time left is the value stored at the last tick before it.
     */
    private boolean isPaused = false;
    /**
     * Marks the rest as abandoned; while it is set, onStop does not schedule a resume, and only
     * the resume button clears it.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0; // Variable per salvare il tempo rimanente
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop halts a running timer, so a rest the user paused by hand stays paused
     * after the screen comes back.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_10);
        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        // Read from the app's assets below and passed unchanged to the detail screen as the "gif"
        // extra.
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";
        // Final locals so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the view stays empty, while
        // the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer23 = (ImageView) findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the detail screen covers
                // this one; coming back does not restart the timer, since onStop sees isPaused
                // already set.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //Subs.........................................................................................
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the other
        // two flags hold, and when it is false the ad is loaded.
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
        //Fin Subs.....................................................................................

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Obtener las preferencias si el audio està activado o no
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 60 seconds, parsed from a string.
        String seconds = "60";
        duration = Integer.parseInt(seconds);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // TTSManager is initialised here, before any initQueue call in the listeners and timers.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Long conversion
        final long timeMLs = duration * 1000;

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The pause flag stops the timer at its next tick; nothing here restarts it when
                // the dialog closes, so the resume button is needed.
                DialogInfoClase9Entreno8 dialogo = new DialogInfoClase9Entreno8(Pause_23.this);
            }
        });

        // 60 * 1000 gives 60000 ms, ticking every 100 ms; the int product is far below overflow at
        // this size.
        countDownTimer = new CountDownTimer(timeMLs, 100) {

            public void onTick(long mils) {
                if (isPaused || isCanceled) {
                    cancel(); // interrompe immediatamente l'esecuzione
                    return;
                }

                // Whole seconds left, truncated, so 59999 ms shows 59.
                textView.setText(String.valueOf(mils / 1000));

                // mils / (60 * 10) maps the time to 0–100: 60000 ms gives 100, 30000 ms gives 50,
                // and the final ticks give 0.
                int progress = (int) (mils / (duration * 10));
                progressBar.setProgress(progress);

                // Salva il tempo rimanente
                timeRemaining = mils;

            }

            public void onFinish() {
                // Plays the whistle and speaks the exercise name, then opens MainActivity23 with
                // no transition; finishAffinity also closes the activities below this one in the
                // task, so back cannot return here.
                if (sharedPref.getBoolean("pito", true)) {//True valore predefinito
                    //Play Finish Sound
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {// True valore predefinito
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; its continue and close buttons
                // only dismiss it, so the countdown stays paused until the resume button is
                // pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through a chooser; the countdown is paused first so it cannot
                // run out while the chooser is open.
                Intent sharing = new Intent(android.content.Intent.ACTION_SEND);
                sharing.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharing.putExtra(android.content.Intent.EXTRA_TEXT,
                        shareBody);
                startActivity(Intent
                        .createChooser(sharing, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume phrase when voice is on; onStart also reaches this path
                // through performClick, so returning to the screen speaks it too.
                if (sharedPref.getBoolean("voz", true)) {// True valore predefinito
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Only the time left at the last tick is kept; an earlier timer still running is
                // cancelled first.
                long mils = timeRemaining; // utilizza il tempo rimanente
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be copied
                // to the other. If timeRemaining is still 0 because no tick had run, the new timer
                // starts from zero.
                countDownTimer = new CountDownTimer(mils, 100) {

                    public void onTick(long mils) {
                        if (isPaused || isCanceled) {
                            cancel(); // interrompe immediatamente l'esecuzione
                            return;
                        }
                        textView.setText(String.valueOf(mils / 1000));

                        int progress = (int) (mils / (duration * 10));
                        progressBar.setProgress(progress);

                        // Salva il tempo rimanente
                        timeRemaining = mils;
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {//True valore predefinito
                            //Play Finish Sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here directly; the flag makes it cancel itself on its
                // next tick, and timeRemaining keeps the value for resuming.
                isPaused = true;//Pause
                if (sharedPref.getBoolean("voz", true)) {// True valore predefinito
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from scheduling a resume; finish()
                // rather than finishAffinity() leaves earlier activities in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {// True valore predefinito
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity23, the same target as
                // when time runs out, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {// True valore predefinito
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before clicking so the resume runs once; the click builds a new timer
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is halted and marked for resume; a paused or abandoned
        // one is left as it is, and the GIF stops in every case.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog..................................................................................
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog at once, so creating an instance is all a caller needs
         * to do.
         */
        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            // The transparent window background lets the custom layout draw its own frame.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled keeps onStop from scheduling a resume of this finishing screen
                    // before Clase9ActivityEntreno8 is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno8.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit dialog and pauses the countdown while it
        // is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Fin Dialog..........................................................................

    //BANNER
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * The request names a test device through addTestDevice, and the listener callbacks are left
     * empty, so load results change nothing on screen.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
        // With a subscription the banner is only hidden, not removed, so these lifecycle forwards
        // still reach the ad view.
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
