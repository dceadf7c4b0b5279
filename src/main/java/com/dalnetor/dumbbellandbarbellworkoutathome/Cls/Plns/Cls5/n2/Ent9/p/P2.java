/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF from assets, then
 * counts down 50 seconds on a text label and a progress bar. When the countdown ends it whistles
 * and speaks according to the "pito" and "voz" settings, launches M2 and clears the task. Pausing
 * works through shared flags: any pause, dialog or navigation sets isPaused or isCanceled, the
 * running timer's next tick sees it and cancels itself, and timeRemaining keeps the last ticked
 * value so the continue button can build a fresh timer from there. onStop and onStart use
 * resumeOnStart to halt and later resume a timer that was running, and ads are loaded unless the
 * stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity holding the countdown state; its fields are shared by the click listeners, both timer
 * instances and the lifecycle callbacks.
 */
public class P2 extends AppCompatActivity{
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 50 in onCreate; it also scales the progress formula.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by every pause source; the running timer's onTick reads it and cancels itself, so
     * setting it stops counting within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through prev, next or the exit dialog; like isPaused it makes the timer
     * cancel itself, and it stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running timer; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;
    /**
     * Title, description, asset file name and video id of this exercise; ejercicio0Name is the
     * name spoken when the prev button opens M1.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";



    /**
     * Mode 0 is private mode; subscription flags live in this named file, separate from the
     * default preferences read for pito and voz.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubsItemId) {
        return getPreferenceObject().getBoolean(SubsItemId, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String SubsItemId, boolean value) {
        getPreferenceEditObject().putBoolean(SubsItemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With portrait locked, rotating the device does not recreate the activity, which would
        // run onCreate again and restart the countdown from 50 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


       ImageView fab = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the timer through isPaused; nothing here resumes it, so
        // the user must press continue.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno9(P2.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName =  getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);



        // The five per-exercise icons are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view; if the asset can't
        // be opened, the view stays blank and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {

        }


        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous listener below capture the values as they are at this
        // point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the timer; the extras keys titulo, desc, gif and video
        // are what DetailActCls is sent.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner stays hidden and is never loaded when the stored monthly flag is true; the
        // nested checks only set the same GONE again. Otherwise the banner ad is requested.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P2.this);

        // Runs for duration * 1000 = 50000 ms with a tick every 100 ms, and starts at once.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: at 49950 ms left the label reads 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) maps the time left onto 0 to 100: 50000 / 500 = 100
                    // at the start, 25000 / 500 = 50 halfway, 499 / 500 = 0 in the last half
                    // second.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only unpaused ticks update this, so after a pause it holds the value from
                    // the tick before.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how a pause takes effect; the label and
                    // bar keep their last values.
                    cancel();
                }
            }


            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                // M2 opens with no transition, and finishAffinity closes this activity and those
                // below it in the task, so back does not return here.
                Intent a = new Intent(P2.this, M2.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The exit dialog pauses the timer; its close and continue buttons only dismiss
                // it, leaving the timer paused until the screen's continue button.
                new P2.DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share pauses the timer and sends a plain-text store link through the system
                // chooser.
                Intent sendTextIntent = new Intent(Intent.ACTION_SEND);
                String hyperlink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendTextIntent.setType("text/plain");
                sendTextIntent.putExtra(Intent.EXTRA_TEXT, hyperlink);
                startActivity(Intent.createChooser(sendTextIntent, "Share with"));
            }
        });


        final ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any timer still referenced before replacing it; the old one may already
                // have cancelled itself on a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the time left but still divides by duration * 10, so the
                // bar goes on from where it stopped instead of refilling: 20000 ms left gives 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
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


                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent a = new Intent(P2.this, M2.class);
                        startActivity(a);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag, stops the GIF and speaks; the timer's next tick does the
        // cancelling.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

            }
        });

        final ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Setting both flags makes the timer cancel itself on its next tick and keeps
                // onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // finish, unlike the finishAffinity at the end of the countdown, removes only this
                // activity.
                Intent b = new Intent(P2.this, M1.class);
                startActivity(b);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead speaks this exercise's name, the same text the countdown's
                    // finish speaks, then opens M2.
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent b = new Intent(P2.this, M2.class);
                startActivity(b);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // The interstitial is requested here and again after each close; it is shown only from the
        // exit dialog when the monthly flag is not set.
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




    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();

        // The flag is cleared before performClick, which restarts the timer from timeRemaining
        // and, with voice on, speaks the continue phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a timer the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();


    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the bottom banner with the same test-device request; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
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
        // Banner lifecycle is forwarded so the ad pauses and resumes with the activity and is
        // released on destroy.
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
     * Builds and shows the exit confirmation inside its constructor, so creating an instance is
     * the whole call, as the close and back handlers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just as the close and
            // continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity clears this task's activities, then C5N2E9 is started; the
                    // interstitial is shown unless the monthly flag is true.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E9.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    // Marks the timer as cancelled so any tick still delivered stops it.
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


}
