/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and a looping
 * GIF, then counts down 35 seconds on a label and a progress bar. When the count ends it can
 * whistle and speak the name, depending on the user's settings, and then opens M10 and finishes
 * this screen and the ones below it. The pause, info, detail, share, close and back actions only
 * set the shared isPaused or isCanceled flags, and the running CountDownTimer checks those flags
 * on each tick and cancels itself. Continue builds a fresh timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to pause and later resume a running count. Subscription flags
 * stored in the "MyPrfDB" file decide whether the bottom banner is loaded and whether the exit
 * dialog shows the interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Names the private preference file that holds the subscription booleans, which is separate
     * from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Holds the countdown length in seconds; the progress formula divides the remaining
     * milliseconds by duration*10, so a full run maps onto 100 down to 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Any interrupting action sets this flag; the timer's next tick sees it and cancels itself,
     * which leaves timeRemaining at the last value for continue to use.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting, which also keeps onStop from arming
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last unpaused tick, and the continue handler starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Only onStop sets this, and only while the timer is running; onStart consumes it once and
     * clears it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Ciclo INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the timer before the info dialog opens; closing that dialog
        // does not restart either one, so the user has to press continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the instance is not kept.
                new DialogInfoClases5Nivel3Entreno11(P10.this);
            }
        });


        // ejercicio0Name is only spoken when the left arrow goes back to M9, while ejercicioName
        // is the title here and is spoken on finishing and when skipping ahead.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";


        // título
        TextView txttitulo = (TextView) findViewById(R.id.titulo);
        txttitulo.setText(ejercicioName);

        // Ciclos screen
        // Ciclos screen
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the GIF the same way as the info dialog; an IOException leaves the view empty, but
        // the timer and buttons still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Ciclo icons
        ImageView imageView = (ImageView) findViewById(R.id.ejer10);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo while keeping its shape, and only the
        // ejer10 icon is tinted.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // Ciclo imageView
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Ir a DetailActivity
        // Ir a DetailActivity
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen; because isPaused is already true when onStop
        // runs, coming back restarts only the GIF and leaves the timer paused.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // BOTTOM BANNER AD
        // BOTTOM BANNER AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden (the nested
        // checks set the same GONE), and otherwise setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            // mono Subscribe user, allow full access to paid feature
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // BOTTOM BANNER AD


        // Mensaje
        // Mensaje
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Timer and sound
        // Timer and sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls from 100 to 0 it is drawn emptying
        // from the mirrored side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One TTSManager is created and initialised here before any initQueue call, and every
        // spoken cue on this screen shares it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Timer
        // Timer
        long millisInFuture = (duration * 1000);
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through this check: handlers only flip flags, and the timer stops
                // itself on its next tick, up to 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, so 34950 ms displays as
                    // 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 350, so 35000 ms gives 100, 17500 ms gives 50, and 349 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Plays the whistle first and then queues speech of this screen's title, each only
                // if its switch is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                final Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // M10 is started first, and then finishAffinity closes this activity and the ones
                // below it in the task, so back from M10 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog shows itself when constructed, and the timer is paused so it
                // stops while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        // Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and then opens the system chooser to share a plain-text store link.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        // Continuebar
        // Continuebar
        ImageView continuar = findViewById(R.id.continuar);
        // Speaks the resume cue, restarts the GIF, clears both flags, and replaces the timer with
        // one covering timeRemaining. For example, pausing at 20400 ms left gives a new 20400 ms
        // timer that shows 20 with progress 58.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // The old timer is cancelled first so that two timers never tick and finish at the
                // same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, so any change to one has
                // to be copied to the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        final Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        // Stopbar
        // Stopbar
        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, while the timer cancels on its next tick, which keeps
                // timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        // Previous and next exercise
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and onStop does not schedule a
                // resume; finish() closes only this screen, unlike finishAffinity in onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                final Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M10 early, the same target as when the countdown ends, but
                // without the whistle and using finish() only.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                final Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });




        // InterstitialAd defined globally
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // load a new ad once the current one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first load; the ad is only shown from the exit dialog, and only for users
        // without the monthly flag.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, so the GIF plays whenever
        // the screen is visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, so returning from the background also speaks
            // the resume cue and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; if the user had already paused or cancelled it,
        // resumeOnStart stays false and returning does not continue on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving; super.onBackPressed is not
        // called, so the back key never closes the screen directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // request to show interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    // BOTTOM BANNER AD
     private void setUpBottomBanner() {
        // Each request marks DEVICE_ID as a test device, and the listener set afterwards has empty
        // callbacks.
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

    ///  **BOTTOM BANNER AD
     @ Override
     public void onResume() {
        // Forwards the activity's resume to the banner, and the pause and destroy handlers below
        // do the same so the banner follows the screen's lifecycle.
        super.onResume();
         if (mBottomBanner != null) {
             mBottomBanner.resume();
        }
     }

     @ Override
     public void onPause() {
         super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

     @ Override
     public void onDestroy() {
         super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Cerrar ciclo
    // Cerrar ciclo
    private class DialogCerrarRutina {


        /**
         * Being an inner class lets the button handlers call the activity's finishAffinity and
         * startActivity and set its isCanceled flag; the constructor also shows the dialog itself.
         */
        private DialogCerrarRutina(Context context) {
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

                    // Closes this screen and the ones below it in the task, then opens C5N3E11.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));


                     // The interstitial is shown only when the monthly flag is false; the nested
                     // reads for a monthly subscriber do not change anything.
                     if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                         // mono Subscribe user, allow full access to paid feature
                         if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                             getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                         }
                     } else {
                         //load the ad here
                         mInterstitialAd.show();
                     }

                    // Setting isCanceled stops the already paused timer from being auto-resumed by
                    // onStop/onStart while the screen closes.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the timer stays paused until the screen's continue
                    // icon is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
