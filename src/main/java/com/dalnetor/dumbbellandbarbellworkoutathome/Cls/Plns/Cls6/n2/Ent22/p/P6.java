/*
 * Runs one timed exercise screen of a workout: it shows the exercise GIF and name, counts down 40
 * seconds with a progress bar, and then opens M6 with a whistle and spoken cue depending on user
 * settings. The countdown, the pause, continue, left and right buttons, the close dialog and the
 * lifecycle callbacks share the flags isPaused and isCanceled plus timeRemaining. A running timer
 * checks those flags on each tick and cancels itself once either is set. Continue restarts a new
 * timer from the saved remaining time. Subscription flags kept in a private preferences file
 * decide whether the banner and interstitial ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step, reached and left through plain Intents to the neighbouring
 * steps M5 and M6.
 */
public class P6 extends AppCompatActivity {


    //button InterstitialAd
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every AdRequest built by requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //adView Google
    private AdView mBottomBanner;

    //interno SP
    private SharedPreferences sharedPref;

    //GifImageView
    private GifImageView gifImageView;

    /**
     * Filled down from 100 toward 0 as the countdown runs; rotated 180 degrees in onCreate.
     */
    private ProgressBar progressBar;
    /**
     * Full countdown length in seconds; used for the first timer's length and as the divisor for
     * every progress value, including after resume.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or halts the screen; the next timer tick sees it and cancels
     * the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away (left, right, exit); cleared again only by continuar.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-remaining value seen while running; continuar starts its new timer from
     * this, so a pause loses at most one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a running countdown is halted by the activity leaving view, so onStart
     * knows to resume it.
     */
    private boolean resumeOnStart = false;



    //InfoClases
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    // Nombre del archivo de preferencias
    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences that hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same private file as getPreferenceObject and hands back a fresh editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Para llamar el mes, bimes o año
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // An unknown key reads as false, so a user who never subscribed counts as unsubscribed and
        // sees ads.
        return pref.getBoolean(key, false);
    }

    //Para guardar el mes,bimes o año
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so a read right after this call sees the new value.
        editor.putBoolean(key, value).commit();
    }

    //Compartimiento
    private static final String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";


    /**
     * Builds the screen, starts the GIF and the countdown immediately, wires every button and
     * loads ads; the countdown starts before the buttons are wired, but they only act on user
     * input.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //stop gif
                gifImageView.stopAnimation();
                isPaused = true;
                //Abres la interfaz DialogInfoClases
                DialogInfoClases6Nivel2Entreno22 cdd = new DialogInfoClases6Nivel2Entreno22(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";


        //Nombre del ejercicio
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);


        //GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; if the asset can't be opened the
        // catch leaves the view empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Ejercicio Circle
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //ejerciciomusculo EJ06
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        //infromacion del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening details pauses the countdown; it only runs again when continuar is
                // pressed, or through onStart if it was still running at onStop.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(P6.this, DetailActCls.class);
                detailIntent.putExtra("titulo",titulo);
                detailIntent.putExtra("desc",desc);
                detailIntent.putExtra("gif",gif);
                detailIntent.putExtra("video",video);
                startActivity(detailIntent);
            }
        });

        //Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden and no banner
        // request is made, otherwise setUpBottomBanner loads one.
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

        //Pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Acceder la informacion de si o no
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Para empezar con el Cuenta Atras

        duration = Integer.parseInt("40");

        // Progress is 0 to 100 here, given the percentage math in onTick; the rotation makes the
        // bar drain in the opposite direction.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds gives 40000 ms; the int product is widened to long afterwards.
        long millisInFuture = duration * 1000;
        // Created with 100 as the tick interval; started right away, so the count runs from the
        // moment the screen is built.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            //cm is milliseconds remaining
            public void onTick(long cm) {
                // When a flag is set, the timer cancels itself on this tick instead of updating,
                // leaving timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 39950 ms displays as 39.
                    textView.setText(String.valueOf(cm / 1000));
                    // progress as a percentage of the total duration
                    int seconds = (int) (cm / (duration * 10));
                    // cm / (duration * 10) gives a percentage: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    progressBar.setProgress(seconds);
                    timeRemaining = cm;}
                else
                {
                    cancel();
                }
            }
            //When finished
            public void onFinish() {
                //ponerle los Sonidos
                if (sharedPref.getBoolean("pito", true)) {
                    // "pito" defaults to true, so the whistle plays unless the user turned it off.
                    SoundPool.playWhistle(getApplicationContext());
                }
                //ponerle la Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    // Announces this exercise's name as the next screen, M6, opens.
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                //Una vez Active ese timer va al siguiente timer
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                P6.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M6
                // becomes the only screen and back can't return here.
                finishAffinity();
            }
        }.start();

        //Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                P6 cr = P6.this;
                // Constructing the dialog shows it; the countdown is paused before the user picks
                // an option.
                final DialogCerrarRutina cdd = new DialogCerrarRutina(cr);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown, so the user must press continuar on return.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,PLAY_STORE_LINK);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "voz" defaults to true, so the resume phrase is spoken unless voice is off.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                //Set inactividad
                isCanceled = false;
                //Para empezar con el Cuenta Atras
                long millisInFuture = timeRemaining;
                // Continuar cancels the earlier timer and starts a fresh one from timeRemaining.
                // Its progress still divides by the full duration, so the bar carries on from where
                // it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same behaviour as the first timer, but its length is timeRemaining; if no tick
                // ever ran, timeRemaining is 0.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    //cm is milliseconds remaining
                    public void onTick(long cm) {
                        // A later pause, stop or navigation cancels this timer the same way.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(cm / 1000));
                            // progress as a percentage of the total duration
                            int seconds = (int) (cm / (duration * 10));
                            progressBar.setProgress(seconds);
                            // Keeps updating the saved remaining time so a second pause resumes
                            // from the right point.
                            timeRemaining = cm;
                        }
                        else
                        {
                            cancel();
                        }
                    }
                    //When finished
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);

                        Intent intent2 = new Intent(P6.this, M6.class);
                        startActivity(intent2);
                        P6.this.overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }

            }
        });

        //Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // firing onFinish and opening M6 as well.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, since left goes back to M5.
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                P6.this.overridePendingTransition(0,0);
                // finish() closes only this screen, unlike the timeout path that uses
                // finishAffinity.
                finish();
            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead cancels the countdown the same way and opens M6, as a finished
                // countdown would, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                P6.this.overridePendingTransition(0,0);
                finish();
            }
        });


        // Loaded once here and reloaded after each close, so an ad is ready when the exit button
        // calls show().
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading on close is what lets a later show() call display a new ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF every time the screen becomes visible, even while the countdown stays
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // The flag is cleared before the simulated click, so a later onStart won't resume twice;
        // the click runs continuar's full handler, spoken cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Halts a running countdown when the screen leaves view; a countdown paused by the user is
     * left paused and is not resumed in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, so onFinish can't open M6 while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Para el botton de regresar
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and pauses the countdown.
        P6 cr = P6.this;
        final DialogCerrarRutina cdd = new DialogCerrarRutina(cr);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows a dialog that either dismisses or quits the workout; nothing else
     * needs the instance afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activitycontext) {
            final Dialog dialog = new Dialog(activitycontext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can dismiss it; none of the dismiss paths resume the
            // countdown, so the user must press continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Quits the workout: clears the task, returns to the plan screen Clase6Nivel2Entreno22
            // and, for non-monthly users, shows the interstitial.
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Para borrar todas las actividades
                    finishAffinity();
                    //Quiere mandar
                    Intent gotoMain = new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class);
                    startActivity(gotoMain);
                    // Only the monthly flag decides whether the interstitial shows; when it is
                    // true the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so its next tick stops it before onFinish can
                    // open M6.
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


    //InterstitialAd
    private void requestNewInterstitial() {
        // Each call builds a new request; the listener in onCreate calls this again after each ad
        // closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Bottom_Banner
    private void setUpBottomBanner() {
        // Called from onCreate only when the monthly flag is false.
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

    /**
     * Each lifecycle override forwards to the banner; the null check guards a banner that was
     * never found.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Destroying the banner here releases it along with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy the AdView.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
