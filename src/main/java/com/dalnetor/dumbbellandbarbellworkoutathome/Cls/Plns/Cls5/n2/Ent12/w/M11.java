/*
 * Runs one timed exercise step of a workout. It shows the exercise's title, its animated GIF from
 * assets and a 40-second countdown with a progress ring, then opens P12 when time runs out or the
 * next arrow is tapped, or P11 with the previous arrow. Pause, continue, info, share and close
 * controls share the isPaused and isCanceled flags, which each timer tick reads to decide whether
 * to keep updating or cancel itself. timeRemaining keeps the last running tick so continuing can
 * build a fresh timer from it, and onStop and onStart use resumeOnStart to pause and resume around
 * the screen being hidden. Spoken cues and a whistle play when the "voz" and "pito" preferences
 * allow, and ads appear unless the stored monthlyId subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The click listeners and the timer callbacks below coordinate only through the fields of this
 * instance.
 */
public class M11 extends AppCompatActivity {

    /*BOTTOM BANNER*/
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Built in onCreate and loaded again after every close; it is shown only from the exit button
     * of the close dialog when the monthlyId flag is false.
     */
    private InterstitialAd mInterstitialAd;

    /*TEXT TO SPEACH*/
    private TTSManager ttsManager = null;

    /**
     * Set once in onCreate; ejercicioNext is the name spoken when moving forward to the following
     * step.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * isPaused holds the countdown until continue is tapped; isCanceled is set when leaving, so a
     * running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;

    /*CONTADORES*/
    private long timeRemaining = 0;     //CONTADOR REGRESIVO
    /**
     * The current timer; continue replaces it, onStop cancels it, and it cancels itself on any
     * tick where either flag is set.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the step in seconds; it sets the first timer's length and the divisor used for
     * progress.
     */
    private int duration;               //CONTADOR DE DEFINIR TIEMPO
    private ProgressBar progressBar;    //BARRA DE PROGRESO
    private TextView textView;          //NUMERO DENTRO DE CIRCULO
    private SharedPreferences sharedPref;   //SHARE PREFERENCE SONIDO PITC

    /*SUBSCRIPTIONS*/
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in the private "MyPrfDB" file, separate from the default
        // preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*INFO CLASES*/
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses: the timer cancels itself on its next tick and
                // comes back only through continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(M11.this);
            }
        });


        ////////////////////////////
        // EDITAR ESTOS CAMPOS /////
        ////////////////////////////
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        /*AÑADIR IMAGEN*/
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        /*AÑADIR TITULO*/
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*AÑADIR GIF*/
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; if the asset cannot be opened or read, the
            // exception is swallowed and the view stays without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        /*VIDEO UNA VEZ PRESIONADO INFO*/
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        /*PONER NUMERO DE EJERCICIO*/
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        /*ABRIR DETALLE DEL EJERCICIO*/
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras titulo, desc, gif and video carry this step's details to
                // DetailActCls; the timer stays paused on return.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }

        });


        /*PITIDO SHARE PREFERENCE*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //////////////////////////////////////
        // EDITAR CONTADOR EN SEG ////////////
        //////////////////////////////////////
        duration = Integer.parseInt(("40"));

        /*COMPROBAR SUBSCRIPTION*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides: when it is true the banner is hidden whatever the other
        // two flags hold, and the nested checks only hide it again; otherwise a banner ad is
        // requested.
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

        /*BOTON CONTINUAR*/
        ImageView elcontinuar = findViewById(R.id.continuar);
        elcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuing cancels the paused timer and starts a new one from the millis stored
                // at the last running tick, because a cancelled timer cannot be restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer starts from the stored millis, for example 23400 ms left at pause
                // gives a 23400 ms timer ticking every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished1) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished1 / 1000));
                            // Dividing millis by duration*10 gives 100 at the start and counts
                            // down to 0; with duration 40, 20000 ms gives 20000 / 400 = 50, and
                            // the text shows whole seconds, so 39950 ms reads 39.
                            int progress = (int) (millisUntilFinished1 / ((duration) * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished1;
                        } else {
                            // Cancelling from inside the tick is how pause, navigation and close
                            // actually stop the countdown.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so spoken cues play unless the user switched them off.
                if ((sharedPref.getBoolean("voz", true))) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        /*BOTON PAUSA*/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if ((sharedPref.getBoolean("voz", true))) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });

        /*TODOS QUE PASA PREVIO*/
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags before leaving makes the running timer cancel itself on its
                // next tick instead of updating a finished screen.
                isCanceled = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String str = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(str + ejercicio);
                }

                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch between steps appear instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*TODOS QUE PASA NEXT*/
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if ((sharedPref.getBoolean("voz", true))) {
                    String str = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(str + ejercicio);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*ABRIR ALERT DIALOG CERRAR RUTINA*/
        ImageView back_button = findViewById(R.id.buttonClose);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog pauses like the other overlays; dismissing it leaves the
                // countdown paused until continue is tapped.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*SHARE APPS*/
        ImageView share_button = (ImageView) findViewById(R.id.buttonShare);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is ready before the first timer starts, so a finish or a button tap
        // can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int and then widened to long.
        long miliDartion = duration * 1000; //create object of CountDownTimer
        countDownTimer = new CountDownTimer(miliDartion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration) * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reload the interstitial once it is closed
        mInterstitialAd.setAdListener(new AdListener() {
            // Each close triggers a new load so a later exit can show a fresh ad.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load is requested here so an ad may be ready by the time the exit button shows
        // it.
        requestNewInterstitial();

    }

    //ON START STOP
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which builds a new timer from timeRemaining
            // and may speak the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    //ON START STOP
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here; a paused or cancelled one is left alone and
        // will not resume by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //CUANDO LE DAN ATRAS DEL TELEFONO
    @Override
    public void onBackPressed() {
        // The system back button opens the exit dialog instead of leaving, and pauses like the
        // close button.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero: it resets the bar, plays the whistle if "pito" allows,
     * announces the next exercise if "voz" allows, then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if ((sharedPref.getBoolean("pito", true))) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if ((sharedPref.getBoolean("voz", true))) {
            String str = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(str + ejercicio);
        }
        startActivity(new Intent(this, P12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //BOTTOM BANNER
    private void setUpBottomBanner() {
        // addTestDevice marks requests from that device as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view, which the ads library expects on
        // resume, pause and destroy.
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

    // INTERSTITIAL AD
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*BOTON CERRAR*/
    private class DialogCerrarRutina {
        /**
         * Building the object creates and shows the dialog at once; no reference to it is kept.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and the ones below it in the task, then
                    // C5N2E12 is started in their place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));

                    // As in onCreate, only monthlyId matters: the ad shows only when that flag is
                    // false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any timer still scheduled stops on its next
                    // tick.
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


}
