/*
 * Runs a 60-second rest countdown before an exercise and then opens MainActivity20; while it runs,
 * the screen shows the exercise title, its GIF, a progress bar and the seconds left. The button
 * handlers and the timer share two flags, isPaused and isCanceled: a handler sets them, and the
 * timer cancels itself on its next tick. timeRemaining keeps the value from the last unpaused
 * tick, so continuar can build a fresh timer from it. onStop pauses a running countdown and sets
 * resumeOnStart, so that onStart restarts it by clicking continuar. Subscription flags in a
 * private preference file decide whether the bottom banner ad is loaded, while the default
 * preferences 'voz' and 'pito' switch the voice and whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Private preference file holding the subscription flags, read and written only through the
     * helpers below; the sound settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so the percentage
     * stays correct if it changes.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    String ejercicio0Name;
    /**
     * Set by every control that halts the countdown; the running timer checks it on each tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so no later tick updates views and onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar restarts from this
     * value, which is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown; onStart uses it once and clears it.
     */
    private boolean resumeOnStart = false;

    //Ads For Banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    //End Ads For Banner

    //Subs
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean boolVal) {
        // commit writes synchronously; a key never saved reads back as false through
        // getSubscribeItemValueFromPref.
        getPreferenceEditObject().putBoolean(keyFlag, boolVal).commit();
    }
    //End Subs

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        // Passed to DetailActCls together with the title, description and GIF name when the info
        // row is tapped.
        ejercicioVideo = "8MSIKTs9b24";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; an IOException leaves the GifImageView without a
            // GIF while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejemp = (ImageView) findViewById(R.id.ejer20);
        ejemp.setImageResource(R.drawable.ic_ejercicios);
        ejemp.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView fotoPreview = (ImageView) findViewById(R.id.image);
        fotoPreview.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Set before leaving, so onStop finds the countdown already paused and does not
                // auto-resume it; the user must tap continuar on return.
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Subs
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the nested
        // checks find, and when it is false the ad is requested even if another subscription flag
        // is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, so millisInFuture below becomes 60 * 1000 = 60000.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction in which it drains as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        // Ticks every 100 ms, so a pause takes effect at most one tick after the flag is set.
        long countDownInterval = 100;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno14 buttonInfoClases = new DialogInfoClase9Entreno14(Pause_20.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the progress bar and timer here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600: 60000 ms gives 100, 30000 gives 50 and
                    // 599 gives 0, so progress runs from 100 down to 0.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the time remaining
                } else {
                    // Stopping here, inside the tick, leaves timeRemaining at the value of the
                    // last unpaused tick, ready for continuar.
                    cancel(); // Cancel the countdown timer if paused
                }
            }

            @Override
            public void onFinish() {
                // Timer finished.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter_name = ejercicioName;
                    ttsManager.initQueue(weiter_name);
                }

                progressBar.setProgress(0);
                Intent in = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(in);
                // override animation
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity20 does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        // cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog; closing it does not restart the countdown,
                // only continuar does.
                DialogCerrarRutina buttonClose = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir app
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares the app's store listing link as plain text through the system chooser,
                // after pausing the countdown.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //continue
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter_name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter_name);
                }
                // Resume the exercise
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the timer from where it left off
                long timeRemaining2 = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once when continuar is
                    // tapped while the countdown still runs; in that case it restarts from the
                    // last saved tick.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be made
                // in the other as well.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the progress bar and timer here
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the time remaining
                        } else {
                            cancel(); // Cancel the countdown timer if paused
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter_name = ejercicioName;
                            ttsManager.initQueue(weiter_name);
                        }
                        progressBar.setProgress(0);
                        Intent in = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(in);
                        // override animation
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pause the exercise if it was running
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter_name = getResources().getString(R.string.sn_pause);
                    // Only the voice cue and the flag happen here; the timer itself stops on its
                    // next tick.
                    ttsManager.initQueue(weiter_name);
                }
            }
        });

        //left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops any remaining tick from updating views and keeps onStop from
                // arranging a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter_name = ejercicio0Name;
                    ttsManager.initQueue(weiter_name);
                }
                // Goes to MainActivity19 and speaks ejercicio0Name; finish removes only this
                // screen, unlike the finishAffinity used when the countdown ends.
                Intent in = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter_name = ejercicioName;
                    ttsManager.initQueue(weiter_name);
                }
                // Skips the rest of the countdown and opens MainActivity20 at once, the same
                // screen the timer reaches on its own.
                Intent in = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so callers create it only
     * for that effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // cerrar dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // salir de un ejercicio
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before finishing, so no later tick or onStop
                    // resume touches it, then opens Clase9ActivityEntreno14.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno14.class));
                }
            });

            // continuar el ejercicio
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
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
        // The animation restarts on every onStart, even while isPaused is true. A countdown onStop
        // paused resumes; one the user paused stays stopped until continuar is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs continuar's handler, which also speaks the resume cue when 'voz'
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one already paused or canceled leaves
        // resumeOnStart false and stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because onTick may not run again before the activity stops.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same close dialog as buttonClose instead of leaving the screen;
        // super.onBackPressed is not called.
        DialogCerrarRutina buttonClose = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Request a banner ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Runs only for users whose monthly flag is false.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when hidden, so these calls reach the AdView
        // for subscribed users too.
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
            // Releases the AdView when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
