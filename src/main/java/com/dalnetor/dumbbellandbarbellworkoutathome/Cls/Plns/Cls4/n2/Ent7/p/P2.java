/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts 40 seconds down on a text view and a rotated progress bar,
 * and then whistles, speaks the exercise name and opens M2. Pause, info, share, close and back
 * only set isPaused, so the running timer cancels itself on its next tick while timeRemaining
 * keeps the last value; continue builds a new timer from that value. onStop and onStart use
 * resumeOnStart to halt the countdown while the screen is hidden and restart it by clicking
 * continue. Ads load unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.C4N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.DialogInfoClases4Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One activity instance owns one countdown at a time; every handler coordinates with it only
 * through the isPaused, isCanceled and timeRemaining fields.
 */
@SuppressWarnings("all")
public class P2 extends AppCompatActivity {

    /*
     * Nivel 2 de entrenamiento
     * */

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so the subscription flags are readable only by this app;
        // these are separate from the default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Opens the same PREF_FILE store as getPreferenceObject and returns a fresh editor on each
     * call.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for any product key that has never been stored, so a new install counts as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String subs) {
        return getPreferenceObject().getBoolean(subs, false);
    }
    /**
     * commit writes synchronously, so a flag read right after this call already sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String subs, boolean value) {
        getPreferenceEditObject().putBoolean(subs, value).commit();
    }

    /**
     * Name of the preference file that holds the subscription flags, shared by the two helpers
     * above.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Length of the countdown in seconds; it also scales the progress value in both onTick
     * methods.
     */
    private int duration;

    /**
     * Set by every control that halts the timer; the timer checks it on each tick and cancels
     * itself, so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen, by the left, right or exit buttons, so a tick that
     * follows cannot update views of a finishing activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken when the left button returns to M1.
     */
    String ejercicio0Name;

    //Banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait also means rotation never recreates the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog halts the GIF and the countdown; the dialog itself does not
        // resume them, so the user has to press continue.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno7(P2.this);

            }
        });

        // The current exercise's name, description, asset file and video id are set once here and
        // later passed to the detail screen and the speech calls.
        ejercicio0Name = getResources().getString(R.string.z11);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // All five ejer1x markers are hidden on this screen.
        ImageView ejercicio1 = (ImageView) findViewById(R.id.ejer11);
        ejercicio1.setVisibility(View.GONE);
        ImageView ejercicio2 = (ImageView) findViewById(R.id.ejer12);
        ejercicio2.setVisibility(View.GONE);
        ImageView ejercicio3 = (ImageView) findViewById(R.id.ejer13);
        ejercicio3.setVisibility(View.GONE);
        ImageView ejercicio4 = (ImageView) findViewById(R.id.ejer14);
        ejercicio4.setVisibility(View.GONE);
        ImageView ejercicio5 = (ImageView) findViewById(R.id.ejer15);
        ejercicio5.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // load animation from assets folder :

        try {
            // Loads the whole GIF into memory before animating; if the asset can't be opened the
            // exception is ignored and the view stays without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer2);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon with the red color resource, drawn over its own pixels.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView imageClase = (ImageView) findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_04);

        // Final copies let the anonymous click listener below capture the exercise data.
        final String titulo2, desc, gif, video;

        titulo2 = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the title, description, GIF name and video id; the
                // countdown stays paused when the user comes back.
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        //Banner

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings "pito" (whistle) and "voz" (voice) come from the default preferences and
        // both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 40, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // The speech engine is initialised before the first timer starts, because the timer speaks
        // on finish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, ticking every 100 ms.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds,100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A tick after a pause or a cancel stops this timer without touching the views, so
                // timeRemaining keeps the value from the last unpaused tick.
                if ((!isPaused) && (!isCanceled)) {
                    textView.setText(String.valueOf((millisUntilFinished/1000)));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 gives 50 and
                    // 399 gives 0, so the value falls linearly with the remaining time.
                    int value = (int) (millisUntilFinished /(duration*10));
                    progressBar.setProgress(value);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // On finish the whistle plays first and then the current exercise name is queued
                // for speech, each only if its setting is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }

                progressBar.setProgress(0);

                // The next exercise screen M2 opens with no animation, and finishAffinity closes
                // this activity together with the ones below it in the task.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown from its constructor; the local variable only holds the
                // reference.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed text link through the system chooser; the countdown stays paused
                // afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resuming first speaks the continue phrase when voice is on, then clears both
                // flags so the new timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded tick; for example, a pause at 23456 ms left
                // resumes at 23456 and shows 23.
                long milliseconds = timeRemaining;

                // Each resume creates a fresh timer after cancelling the old one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This copy repeats the first timer, with the same progress scale based on
                // duration and the same finish sequence into M2.
                countDownTimer = new CountDownTimer(milliseconds,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if ((!isPaused) && (!isCanceled)) {
                            textView.setText(String.valueOf((millisUntilFinished/1000)));
                            int value = (int) (millisUntilFinished /(duration*10));
                            progressBar.setProgress(value);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // The finish sequence is identical to that of the first timer: whistle,
                        // speak the name, zero the bar, open M2 and finish the task's activities.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String frase = ejercicioName;
                            ttsManager.initQueue(frase);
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

        // Pause only stops the GIF and sets the flag; the timer then cancels itself on its next
        // tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);

        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any pending tick cancel the timer before this activity
                // goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String frase = ejercicio0Name;
                    ttsManager.initQueue(frase);
                }

                // Moves back to M1 and finishes only this activity, unlike the timer's finish,
                // which uses finishAffinity.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);

        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }

                // Skips the rest of the countdown and opens M2, the same screen the timer opens
                // when it completes.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Inters
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        // The interstitial is created with the application context and the ad unit id from
        // resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so one is ready the next time
        // the user exits.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //req new
                requestNewInterstitial();

            }
        });
        // First load, so an ad can be ready before the exit dialog is used.
        requestNewInterstitial();
        //Inters
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the activity becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        // When onStop interrupted a running countdown, clicking continue restarts it from
        // timeRemaining and speaks the continue phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; a user pause
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the close dialog and halts the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine; every caller sets isPaused itself, and
     * dismissing the dialog leaves the countdown paused.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            // The dialog is built on the context passed in and shown at the end of the
            // constructor.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, with the same effect as the
            // close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting closes the task's activities, reopens C4N2E7 and then shows an interstitial
            // to users whose monthly flag is not set.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity is called first, but the activity can still start the next
                    // screen and show the ad from within this click.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), C4N2E7.class));

                    // As in onCreate, only the monthly flag matters here; the inner checks do
                    // nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    }else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown canceled so a tick that follows does not update this
                    // finishing activity.
                    isCanceled = true;
                }
            });

            // Continue only closes the dialog; the countdown restarts through the main continue
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Inters
    private void requestNewInterstitial() {
        // Each request is rebuilt with the DEVICE_ID test device registered and then loaded into
        // the shared interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //Inters

    //Banner
    private void setUpBottomBanner() {

        // Called only when the monthly subscription flag is false; it loads a banner with the same
        // test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd is called, and both of its callbacks are empty.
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

        // The banner field is assigned in onCreate whether or not the banner is shown, so it is
        // resumed here even when hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner together with the activity; the countdown is halted separately in
        // onStop.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //Banner
}
