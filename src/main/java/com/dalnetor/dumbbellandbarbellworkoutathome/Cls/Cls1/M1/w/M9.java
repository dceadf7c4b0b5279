/*
 * Runs one timed exercise step of a routine: it plays the exercise GIF from assets, counts down 40
 * seconds on a progress bar and text, then moves on to P10, or goes to P9 or P10 at once via the
 * arrow buttons. The Pause, Continue and screen-leaving handlers stop the countdown only by
 * setting isPaused or isCanceled, which the timer's onTick checks before cancelling itself.
 * Continue builds a new timer from timeRemaining, and onStop/onStart use resumeOnStart to pause
 * and later resume a running countdown. Voice prompts and the whistle follow the default
 * preferences "voz" and "pito". Banner and interstitial ads are shown only when the monthly
 * subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate; the Continue, Pause, arrow and finish
     * handlers queue speech through it.
     */
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";
    /**
     * Set by every action that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows, close confirmation) and cleared again by
     * Continue.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an active tick; Continue starts its new timer from this
     * value, so a pause resumes where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    //PREFERENCIAS PARA SONIDO/VOZ
    private SharedPreferences sharedPref;

    /**
     * Loaded in onCreate and reloaded after each close; shown only from the close dialog's confirm
     * button.
     */
    private InterstitialAd mInterstitialAd;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; also the divisor that turns remaining milliseconds into a
     * percentage, e.g. 30000 / (40 * 10) = 75.
     */
    private int duration ;

    private GifImageView gifImageView;

    //PREFERENCIAS PARA BANNER_ADS_COMPRA
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode; every subscription flag is read from and written to the MyPrfDB
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise data for this step is fixed here: name for title, info screen and speech,
        // GIF asset name, video id, and the next exercise's name for the spoken hand-off.
        ejercicioName = getResources().getString(R.string.z40);
        ejercicioDesc = getResources().getString(R.string.Desc_z40) ;
        ejercicioGif=("z40.gif");
        ejercicioVideo=("Mg-fZKe2OuA");
        ejercicioNext=getResources().getString(R.string.z50) ;

        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);
        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; on IOException the view stays empty while the
        // timer still runs.
        try {
            String filePath = ejercicioGif;
            byte[] bytes = IOUtils.toByteArray(getAssets().open(filePath));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copied into effectively final locals so the anonymous info listener can capture them.
        String titulo2 = ejercicioName;
        String descripcion = ejercicioDesc;
        String GIF = ejercicioGif;
        String vIDEO = ejercicioVideo;

        //BOTON DE INFORMACION EJERCICIO
        ImageView ejer9=findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info=findViewById(R.id.info);
        // Pauses the timer via isPaused and opens DetailActCls with title, description, GIF and
        // video extras; because isPaused is already true, onStop will not set resumeOnStart, so
        // the user must press Continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent( M9.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",descripcion);
                intent.putExtra("gif",GIF);
                intent.putExtra("video",vIDEO);
                startActivity(intent);
            }
        });
        //PREFERENCIAS PARA SONIDO/VOZ
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIEMPO EJERCICIO
        duration = Integer.parseInt("40");

        //BOTON DE INFORMACION DE LA RUTINA
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses like the info button, then passes this activity to DC1ActM1.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM1(M9.this);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: the nested biyearly and yearly checks run
        // only when it is true and just hide the banner again. E.g. biyearly true but monthly
        // false still loads the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //BOTON DE CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        // Also invoked programmatically from onStart when a running countdown was interrupted by
        // onStop.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts a new timer from the saved remaining time. Any earlier timer is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer cancels itself here, so setting either flag
                        // stops it within one 100 ms tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer, so the bar continues
                            // smoothly after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                };
                countDownTimer.start();

                // The default of true means voice prompts are on unless the preference was
                // explicitly turned off.
                if (sharedPref.getBoolean("voz", true)){
                    String i = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(i);
                }

            }
        });

        //BOTON DE PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the timer stops on its next tick, keeping timeRemaining at the last
        // value it recorded.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String i = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(i);
                }
                isPaused = true;
            }
        });

        //BOTON IZQUIERDO
        ImageView izquierdo = findViewById(R.id.left);
        // Sets both flags so the countdown stops, speaks the pause prefix with this exercise's
        // name, then opens P9 with no transition animation and closes this screen.
        izquierdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String e = getResources().getString(R.string.pausa);
                    String f = ejercicioName;
                    String h = e+f;
                    ttsManager.initQueue(h);
                }

                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTON DERECHO
        ImageView derecho = findViewById(R.id.right);
        // Same as the countdown ending, minus the whistle: speaks the next exercise's name and
        // opens P10.
        derecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String e = getResources().getString(R.string.pausa);
                    String f = ejercicioNext;
                    String h = e+f;
                    ttsManager.initQueue(h);
                }

                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTON DE CIERRE
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //PROGRESSBAR
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CUENTA ATRAS
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloads after each close so a fresh ad can be loaded for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //AD CERRADO ENTONCES INTENTAMOS CARGAR
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //DIALOG FINALIZAR CLASE
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or outside touch leaves the exercise paused until Continue is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button si = (Button) dialog.findViewById(R.id.buttonSalir);
            Button no = (Button) dialog.findViewById(R.id.buttonContinuar);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Returns to C1ActM1, shows the interstitial for non-monthly subscribers, then closes
            // this screen; the empty nested checks mean other subscription flags change nothing.
            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C1ActM1.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the step cancelled so the already-paused timer cannot be resumed by
                    // onStop/onStart while finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //ANIMACION DEL GIF SEGUN LA VISIBILIDAD DE LA ACTIVIDAD
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, where resumeOnStart is still false.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so the timer restarts from timeRemaining and the
            // continue prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user had paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //DIALOG AL PULSAR ATRAS
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back always asks for confirmation and pauses the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CLASE CUANDO SE FINALIZA LA CUENTA ATRAS
    private void onCountdownFinish() {

        // El contador ha llegado a cero
        progressBar.setProgress(0);
        // The "pito" preference defaults to true, so the whistle plays unless turned off.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String e = getResources().getString(R.string.pausa) ;
            String f = ejercicioNext;
            String h = e+f;
            ttsManager.initQueue(h);
        }

        // Moves to the next step P10 without transition animation and finishes this one.
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //BANNER INFERIOR
    private void setUpBottomBanner() {
        // Used only when the monthly flag is false; the listener's callbacks are empty.
        AdRequest madRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(madRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdClosed(){}
        });
    }
    @Override
    public void onResume() {
        // Forward the activity lifecycle to the banner so it pauses, resumes and is released with
        // the screen.
        super.onResume();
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
    //INTERSTICIAL
    private void requestNewInterstitial() {
        // Used at startup and after each interstitial close; both ad requests pass DEVICE_ID to
        // addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
