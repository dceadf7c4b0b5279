/*
 * Runs one timed exercise step of a superset routine. It shows the exercise GIF from the app
 * assets, counts 35 seconds down on a text label and a progress bar, and on finishing whistles,
 * announces the next exercise and opens Pause_12. A CountDownTimer drives the count, and the
 * isPaused and isCanceled flags, set by the buttons and lifecycle callbacks, make the next tick
 * cancel it. timeRemaining, saved on every active tick, is where the continue button restarts a
 * new timer, and onStop and onStart use resumeOnStart to suspend and resume a running count.
 * Banner and interstitial ads depend on a monthly subscription flag in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;

    //init TTS manager
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. The running timer does not stop at once:
     * its next tick sees the flag and cancels itself, so the label freezes at the last stored
     * value.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, exit). It blocks ticks the same way as
     * isPaused, and only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick. This is the only state the continue button
     * uses to rebuild the timer, so a pause loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that the count was still running when the activity stopped, so onStart knows to
     * restart it rather than leave a user's own pause in place.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. Besides setting the first timer's length, it scales the progress
     * calculation in both tick handlers.
     */
    private int duration;
    private ProgressBar progressBar;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the subscription booleans. It is separate from the default preferences, where the
     * voice and whistle switches are read.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    //preferences...
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // An item that was never saved reads as false, so a missing key counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The name, description, GIF and video identify this step for the title and the info
        // screen. ejercicioNext is only spoken when moving on.
        ejercicioName = getResources().getString(R.string.man_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_18);
        ejercicioGif = "man_m7_18.gif";
        ejercicioVideo = "msdFFXKj_Sw";
        ejercicioNext = getResources().getString(R.string.man_m7_15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        //Gif...
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gifInputStream;
        // The whole GIF is read into memory before decoding. An IOException is swallowed, so a
        // missing asset leaves the view without animation while the timer still runs.
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //info...
        final String title = ejercicioName;
        // Copied into finals so the anonymous click listener can capture them.
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        final ImageView imageView1 = findViewById(R.id.ejer11);
        imageView1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() { //ACTIVITY INFO EJERCICIO
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the info screen only pauses; nothing here resumes the count on return,
                // so the user must press continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        //time...
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String set_ejer = "35"; // seconds
        // 35 seconds gives a first timer of 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(set_ejer);

        //CUADRO DE DIALOGO INFO SUPER SERIES
        ImageView imageView2 = findViewById(R.id.buttonInfoClases);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity11.this);
            }
        });

        //ads...
        mBottomBanner = findViewById(R.id.av_bottom_banner);

            // Load an ad into the AdMob banner view.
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

        //CONTINUAR
        ImageView imageView2a = findViewById(R.id.continuar);
        imageView2a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value stored by a running tick. A fresh timer is built
                // each time, after the old one is cancelled.
                long millisInFuture = timeRemaining;
                // ms, update every 100 ms
                if (countDownTimer != null) {
                    // The old timer is cancelled before replacing it, so two timers never tick at
                    // once and onCountdownFinish cannot run twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is duration * 10, so with 35 s it is 350: 35000 ms gives
                            // 100, 17500 ms gives 50, and 0 gives 0. The bar therefore drains from
                            // 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so spoken prompts play unless the user turned them off.
                // ttsManager is created later in onCreate, but before any click can be delivered.
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioTexto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioTexto);
                }
            }
        });
        //PAUSA
        ImageView imageView2b = findViewById(R.id.pausa);
        imageView2b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioTexto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioTexto);
                }
                isPaused = true;
            }
        });
        //PAUSA AND CANCEL
        ImageView imageView2c = findViewById(R.id.left);
        imageView2c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer, and finish() removes this screen so Back cannot
                // return to a half-run exercise. Pause_11 is opened here, while a natural finish
                // or the right arrow opens Pause_12.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //NEXT AND CANCEL
        ImageView imageView2d = findViewById(R.id.right);
        imageView2d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead by the same path as a natural finish (announce the next exercise,
                // open Pause_12, finish), but without the whistle.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR
        ImageView imageView3 = findViewById(R.id.buttonClose);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The confirmation dialog only pauses. If the user chooses to stay, the count
               // remains frozen until continue is pressed.
               new DialogCerrarRutina(MainActivity11.this);
               gifImageView.stopAnimation();
               isPaused = true;
            }
        });

        //COMPARTIR...
        ImageView imageView4 = findViewById(R.id.buttonShare);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //PROGRESS BAR...
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the shrinking progress empties from the other
        // side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager must exist before any listener or onCountdownFinish calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //TIME INICIAL EJERCICIO
        long millisInFuture = duration * 1000; // quedan x milisegundos
        // This first timer has the same tick logic as the one in the continue handler. The
        // variable is reassigned there, so onStop always cancels whichever timer is current.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {  // ms, update every 100 ms
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

            // The interstitial is loaded now so it can be ready when the user exits. Each time it
            // closes, the listener requests the next one.
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            if (mInterstitialAd.isLoaded()) {
            } else {
            }
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        // onStart also runs on first launch, where resumeOnStart is false, so the timer started in
        // onCreate is not duplicated.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its handler: it clears both flags, rebuilds the
            // timer from timeRemaining, restarts the GIF and plays the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is marked for resume, so a user's own pause stays
        // paused after returning to the app.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It asks for confirmation through the same dialog as the
        // close button and pauses the count meanwhile.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached from onFinish of whichever timer ran to zero. It zeroes the bar, plays the whistle
     * if "pito" (default true) is on, announces the next exercise, and replaces this screen with
     * Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }
        Intent intent = new Intent(this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The builder registers the DEVICE_ID constant with addTestDevice.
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
        // The null checks guard the lifecycle forwarding; the banner is looked up in onCreate, so
        // these normally pass.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog itself. Callers create it only for that effect
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by Back or by touching outside has the same effect as the close or
            // continue buttons: the dialog closes and isPaused stays true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView bt_close = dialog.findViewById(R.id.buttonCerrar);
            final Button bt_salir = dialog.findViewById(R.id.buttonSalir);
            final Button bt_continuar = dialog.findViewById(R.id.buttonContinuar);

            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bt_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the routine screen, shows the interstitial only when the
                    // monthly flag is false, marks the count cancelled so no further tick acts,
                    // and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show(); //AD FULL
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            bt_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Builds a request with the same test device as the banner. It is called once from
        // onCreate and again from onAdClosed after each shown interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
