/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title and a looping
 * GIF from assets, counts down 40 seconds with a progress bar and timer text, then plays a
 * whistle, speaks the exercise name and jumps to M4. The pause, continue, info, share and close
 * controls share the isPaused and isCanceled flags and timeRemaining. A running timer checks those
 * flags on each tick and cancels itself, and continue starts a fresh timer from the last remaining
 * time. Subscription flags kept in a private preferences file decide whether the banner and
 * interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    /**
     * Opens PREF_FILE in mode 0, which is Context.MODE_PRIVATE, so the subscription flags are read
     * from this app's own store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never saved, so ads are treated as allowed until a
     * purchase flag is written.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    /**
     * commit writes synchronously and its boolean result is ignored, so a failed write is not
     * reported.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean isPurchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, isPurchased);
        editor.commit();
    }

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;

    /**
     * The timer fields below form the shared pause state: onTick, the button handlers and the
     * lifecycle methods all read and write them.
     */
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last value passed to onTick while running, so continue can restart from it; it
     * stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the run before the info dialog opens; nothing here resumes it, so the user must
        // press continue afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(P4.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytesGifin = null;
        try {
            // The whole asset is read into memory for the view; if it cannot be opened, the
            // IOException is swallowed and the screen simply shows no animation.
            bytesGifin = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytesGifin);
            gifImageView.startAnimation();
        } catch (IOException e) {}


        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // The listener below reads these copies taken now, not the fields, so later changes to the
        // fields do not alter what it sends.
        final String finalejercicioName = ejercicioName;
        final String finalejercicioDesc = ejercicioDesc;
        final String finalejercicioGif = ejercicioGif;
        final String finalejercicioVideo = ejercicioVideo;
        LinearLayout bInfo = (LinearLayout) findViewById(R.id.info);
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the timer and hands all four exercise details to DetailActCls as extras
                // under the keys it reads back.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", finalejercicioName);
                intent.putExtra("desc", finalejercicioDesc);
                intent.putExtra("gif", finalejercicioGif);
                intent.putExtra("video", finalejercicioVideo);
                startActivity(intent);
            }
        });

        ///pub
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is stored as true the banner is
        // hidden, otherwise an ad is requested into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {mBottomBanner.setVisibility(View.GONE); if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {mBottomBanner.setVisibility(View.GONE); if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {mBottomBanner.setVisibility(View.GONE);}}} else {
            setUpBottomBanner();}

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step length in seconds; it is used both for the total time and as the divisor for
        // progress.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, ticking every 100 ms.
        long timelapse = duration * 1000;
        countDownTimer = new CountDownTimer(timelapse, 100) {
            @Override
            public void onTick(long l) {
                // Pausing never stops the timer directly; the next tick sees a flag set and
                // cancels itself, leaving timeRemaining at the last running value.
                if (!(isPaused) && !(isCanceled)) {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf((l / 1000)));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
                    // gives 50.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }  else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and speech play unless the
                // user turned them off.
                if(sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                };
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M4 does not return here.
                finishAffinity();
            }
        }.start();


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses the run; both the dialog's close and continue
                // buttons only dismiss it, so the timer stays paused until the activity's continue
                // button is pressed.
                new P4.DialogCerrarRutina(P4.this);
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
                // Shares a fixed store-listing text through the system chooser, pausing the run
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        // Restarts the countdown from timeRemaining; onStart also triggers this handler through
        // performClick when it resumes after onStop.
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                };
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                long timelapse = timeRemaining;
                // Cancels any old timer so that two countdowns never run and update the same views
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved
                // remaining time; if no tick ran yet, timeRemaining is 0.
                countDownTimer = new CountDownTimer(timelapse, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!(isPaused) && !(isCanceled)) {
                            textView.setText(String.valueOf((l / 1000)));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }  else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer, this one speaks the name only when the "voz"
                        // preference allows it.
                        if(sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused lets the running timer cancel itself on
                // its next tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                };
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            // Setting both flags makes the live timer cancel itself on its next tick, so its
            // onFinish does not also navigate after this handler has.
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz", true)) {
                // Going back speaks the previous exercise's name before opening M3.
                String text = ejercicio0Name;
                ttsManager.initQueue(text);
            };
            // finish, unlike finishAffinity in onFinish, closes only this activity.
            Intent intent = new Intent(P4.this, M3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }});

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz", true)) {
                // Skipping ahead speaks the current exercise name and opens M4, the same target as
                // a normal finish.
                String text = ejercicioName;
                ttsManager.initQueue(text);
            };
            Intent intent = new Intent(P4.this,M4.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }});



        //Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, the next one is loaded, so one is ready for the
        // next exit.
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
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again. This resumes the timer
        // only when onStop paused it.
        gifImageView.startAnimation();


        // The flag is cleared first so that a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is paused here; a run the user already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly matters here because ticks can stop arriving while the screen is
            // hidden, so the flag alone might not stop it.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed(){
        new P4.DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Building this object shows the dialog at once; the instance is not kept, since the
         * dialog's own listeners hold what they need.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this task's activities and reopens the workout's overview screen; the
                    // interstitial is shown only when the monthly flag is not true.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),  Clase6Nivel2Entreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {}}} else {mInterstitialAd.show();}
                    // Marks the run as cancelled so any remaining tick cancels the timer instead
                    // of updating views.
                    isCanceled = true;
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

    private void requestNewInterstitial() {
        // Each request names DEVICE_ID as a test device when it is built.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads the banner before attaching a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is always assigned in onCreate, so these null checks only matter if onCreate
        // stopped before reaching that line; each lifecycle call is forwarded to the ad view.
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
