/*
 * Runs a ten-second rest countdown before the next exercise of a giant set, showing that
 * exercise's title and gif, and then opens its workout screen. onCreate wires everything: the ad
 * banner and interstitial, the info, share, pause, continue, skip and exit controls, and a
 * CountDownTimer whose ticks update a text and a progress bar. Most controls only set isPaused or
 * isCanceled, and the running timer reads those flags on each tick and cancels itself. Continue
 * builds a fresh timer from timeRemaining. onStart reuses continue after onStop has interrupted a
 * running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8  extends AppCompatActivity {
    /**
     * Opens the preference file named by PREF_FILE in mode 0 (MODE_PRIVATE), where subscription
     * flags live; this file is separate from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so the user counts as not subscribed and ads are
     * requested.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Default shared preferences, read for the "pito" and "voz" switches; both count as true when
     * unset.
     */
    private SharedPreferences sharedPref;
    /**
     * ejercicioName is the exercise this rest leads into; ejercicio0Name is announced only when
     * jumping to MainActivity7.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //VOICE
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, exit and back; the timer cancels itself once a tick sees it, and
     * only continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; while it or isPaused is set, onStop does not arrange a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished from a live tick; continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes that
     * countdown once.
     */
    private boolean resumeOnStart = false;

    /**
     * Added as a test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Title, description, gif asset name and video id of the upcoming exercise; the video id
        // is only forwarded to DetailActCls.
        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";

        TextView tv = (TextView)findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened, the IOException is swallowed, the view stays empty
            // and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }  catch (IOException ex) {}

        //ejercicioxs imagenes
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_07);


        // Final copies so the info listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout button_info = (LinearLayout) this.findViewById(R.id.info);
        button_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; onStop then sees isPaused and
                // will not auto-resume, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                //---> PASAR PARAMETROS A OTRA ACTIVDIDAD
                Intent myIntent = new Intent(Pause_8.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);

            }
        });

        //CARGAR PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is set the banner is hidden and no banner request
        // is made, and the biyearly and yearly checks only set the same visibility again.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        TextView textViewP = (TextView) findViewById(R.id.textPausa);
        textViewP.setText(R.string.preparate);
        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it sets both the timer length and the progress scale.
        String s = "10";
        duration = Integer.parseInt(s);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, which mirrors the direction in which the bar fills and empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10000 ms.
        long miliseconds = duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and gif, then creates a DialogInfoGiantSet for this
                // activity; the timer stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet DialogInfo = new DialogInfoGiantSet(Pause_8.this);
            }
        });

        countDownTimer = new CountDownTimer(miliseconds, 100) {
            //100 is the countdown interval,decreases our countdown at every 100 milliseconds
            public void onTick(long millisUntilFinished) {
                // Pausing and leaving only set these flags, and the timer cancels itself on its
                // next tick, at most 100 ms later. timeRemaining keeps the last ticked value for
                // continue to resume from.
                if (isPaused || isCanceled) {
                    //if you switch between activities then cancel the timer.
                    cancel();
                } else {
                    // Whole seconds by truncation, so 4300 ms shows 4.
                    String v = String.valueOf(millisUntilFinished / 1000);//1000 milliseconds is 1 second,so decreases our time variable by 1 every second and updates our text
                    textView.setText(v);
                    // Percent left is millis / (duration * 10); with duration 10 the divisor is
                    // 100, so 10000 ms gives 100 and 4300 ms gives 43.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            //Timer finished
            public void onFinish() {
                // The whistle sounds first, then the voice announces the exercise about to start.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity8 does not return here.
                finishAffinity();
            }
        }.start();

        //Button cerrar rutina
        ImageView btn_close = (ImageView) findViewById(R.id.buttonClose);
        //dialogo personalizado
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses and shows the exit dialog; its continue button only dismisses it, so the
                // countdown stays paused until the continue control here is pressed.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Button Share
        ImageView btn_share = (ImageView) findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store listing link as plain text through the system chooser; the
                // countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String app_url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, app_url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Button continuar
        ImageView btn_restart = (ImageView) findViewById(R.id.continuar);
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the continue phrase when voice is on, then restarts the gif and
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, since its first tick checks
                // them.
                isCanceled = false;
                long miliseconds = timeRemaining;
                // Cancelling the old timer first means pressing continue while it runs replaces
                // it, restarting from the last ticked value, instead of leaving two timers alive.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, so a change to either must be
                // made in both. The percentage still divides by the full duration, so the bar
                // resumes where it stopped: 6200 ms left gives 62.
                countDownTimer = new CountDownTimer(miliseconds, 100) {
                    //100 is the countdown interval,decreases our countdown at every 100 milliseconds
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //if you switch between activities then cancel the timer.
                            cancel();
                        } else {
                            String v = String.valueOf(millisUntilFinished / 1000);//1000 milliseconds is 1 second,so decreases our time variable by 1 every second and updates our text
                            textView.setText(v);
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    //Timer finished
                    public void onFinish() {
                        String text = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //Button pausa
        ImageView btn_pausa = (ImageView) findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the timer stops on its next tick and timeRemaining
                // keeps that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Button left
        ImageView btn_left = (ImageView) findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop schedules no resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // finish() here, unlike finishAffinity at timer end, leaves the activities below
                // this one in place.
                Intent myIntent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button right
        ImageView btn_right = (ImageView) findViewById(R.id.right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity8, announcing
                // the same name the finished timer would; no whistle plays.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ADMOB INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed, the next one is requested.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //ADMOB INTERSTITIAL FIN

    }

    /**
     * Constructing this builds and shows the exit dialog at once; callers do not keep the object.
     * Its buttons act on the enclosing activity's flags, interstitial and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){
            //cambiar el fondo de dialogo por transparente
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close icon, leaving the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the level screen; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                    // The interstitial is skipped only when the monthly flag is set; the nested
                    // checks do nothing. show() is called after the level screen is started and
                    // before this activity finishes.
                    if (Pause_8.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (Pause_8.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (Pause_8.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the paused timer for good and keeps onStop from scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue restarts the timer from timeRemaining and, if voice is on, also
            // speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one already paused by a
        // control stays paused after returning. The timer is cancelled directly instead of waiting
        // for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //--------------- BACK MODAL SALIR DE RUTINA-----------------
    public void onBackPressed() {
        // Back opens the exit dialog instead of calling super, so the activity closes through that
        // dialog's exit button, not through back.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ADMOB
    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        // Each call builds a new request and reloads the shared interstitial; it runs once in
        // onCreate and again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //--------------- ADMOB BANNER-----------------
    private AdView mBottomBanner;

    /**
     * Called only when the monthly flag is unset. The listener's overrides just call super, so
     * loading and closing need no extra handling.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    //banner1 -> metodos para usar en el ciclo de vida de la afctividad
    public void onResume() {
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // with the activity; the null checks skip the calls when there is no banner view.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //banner1
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //banner1 fin...

}
