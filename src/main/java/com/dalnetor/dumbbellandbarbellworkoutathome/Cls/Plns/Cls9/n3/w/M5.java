/*
 * Runs one timed exercise screen of a workout plan. It shows the exercise name and an animated GIF
 * read from assets, counts down 40 seconds on a text view and a progress bar, then moves on to the
 * next screen. The pause, resume, previous and next buttons share the isPaused, isCanceled and
 * timeRemaining fields with the timer. The timer cancels itself once a flag is set, so each resume
 * builds a fresh timer from the last saved remaining time. Spoken cues and a whistle are switched
 * by default preferences, while subscription flags in a separate preference file decide whether
 * banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.C9ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.DialogInfoClases9Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 40 in onCreate. It gives the first timer's length (40 *
     * 1000 ms) and the progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Default preferences holding the "voz" key that gates speech and the "pito" key that gates
     * the whistle; both count as on when absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, navigation, the dialogs and onStop. A running timer cancels itself on its next
     * tick when this or isCanceled is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick. It starts at 0 and is the length given to every
     * timer that continuar creates.
     */
    private long timeRemaining = 0;
    /**
     * Only this reference is ever cancelled, so continuar cancels it before replacing it to keep
     * two timers from ticking at once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so that onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Private file for subscription flags, kept apart from the default preferences held in
     * sharedPref.
     */
    public static final String PREF_FILE= "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE; using the application context makes every activity read the
     * same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases= (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown on its next tick;
                // nothing restarts it until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases9Nivel3(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        // Asset file name, read just below and also passed on to the detail screen.
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_07);

        TextView nameEjercicio =(TextView)findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);

        //GifTOByte
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before being handed to the view; if the asset cannot
        // be opened, the view stays empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the detail button's listener capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio= (ImageView)findViewById(R.id.ejer5);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnDetalle = (LinearLayout)findViewById(R.id.info);
        btnDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Intent
                Intent intent = new Intent(M5.this, DetailActCls.class);
                // The detail screen receives the name, description, GIF file and video id under
                // these four keys.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Seconds; the progress formula divides by duration * 10, so this must stay positive.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar= (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling first stops any earlier timer from ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last tick's remaining time. If no live tick has run yet,
                // timeRemaining is still 0, so this timer goes straight to onFinish and moves on
                // to P6.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Mostrar el tiempo restante en el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso del ProgressBar
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            // Same scale as the first timer: ms left divided by 400, so 20000 ms
                            // gives 50.
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is assigned later in onCreate, but clicks only arrive after onCreate
                // has returned, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    String button1 = voz;
                    ttsManager.initQueue(button1);
                }
            }
        });

        ImageView pausa= (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    String button1 = voz ;
                    ttsManager.initQueue(button1);
                }
                // Only flags the pause; the running timer stops itself on its next tick, at most
                // 100 ms later.
                isPaused = true;
            }
        });

        ImageView left= (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the timer cancel itself and keeps onStop from arming
                // auto-resume before P5 replaces this screen without animation.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    String button1 = voz + name;
                    ttsManager.initQueue(button1);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right= (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the left button, but it announces ejercicioNext and opens P6.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    String button1 = voz + name;
                    ttsManager.initQueue(button1);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView getClose= (ImageView) findViewById(R.id.buttonClose);
        getClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the object is enough, because the constructor builds and shows the
                // dialog.
                M5.DialogCerrarRutina alert = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown, then offers a plain-text message through the system share
                // chooser.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar's direction, so it drains the other way as
        // progress falls.
        progressBar.setRotation(180);
        textView= (TextView)findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Duración del ejercicio en milisegundos
        final long millisInFuture = duration * 1000;

        // The length passed here is in milliseconds: 40 * 1000 = 40000.
        // Ticks come every 100 ms. Pausing works by this timer cancelling itself on the first tick
        // that sees isPaused or isCanceled. It can therefore stop up to 100 ms late, and that last
        // tick does not update timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Mostrar el tiempo restante en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso del ProgressBar
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    // With duration 40 the divisor is 400: 40000 ms left gives 100, 20000 gives 50
                    // and 399 gives 0. The seconds text above truncates, so 39999 ms shows 39.
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Reached only when no tick has cancelled the timer first.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The listener below reloads the ad after each close, so one can be ready the next time
        // the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request a new ad if ad is closed.
                requestNewInterstitial();
            }
        });
        // First load, started at creation so an ad may be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so an automatic resume after onStop takes the same
            // path as a manual one, starting from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for auto-resume; a screen the user
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not finished here, only the
        // confirmation dialog is shown and the countdown paused.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Confirmation dialog built and shown entirely in its constructor, so an instance needs no
     * further calls.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can be dismissed like the close and continue buttons; none of
            // these paths resumes the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView getClose= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            getClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes the activities of this task's affinity, and C9ActN3 is
                    // then started in their place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C9ActN3.class));
                    // As with the banner, only the monthly flag decides: the interstitial is shown
                    // only when that flag is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Ends the exercise by emptying the bar, then plays the whistle and announces the next
     * exercise when enabled. P6 then replaces this screen without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            String button1 = voz + name;
            ttsManager.initQueue(button1);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Called from onCreate only when the monthly flag is false; the request registers the test
     * device and both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
            }
            @Override
            public void onAdLoaded()
            {
            }
        });
    }
    /**
     * The banner's lifecycle is forwarded here and in onPause and onDestroy, skipped when the view
     * reference is null.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a fresh request on each call, registering the same test device as the banner.
     */
    private void requestNewInterstitial() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }
}
