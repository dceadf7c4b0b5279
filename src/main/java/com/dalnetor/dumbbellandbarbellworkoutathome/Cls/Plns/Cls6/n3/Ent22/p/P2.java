/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF from assets, counts 40 seconds down on a text view and a progress bar, then whistles and/or
 * speaks the exercise name per the default preferences "pito" and "voz" and jumps to M2. Pause,
 * info, share, close and back set isPaused, which makes the running timer cancel itself on its
 * next tick; timeRemaining keeps the last live tick so the continuar button can rebuild a timer
 * from there. onStop and onStart use resumeOnStart to freeze the countdown while hidden and resume
 * it by clicking continuar. Subscription flags in "MyPrfDB" decide whether the bottom banner loads
 * and whether the interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Full countdown length in seconds; both timers divide remaining milliseconds by duration * 10
     * to get the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting control; a timer tick that sees it true cancels that timer instead
     * of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, salir), so onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished from a live tick; the starting length of the timer that continuar
     * builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Holds the subscription flags, a separate store from the default preferences that hold "pito"
     * and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so an unknown plan counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private AdView mBottomBanner;
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //Interstitial Ads
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClass = (ImageView) findViewById(R.id.buttonInfoClases);

        infoClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; only the isPaused flag stops the countdown, and
                // nothing in this listener resumes it.
                DialogInfoClases6Nivel1Entreno22 dialog = new DialogInfoClases6Nivel1Entreno22(P2.this);
            }
        });

        //titulos
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        // Asset file name, loaded below into the GIF view and also passed to the detail screen.
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";



        final TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        //gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        // If the asset cannot be read, the IOException is swallowed, the GIF stays empty and the
        // countdown still runs.
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //animShape
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //img
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);
        //setInfo
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });
        /*bottom banner*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden and no
        // ad is requested, and the nested biyearly and yearly checks just hide it again; otherwise
        // the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //subscribed monthly
            //hide your ads
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                //subscribed biyearly
                //hide your ads
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    //subscribed yearly
                    //hide your ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is fixed at 40 seconds.
        long timeLeft = Integer.parseInt("40");
        duration = (int) timeLeft;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. For example, at 25,000 ms left with duration 40, the progress is
        // 25000 / 400 = 62, so the bar reads as a percentage of the full 40 seconds.
        countDownTimer = new CountDownTimer(timeLeft * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing only takes effect here, up to 100 ms later, which leaves the text and
                // timeRemaining at the last live tick.
                if (!isPaused && !isCanceled) {

                    // Integer division floors the seconds, so 39,950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both preferences default to true, so the whistle and voice play unless turned
                // off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M2 does not return to this exercise.
                finishAffinity();
            }
        }.start();

        //cerrar
        final ImageView buttoncerrar = (ImageView) findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // The animation restarts and the flags clear before the new timer starts, so its
                // first tick is not treated as paused.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled so that two timers cannot both tick and both reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming from timeRemaining keeps the original duration scale: paused at 12,300
                // ms, it runs 12.3 s more and the bar continues from 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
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
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stopping here freezes the countdown and GIF until continuar is pressed; the
                // spoken prompt plays only if "voz" is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps onStop from scheduling a resume. finish() closes only this
                // screen before M1 opens, after speaking the previous exercise name.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as left, but it speaks this exercise's name and skips ahead to M2 without
                // waiting for the timer.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

         /*interstitial*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a fresh ad after each close keeps one ready for the next exit.
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad may be ready by the time the user leaves.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, when onCreate has already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar programmatically reuses its path: the voice prompt plays and a
            // timer is rebuilt from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen, so a screen the user had paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because isPaused alone would stop it only at the
            // next tick, which may come after the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses and opens the close
        // dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building the object shows the dialog. Dismissing it by cerrar, continuar, back or an outside
     * tap does not resume the timer; the screen's own continuar button must be pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This and the activities below it close, then the workout overview opens.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag matters: the interstitial shows
                    // only when it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        //subscribed monthly
                        //hide your ads


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            //subscribed biyearly
                            //hide your ads


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                //subscribed yearly
                                //hide your ads

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set so that onStop, which follows leaving, does not mark the countdown for
                    // resuming.
                    isCanceled = true;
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

/*interstitial*/
    private void requestNewInterstitial() {
        // Builds a request tagged with the test device ID and loads it into the shared
        // interstitial; the onAdClosed listener calls this again after each display.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Device ID generated in logcat
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Runs only for non-monthly users; the listener callbacks are empty, so load results are
     * ignored.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Device ID generated in logcat
                .build();
        mBottomBanner.loadAd(adRequest); // finally, load the ad
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override

            public void onAdClosed() {

            }

        });
    }
    /**
     * Forwards the activity lifecycle to the banner so it pauses ad refresh while in the
     * background and is released on destroy; the null checks cover a missing banner view.
     */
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
