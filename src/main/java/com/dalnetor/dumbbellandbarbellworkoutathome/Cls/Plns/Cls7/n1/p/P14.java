/*
 * Runs a timed screen for one exercise: it shows the exercise title and an animated GIF from the
 * app assets, then counts down 65 seconds on a text view and a progress bar. When the countdown
 * ends it can whistle and speak, depending on the "pito" and "voz" preferences, then opens M14 and
 * clears the task. Pausing never stops the timer directly. Handlers set isPaused or isCanceled,
 * and the next tick calls cancel(); continuing builds a fresh timer from timeRemaining. onStop and
 * onStart use resumeOnStart to pause and resume on their own, and ads are skipped when a stored
 * monthly-subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close buttons and by back. Every tick checks it, so the
     * timer stops within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, or exit in the close dialog). Together
     * with isPaused it keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every running tick. The continue button starts its new timer from this value, so
     * the count picks up where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only while the timer was running. onStart consumes it once to resume.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Controladoor de suscripciones/*****************************************************************
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Gives false for any key never saved, so a device with no stored purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(
            String productId, boolean isPurchased) {
        // commit() writes synchronously and blocks until the flag is on disk.
        getPreferenceEditObject().putBoolean(productId, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and flags a pause, so the running timer cancels on its next tick. It then
        // builds the info dialog with this activity as its context.
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7Nivel1 dialogInfoClases = new DialogInfoClases7Nivel1(P14.this);
            }
        });

        // Name of the previous exercise, spoken when the left arrow goes back to M13.
        ejercicio0Name = this.getResources().getString(R.string.z39);
        // TEXTO INFO
        ejercicioName = this.getResources().getString(R.string.z75);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        // Handed to DetailActCls unchanged as the "video" extra, together with title, description
        // and GIF name.
        ejercicioVideo = "sFNgGBd9M7w";

        // TITULO clase
        final TextView tituloClase = (TextView) findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory before it is given to the view. On IOException the
        // view gets no bytes and shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
//FIN GIF////////////////////////////////////////////***************************************************************

        ImageView clases = (ImageView) findViewById(R.id.ejer14);
        clases.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it entirely with the red colour.
        clases.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        // Final local copies, captured by the anonymous click listener below.
        final String  exerciseTitle = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", exerciseTitle);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // PUBLICIDAD***************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is false the banner is requested; when true it is
        // hidden, and the nested biyearly and yearly checks change nothing more.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //FIN PUBLICIDAD***********************************


        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
        sharedPref =PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It is multiplied by 1000 for the timer and by 10 for the
        // progress divisor.
        duration = Integer.parseInt("65");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts, so onFinish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms, giving 65000 ms for the default 65 s.
        countDownTimer = new CountDownTimer(duration * 1000 , 100) {
            public void onTick(long millisUntilFinished) {
                // The pause path: the flag is checked here, so a paused or canceled screen stops
                // the timer from inside the tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns milliseconds left into a percentage. For
                    // example, 65000/650 = 100 at the start, 32500/650 = 50 halfway, and it
                    // reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both switches default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }
                progressBar.setProgress(0);
                // After M14 starts, finishAffinity removes this screen and the activities beneath
                // it in the task, so back does not return here.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Opens the exit confirmation and pauses the countdown while it is shown.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P14.this);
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
                // Sends the store link as plain text through the system chooser, pausing the
                // workout first.
                String urlShare ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, urlShare);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // The only resume path, and onStart triggers it as well. It speaks the resume cue, clears
        // both flags, cancels any old timer and starts a new one for timeRemaining. Its tick and
        // finish bodies copy the first timer's, so a change to one must be made to both.
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextExercise);
                }
                gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // The divisor still uses the full duration, so progress continues
                                // from the paused level. For example, 30000 ms left gives
                                // 30000/650 = 46.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                        }
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String nextExercise = ejercicioName;
                                ttsManager.initQueue(nextExercise);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(P14.this, M14.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
            }
        });

        // Only sets the flag and speaks; the timer notices on its next tick, and timeRemaining
        // keeps the last value.
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextExercise);
                }

            }
        });

        // Sets isCanceled as well as isPaused, so the onStop that follows does not arm a resume.
        // finish() closes only this screen, unlike the finishAffinity used on completion.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicio0Name;
                    ttsManager.initQueue(nextExercise);
                }
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips ahead to M14 at once and speaks this screen's exercise name, the same as when the
        // countdown finishes.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Built once per screen. The close listener requests a new ad each time one is dismissed,
        // so the exit dialog usually has one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Clicking the continue button reuses its whole resume logic, instead of copying the timer
     * setup again.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the countdown was running when the screen left view, this pauses it and marks it for
     * resume. A countdown paused by the user stays paused on return.
     */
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
     * Back never leaves directly; it pauses and asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a transparent, untitled dialog from its constructor. Callers only create it
     * and do not keep the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // VENTANA CONTENEDORA DIALOG
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Clears the task and opens the plan screen C7ActN1. The interstitial is shown only
            // when the monthly flag is false, and isCanceled keeps onStop from arming a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN1.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });
            // Only closes the dialog. The countdown stays paused until the user presses continue.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Only called when the monthly flag is false. The request is marked with DEVICE_ID as a test
     * device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the activity's lifecycle to the banner. The null checks guard every call, whether
     * or not an ad was requested.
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

    /**
     * Called at startup and after each dismissal, so a fresh interstitial is always loading after
     * one is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
