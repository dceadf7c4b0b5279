/*
 * A timed exercise screen that plays a looping GIF from the assets, counts down 40 seconds on a
 * progress bar and a text timer, and then moves on to M6. It can also speak cues and blow a
 * whistle, and it shows ads to users without a subscription. onCreate loads the texts and the GIF,
 * wires every button and starts the first timer. The timers never stop themselves from outside:
 * handlers set the shared isPaused or isCanceled flags, and the running timer cancels itself on
 * its next 100 ms tick. Continue, and onStart through it, builds a new timer from timeRemaining;
 * the arrows jump to M5 or M6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {


    private GifImageView gifImageView;
    private ProgressBar progressBar;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Set by the info, share, close, pause and back actions and by onStop. It is cleared only by
     * the continue handler, so a paused countdown stays paused until that handler runs.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and by the exit dialog. Like isPaused, it makes the next tick cancel the
     * timer. onStop also checks it, so a screen being left is never marked for resuming.
     */
    private boolean isCanceled = false;

    String ejercicio0Name;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * The millisUntilFinished of the last tick that ran while neither flag was set. The continue
     * handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when it interrupted a running countdown. onStart reads it and
     * clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Seconds in a full countdown. It scales both the timer length and the progress value.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    // Preference object to get already purchased items info - dynamic product
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens PREF_FILE with mode 0 (MODE_PRIVATE). Both the reader and the editor below go through
     * this same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Preference Editor object to save purchased items info - dynamic product
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    // get value of subscribed item from shared preference
    public boolean getSubscribeItemValueFromPref(String subItemName) {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(subItemName, false);
    }

    // save value of subscribed item to shared preference
    public void saveSubscribeItemValueToPref(String subItemName, boolean value) {
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(subItemName, value).commit();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets isPaused, so the countdown halts at its next tick
                // while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno17 dialog = new DialogInfoClases6Nivel3Entreno17(P6.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow goes back to M5. ejercicioName is the
        // screen title and is spoken on finishing or on skipping forward.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";


        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset cannot be read, the IOException
            // is swallowed and the view is left without a GIF, but later start and stop calls
            // still happen.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's alpha and replaces its colour with colorRojo.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // The listener below captures these values as they are now and passes them on as intent
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;



        LinearLayout infoDesc = (LinearLayout) findViewById(R.id.info);
        infoDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the four values under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome: when it is true the banner is hidden and
        // never loaded, otherwise setUpBottomBanner loads it. The nested checks only set GONE
        // again.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Get Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar, so it empties toward the opposite side as progress falls.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer cancels itself instead of updating, which leaves
                // timeRemaining at the last running value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 turns milliseconds into a percentage. With
                    // duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50, and
                    // 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // The whistle and the spoken name each play only when their setting is on, and
                // both settings default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioStart = ejercicioName;
                    ttsManager.initQueue(ejercicioStart);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task after M6
                // starts, so going back does not return to this countdown.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. The dialog's own close and continue buttons
                // only dismiss it, so the countdown stays paused until continue is pressed here.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runs on button taps and also from onStart through performClick, so an automatic
                // resume speaks the same phrase.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioStart = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioStart);
                }


                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, because its ticks check
                // them and would otherwise cancel it at once.
                isPaused = false;
                isCanceled = false;


                // Cancels any old timer so that a tap during a running countdown does not leave
                // two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Picks up where the last running tick left off: after a pause at 23400 ms, the
                // new 23400 ms timer shows 23 and a progress of 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this one speaks the name only when the "voz" setting
                    // allows it.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioStart = ejercicioName;
                            ttsManager.initQueue(ejercicioStart);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only sets the flag; the running timer notices on its next tick, within about 100
                // ms, and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioStart = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioStart);
                }

            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the current timer and keeps onStop from scheduling a
                // resume. Unlike the finish path, finish() closes only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioStart = ejercicio0Name;
                    ttsManager.initQueue(ejercicioStart);
                }


                Intent intent = new Intent(P6.this, M5.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips straight to M6 and speaks the same name the countdown speaks when it
                // finishes on its own.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioStart = ejercicioName;
                    ttsManager.initQueue(ejercicioStart);
                }

                Intent intent = new Intent(P6.this, M6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Uses the application context and the ad unit from resources. The close listener requests
        // a fresh ad after each one is shown, and the first request is made at the end of
        // onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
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


    protected void onStart() {
        super.onStart();
        // Restarts the animation. A countdown paused by onStop resumes; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        // Resumes through the continue button's handler, so the flags are reset and a new timer is
        // built from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown: it marks it for resuming and cancels it now, since the
        // flag alone would wait for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back opens the exit dialog and pauses instead of leaving the screen directly.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds, wires and shows the dialog entirely inside the constructor, so callers do not need
     * to keep the instance they create.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Clears this activity and those below it in the task, then opens
                    // Clase6Nivel3Entreno17. The interstitial is shown only when the monthlyId
                    // flag is false, and isCanceled stops onStop from arranging a resume.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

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


    // ******* ADMOB FULL-SCREEN ******* //

    private void requestNewInterstitial() {
        // loadAd is asynchronous, and the show() in the exit dialog may run before a load
        // completes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    // ******* ADMOB BANNER ******** //

    // Configure ad Banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so a banner that is loaded or closed triggers no
        // action here.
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
        // The banner is paused, resumed and destroyed along with the activity, even when
        // subscribers have it hidden and never loaded.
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
