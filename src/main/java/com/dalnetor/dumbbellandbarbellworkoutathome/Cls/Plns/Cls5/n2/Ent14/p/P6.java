/*
 * Runs one timed 40-second exercise step of a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down with a text timer and a progress bar, and on
 * finishing plays a whistle and speaks a name according to the "pito" and "voz" preferences before
 * moving on to M6. Every button, both dialogs and the lifecycle methods share the isPaused and
 * isCanceled flags. Setting either flag makes the next timer tick cancel the running
 * CountDownTimer, while timeRemaining keeps the last running value so the resume button can build
 * a new timer from it. The bottom banner loads, and the interstitial shows on exit, only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity that holds the countdown state; the timer callbacks, click listeners and lifecycle
 * methods all read and write the same fields.
 */
public class P6 extends AppCompatActivity {

    /**
     * Default app preferences holding the "pito" and "voz" switches; every read treats a missing
     * value as true.
     */
    private SharedPreferences sharedPref;
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate; it also scales the progress value,
     * because millis / (duration * 10) maps the full span onto 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Raised by every button that interrupts the exercise; the timer notices it on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Raised only on paths that leave the exercise, so a stray tick cancels the timer instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick; the resume button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, so onStart resumes exactly once.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the private MyPrfDB file, separate from the default preferences
     * used for sound and voice.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an id that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }
    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String id, boolean subscribeIt) {
        getPreferenceEditObject().putBoolean(id, subscribeIt).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Dialog
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Only the flag is raised here; the running timer cancels itself on its next tick, about
        // 100 ms later.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(P6.this);
            }
        });


        //EJERCICIO
        ejercicio0Name = getResources().getString(R.string.z45);
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // Asset path opened just below and also passed to the details screen.
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";


        TextView t = (TextView)findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed: the view shows no animation,
        // but the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView img6 = findViewById(R.id.ejer6);
        img6.setImageResource(R.drawable.ic_ejercicios);
        img6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Details Activity
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Bottom Ad View
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads; when it is true, the biyearly
        // and yearly checks just set the same GONE state again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else setUpBottomBanner();

        /**PROGRESOO**/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String p = "40";
        // The duration comes from parsing a fixed string, so it is always 40 here.
        duration = Integer.parseInt(p);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite end as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P6.this);

        // 40 s * 1000 gives 40000 ms, ticking every 100 ms.
        long millis  = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The text uses integer division, so 39950 ms shows "39"; the progress is
                    // 30000 / 400 = 75, and 40000 gives 100, so the bar falls from 100 to 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled state stops the timer here rather than at the click,
                    // which leaves timeRemaining at the last running tick.
                    cancel();
                }
            }
            // On a natural end, sound and speech follow the stored switches; then M6 starts
            // without a transition and finishAffinity closes this activity together with the ones
            // below it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();


        // Behaves like the back key: it opens the exit dialog and pauses. Dismissing the dialog
        // does not restart the timer; the resume button does that.
        final ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses first, then offers the store link as plain text through a chooser.
        final ImageView share = (ImageView)findViewById(R.id.buttonShare);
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

        //Reanudar el Progreso
        final ImageView reanudar = findViewById(R.id.continuar);
        // Builds a fresh timer from timeRemaining instead of restarting the old one. For example,
        // paused at 22500 ms, the timer resumes showing "22" with progress 22500 / 400 = 56.
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long timeRemainingLong = timeRemaining;
                // Cancelling the old instance first keeps two timers from ticking at once and both
                // reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // These callbacks repeat the first timer's; change both copies together.
                countDownTimer = new CountDownTimer(timeRemainingLong, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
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
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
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

        //Pausar el progreso
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Stops the GIF and raises the flag; the timer cancels itself on its next tick and keeps
        // timeRemaining for the resume button.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        //Right button
        final ImageView next = (ImageView) findViewById(R.id.right);
        // Both flags are set so a tick that arrives before the activity is gone cancels the timer
        // instead of updating views. finish() closes only this activity, unlike the finishAffinity
        // in onFinish.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Left button
        final ImageView left = (ImageView) findViewById(R.id.left);
        // Mirrors the right button, but speaks ejercicio0Name and starts M5.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Configurar Anuncio Interestitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad after each close keeps one loading for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    /**
     * Runs after onCreate and after each return from the background. The flag is cleared before
     * the click so the resume happens once; the click also speaks the resume message when "voz" is
     * on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running timer is marked for auto-resume, so one the user had paused stays paused on
     * return. The timer is cancelled directly, and timeRemaining keeps its last tick value for
     * onStart.
     */
    @Override
    protected void onStop () {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour with the exit dialog and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor, which builds, wires and shows the exit confirmation
     * dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Only dismisses the dialog; the exercise stays paused until the resume button is
            // pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });

            // finishAffinity closes this task's stack before C5N2E14 starts. The interstitial
            // shows only when the monthly flag is false, and isCanceled stops any further timer
            // tick.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E14.class));

                    //Mostrar Anuncio Intestitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else { mInterstitialAd.show(); }

                    isCanceled = true;

                }
            });

            // Like the close icon, this only dismisses the dialog and leaves the timer paused.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });
            dialog.show();
        }
    }

    /**
     * Shared by the first load in onCreate and by each reload after the ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only when the monthly flag is false; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);



        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    /**
     * Forwards the lifecycle to the banner so it resumes with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner whenever the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
