/*
 * Runs one timed exercise screen in a workout sequence. On creation it shows the exercise title
 * and an animated GIF read from assets, then starts a 30-second countdown that drives a text
 * readout and a progress bar. Pausing only sets a flag: the running timer cancels itself on its
 * next tick and leaves the last remaining time in timeRemaining, which the continue button uses to
 * build a new timer. When the countdown ends, or the user steps forward or back, the screen can
 * whistle and speak a name, then opens the neighbouring exercise activity. Subscription flags in a
 * private preferences file decide whether ads appear, while the sound and voice options come from
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * ejercicioName is the exercise shown in the title and spoken on moving forward or on
     * finishing, and ejercicio0Name is spoken when the left button goes back to M5.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * The eight images from ejer8 to ejer15 are only looked up so onCreate can hide them; nothing
     * else in the class uses them.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    /**
     * This private preferences file holds only the subscription flags. The sound and voice
     * switches come from the default shared preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Total countdown length in seconds. The timers and the progress formula both depend on it, so
     * changing it rescales both.
     */
    private int duration;
    /**
     * When isPaused or isCanceled is set, a running timer stops at its next tick. isCanceled is
     * also set when leaving the screen, so a late tick cannot update views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button starts a
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only in that case.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE. Each call fetches the preferences again rather than caching them.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no saved purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously and blocks until the write finishes.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Bloqueo de la orientacion de la pantalla */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The title and description use the est_53 resources, and ejercicio0Name uses est_52. The
        // GIF asset name and the video string are passed on to the detail screen.
        ejercicio0Name = getResources().getString(R.string.est_52);
        ejercicioName = getResources().getString(R.string.est_53);
        ejercicioDesc = getResources().getString(R.string.Desc_est_53);
        ejercicioGif = "est_53.gif";
        ejercicioVideo = "ln7hxwKSUqw";

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array for the GIF view. If the asset can't be opened,
        // the exception is ignored and the view shows no animation.
        try {
            // obtener entrada byte[] de algún recurso
            InputStream inputStream = getAssets().open(ejercicioGif);//Your gif file
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it fully in the red colour resource.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_08);

        // Final copies let the anonymous listener below capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout inf = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses both the animation and the countdown. Nothing here
        // resumes them until the continue button is tapped.
        inf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /** Quitar publicidad si es premium */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the result. When it is false the banner loads, and when it
        // is true the banner is hidden whatever the inner biyearly and yearly checks return.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // show and load ads here (if banner type layout)
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With tempo "30", duration is 30 seconds, so the first timer runs for 30 * 1000 = 30000
        // ms.
        String tempo = "30";
        duration = Integer.parseInt(tempo);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side as the progress
        // value falls toward zero.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //warning voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The second argument is a 100 ms tick, so the text and the bar update ten times a second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is 30 * 10 = 300. At 30000 ms left the progress is 100, at 15000
                    // ms it is 50, and at 299 ms it is 0.
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause works by self-cancelling here. timeRemaining keeps its value from the
                    // previous tick because this branch doesn't update it.
                    cancel();
                }
            }

            public void onFinish() {
                // "pito" and "voz" both default to true, so the whistle and the spoken name play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P6.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String ejs = ejercicioName;
                    ttsManager.initQueue(ejs);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task. The
                // right button, by contrast, only calls finish.
                finishAffinity();
            }
        }.start();

        /** Salir de la actividad*/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Showing the dialog also pauses the countdown. Dismissing the dialog leaves it
                // paused until continue is tapped.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** Compartir la app*/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /** Continuar el ejercicio*/
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining rather than restarting. onStart also calls this through
        // performClick, which is why it says the resume phrase and restarts the GIF.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                if (sharedPref.getBoolean("voz", true)) {

                    String ejs = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejs);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still alive so that two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // timeRemaining is 0 if no tick has run yet. In that case the new timer starts
                // with no time left.
                countDownTimer = new CountDownTimer(timeRemaining , 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The formula still divides by the full duration, so the bar continues
                            // from its paused level. For example, 12000 ms left gives 12000 / 300
                            // = 40.
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P6.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejs = ejercicioName;
                            ttsManager.initQueue(ejs);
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

        /** Pausar el ejercicio*/
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag. The timer keeps its remaining time and stops itself on its
        // next tick.
        buttonPausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejs = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejs);
                }
            }
        });

        /** Ejecicio anterior*/
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                // Setting both flags stops the current timer's next tick before the previous
                // exercise, M5, opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejs = ejercicio0Name;
                    ttsManager.initQueue(ejs);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** Ejecicio proximo*/
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejs = ejercicioName;
                    ttsManager.initQueue(ejs);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes only this screen, unlike finishAffinity in onFinish.
                finish();
            }
        });

        /** Publicidad */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so it is ready for the next
        // show call.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        //Request ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart doesn't resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled stays that way when the activity is
        // stopped. Only a running one is marked for automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen, and it pauses the countdown.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed, so callers only need to
     * create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable(true) lets the dialog be dismissed by back or an outside tap. Like the
            // close and continue buttons, that leaves the countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            /** Pause menu custom Dialog */
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExcer = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The exit button opens C8Act and, for users who are not subscribed, shows the
            // interstitial before closing this screen.
            buttonExcer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), C8Act.class);
                    startActivity(intent);

                    /** Quitar publicidad si es premium */
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // show is called even if no ad has finished loading yet.
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any remaining timer tick cancel itself once the activity is
                    // finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Builds the request with DEVICE_ID registered as a test device, and reuses the one
     * interstitial instance for each load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestI = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestI);
    }

    /**
     * Called only for users without the monthly flag. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // mBottomBanner is set in onCreate even when it is hidden. Forwarding resume and pause
        // keeps the banner in step with this activity's lifecycle.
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
        // Releases the banner's resources when this activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
