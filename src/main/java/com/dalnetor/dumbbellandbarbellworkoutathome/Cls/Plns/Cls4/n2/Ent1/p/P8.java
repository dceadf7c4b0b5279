/*
 * Runs one timed exercise step of a workout screen. It shows the exercise title and an animated
 * GIF loaded from assets, then counts down 40 seconds with a text counter and a progress bar. When
 * the countdown ends it optionally whistles and speaks the exercise name, then opens M8 and clears
 * the activities below it. Pause, info, share and close stop the timer indirectly: they set
 * isPaused or isCanceled, and the running timer cancels itself on its next tick, keeping the last
 * remaining time in timeRemaining. The continue button starts a new timer from timeRemaining, and
 * onStop and onStart use resumeOnStart to pause and then resume through that same button. Banner
 * and interstitial ads are loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Set up with init(this) in onCreate before any timer runs, and used to speak the exercise
     * name, pause and resume prompts when the "voz" setting allows it.
     */
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Both flags are read by every timer tick, and a tick that sees either one true cancels its
     * own timer; isCanceled marks that the user is leaving, not just pausing.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, so the continue button can
     * restart from there rather than from the full 40 seconds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it; a countdown
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Holds the subscription flags; the whistle and voice settings come from the default shared
     * preferences instead, so the two stores are separate.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //shared preference and local database
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved subscription is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuItem) {
        return getPreferenceObject().getBoolean(skuItem, false);
    }

    public void saveSubscribeItemValueToPref(String key,
                                             boolean value) {
        // commit() writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Boton de info para los videos de las rutinas como tal en esta Clases
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the exercise, so the timer stops at its next tick and only the
        // continue button restarts it.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //aqui abre el DialogInfoClases4Nivel2Entreno1.java
                new DialogInfoClases4Nivel2Entreno1(P8.this);
            }
        });


        //Traer los datos de las clases correspondiente al ejercicio actual
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the IOException is swallowed, and the screen and timer carry
        // on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView imageViewMenu = findViewById(R.id.ejer8);
        imageViewMenu.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the menu icon solid red while keeping its shape.
        imageViewMenu.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);


        //boton info para abrir y cerrar la info de la clases
        final String titulo = ejercicioName;
        // Final copies let the click listener below capture the values for the detail screen's
        // extras.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout infoNombre = findViewById(R.id.info);
        infoNombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P8.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",description);
                i.putExtra("gif",gifName);
                i.putExtra("video",videoId);
                startActivity(i);
            }
        });

        //LOCAL DATABASE AND SUBSCRIPTION
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when it is false a banner ad is loaded even if those
        // two are true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Read with a default of true, so the whistle ("pito") and voice ("voz") are on until a
        // setting turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //aqui se trae los segundos
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 40 this is 40000 ms; int arithmetic is enough here since it stays far
        // below the int limit.
        final long totalTimeCounts = duration * 1000;

        // The first countdown starts as soon as the screen is created, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(totalTimeCounts, 100) {
            // onTick is called every 100 milliseconds

            public void onTick(long leftTimeInMilliseconds) {
                // A pause takes effect at the next tick, up to 100 ms later, and that tick cancels
                // the timer without updating timeRemaining, so the stored value is the last shown
                // time.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Dividing by duration * 10 maps the remaining time to a 0–100 scale: 40000 ms
                    // gives 40000 / 400 = 100, and 20000 ms gives 50. The counter above uses
                    // integer division, so 39950 ms shows as 39.
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    cancel();
                }
            }

            // The whistle and voice run before the next activity is started, so the announcement
            // of the exercise name overlaps the switch to M8.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    //Pitido al Arrancar
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);

                }

                // Left at 0 because the last tick may have set a small non-zero value.
                progressBar.setProgress(0);

                //intent para otro entreno
                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from M8 does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        //boton de X close rutina
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close dialog only pauses; the timer is not cancelled at once but stops
                // itself on its next tick.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //boton de share para compartir en otras redes
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A chooser lets the user pick which app shares the store link as plain text.
                Intent shareIntent=new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });
        //boton de continuar de la rutina
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //aqui se pone que cuando el usuario de en el boton play este diga weiter
                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks a resume prompt before the timer restarts.
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);

                }

                // Flags are cleared before the new timer starts so its first tick is not treated
                // as paused.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick, not from the full duration. The old timer is
                // cancelled first, so only the new one runs.
                final long totalTimeCounts = timeRemaining;
                // Cancelling the previous timer ensures only one timer updates the counter and can
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTimeCounts, 100) {
                    // onTick is called every 100 milliseconds

                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            // Still divides by the full duration, not by totalTimeCounts, so the
                            // bar continues from where it stopped: 20000 ms left still shows 50.
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first countdown, the resumed one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            //Pitido al Arrancar
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }


                        progressBar.setProgress(0);
                        Intent i = new Intent(P8.this, M8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        //boton de Pause
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the running timer cancels itself on its next tick and keeps
                // timeRemaining for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }

            }
        });

        //boton left atras rutina
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops the timer from moving on to M8 while this
                // screen is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }

                Intent i = new Intent(P8.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish, unlike finishAffinity, keeps the activities below this one, so Back from
                // M7 can reach them.
                finish();


            }
        });

        //boton right siguiente rutina
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M8, announcing its exercise
                // name the same way onFinish does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // The listener reloads a new ad each time one is closed, so a later show has a fresh ad;
        // the first load is requested at the end of onCreate.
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

    //aqui al iniciar la rutina me pone el gif
    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible, even if the countdown itself is
        // still paused.
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume a second time;
        // performClick runs the continue logic, including the voice prompt and a new timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //cuando cierras la rutina aqui me quita el gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resuming; if it was already paused or
        // cancelled, the user's state is kept.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave at once; it opens the close dialog and pauses, like the close button.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Its constructor builds and shows the dialog, so creating an instance is all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it, with the exercise
            // staying paused.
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
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this task stack and then opens C4N2E1, leaving the workout entirely.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N2E1.class);
                    startActivity(intent);
                    // An interstitial is shown only when the monthly flag is false; the biyearly
                    // and yearly checks nested inside lead to no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Makes any still-running timer cancel itself on its next tick, so it cannot
                    // go on to M8 after the user has exited.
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

    /**
     * Builds a request marked for the DEVICE_ID test device and starts loading into the shared
     * interstitial object.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Called from onCreate only when the monthly flag is false; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner
                .setAdListener(new AdListener() {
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
        // Forwards the lifecycle to the banner so its ad refresh pauses and resumes with the
        // screen; onDestroy releases it.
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
