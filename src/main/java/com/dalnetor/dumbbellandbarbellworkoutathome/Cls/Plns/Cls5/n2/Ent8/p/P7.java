/*
 * A timed exercise screen in a workout plan. It shows the exercise title and an animated GIF
 * loaded from assets, then counts down 30 seconds on a progress bar and a seconds label. When the
 * countdown ends it optionally whistles and speaks, then opens M7 and clears the task. The pause,
 * continue, dialog, back and next controls all work through the shared isPaused/isCanceled flags
 * and timeRemaining. A running timer stops itself on the first tick that sees either flag set, and
 * continue starts a new timer from timeRemaining. onStop and onStart use resumeOnStart so that a
 * timer running when the screen is hidden restarts when it comes back.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Spoken aloud when the back control moves to M6.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds, and also the divisor that turns milliseconds into a
     * 0–100 progress value.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds the subscription flags, kept separate from the
     * default preferences used for the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    /**
     * When either flag is true, the next tick cancels the running timer instead of updating the
     * screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return  getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only sets the pause flag, so the countdown stays frozen until
        // continue is pressed.
        ButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno8(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // On an IOException the GIF view stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        ImageView ej7 = (ImageView) findViewById(R.id.ejer7);
        ej7.setImageResource(R.drawable.ic_ejercicios);
        ej7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView backg = (ImageView) findViewById(R.id.image);
        backg.setImageResource(R.drawable.clases_05);

        // Final copies are captured by the info listener below and sent as intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout button2 = (LinearLayout) findViewById(R.id.info);
        // The detail screen opens on top of this one; the countdown stays paused when the user
        // returns, apart from the automatic restart that onStop/onStart applies only to a
        // countdown that was still running.
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent4 = new Intent(P7.this, DetailActCls.class);
                intent4.putExtra("titulo", titulo);
                intent4.putExtra("desc", desc);
                intent4.putExtra("gif", gif);
                intent4.putExtra("video", video);
                startActivity(intent4);
            }
        });

        // Indicators ejer9 to ejer15 are removed from the layout, while ejer7 above is tinted with
        // colorRojo.
        ImageView ej9 = (ImageView) findViewById(R.id.ejer9);
        ej9.setVisibility(View.GONE);
        ImageView ej10 = (ImageView) findViewById(R.id.ejer10);
        ej10.setVisibility(View.GONE);
        ImageView ej11 = (ImageView) findViewById(R.id.ejer11);
        ej11.setVisibility(View.GONE);
        ImageView ej12 = (ImageView) findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);
        ImageView ej13 = (ImageView) findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);
        ImageView ej14 = (ImageView) findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);
        ImageView ej15 = (ImageView) findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. If it is true the banner is hidden, and the nested
        // checks only set GONE again. If it is false an ad is loaded, whatever the other two flags
        // hold.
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

        TextView preparate =(TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (speech) switches, and each
        // reads as true when it has not been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms, with a tick about every 100 ms. The label shows whole seconds
        // rounded down, so 29950 ms shows "29".
        long millisInFuture = duration*1000;
        final long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){

            public void onTick(long millisUntilFinished){
                // A paused tick cancels this timer and leaves timeRemaining at the last running
                // value. Nothing restarts the countdown except a new timer built by continue.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            // Runs only if no tick cancelled the timer first.
            public void onFinish(){
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from M7 does not return here or to the plan list.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so the reference is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sends a plain-text share through a chooser, and pauses the countdown and animation while
        // the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });


        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            // Also used by onStart through performClick, so an automatic resume speaks the
            // continue phrase too.
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, if the countdown was paused at 12400 ms, the new timer runs 12400
                // ms and the bar restarts at 12400 / 300 = 41.
                long millisInFuture = timeRemaining;
                final long countDownInterval = 100;

                // Cancelling first keeps two timers from ticking together and both reaching
                // onFinish, which would open M7 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body repeats the timer built in onCreate, so any change to tick or finish
                // behaviour must be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){

                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish(){
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            // Pausing only sets the flag and does not cancel the timer, so the countdown stops on
            // its next tick, within about 100 ms.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView backEj = (ImageView) findViewById(R.id.left);
        backEj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the timer cancel itself and stops onStop from arming an
                // automatic resume as this activity finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView nextSerie = (ImageView) findViewById(R.id.right);
        nextSerie.setOnClickListener(new View.OnClickListener() {
            // Works like the back control, but it speaks the current exercise name and moves
            // forward to M7.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which rebuilds the timer from timeRemaining, clears
            // both flags and restarts the GIF.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A manual pause is left alone, so a countdown the user paused stays paused after the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because no tick may run before the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the confirmation dialog instead of closing the
        // screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds, wires and shows the confirmation dialog. The instance itself holds
     * no state.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside touch; like close
            // and continue, this leaves the countdown paused until the continue control is
            // pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick, so onFinish cannot open M7
                    // after the user leaves for C5N2E8.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E8.class));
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

    private void setUpBottomBanner() {
        // Requests from the device with this id are marked as test ads. Both listener callbacks
        // below are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The AdView is told about each lifecycle step, so it pauses while the screen is hidden and is
     * released in onDestroy.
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
