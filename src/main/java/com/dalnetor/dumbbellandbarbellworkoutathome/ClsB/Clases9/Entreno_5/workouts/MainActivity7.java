/*
 * Runs one timed exercise screen in a workout sequence. It shows a looping GIF, a title, a
 * countdown and a progress bar, and can speak cues aloud. A 35-second timer starts in onCreate.
 * Pause, the detail screen, dialogs and onStop stop the timer by raising isPaused or isCanceled;
 * the next tick then cancels it. The continue button rebuilds the timer from the last recorded
 * timeRemaining. The back button opens Pause_7. The next button and a finished countdown open
 * Pause_8. The exit dialog returns to Clase9ActivityEntreno5. Banner and interstitial ads appear
 * only when the monthly subscription flag in the private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Pause flag read by the running timer on each tick; click handlers and lifecycle methods set
     * it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop does not schedule an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; the continue button builds the next timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it exactly once after
     * returning to the foreground.
     */
    private boolean resumeOnStart = false;
    private int duration;
    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Private file (mode 0) holding the subscription booleans, separate from the default
     * preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never saved, so a device with no stored subscription is
     * treated as unsubscribed and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously and returns only after the value is on disk.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Exercise data for this screen; ejercicioNext is appended to the spoken cue when moving
     * forward or when time runs out.
     */
    String ejercicioName;String ejercicioDesc;String ejercicioGif;String ejercicioVideo;String ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locking portrait keeps rotation from recreating the activity and restarting the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //EJERCICIOS
        ejercicioName = (getResources().getString(R.string.man_m1_16));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m1_16));
        ejercicioGif ="man_m1_16.gif";
        // Fixed string sent to the detail screen as the "video" extra.
        ejercicioVideo = "9JRRe3zgWZE";
        ejercicioNext = (getResources().getString(R.string.man_m1_16));

        //FONDO
        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_09);

        //TITULO
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //GIF DETAIL ACTIVITY
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory. If the asset can't be opened, the
            // exception is swallowed and the view stays without animation.
            byte[] b = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(b);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String titu=ejercicioName;final String des=ejercicioDesc;
        final String g=ejercicioGif;final String v=ejercicioVideo;

        //HERRAMIENTAS
        ImageView tool7 =findViewById(R.id.ejer7);
        tool7.setImageResource(R.drawable.ic_tool_8);

        //DESCRIPCION DEL EJERCICIO
        final LinearLayout info =findViewById(R.id.info);
        // Opening the detail screen pauses the timer but does not resume it on return. The user
        // must press continue, because isPaused stays true and onStop sees a paused timer.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        //PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //COWNDOWN
        duration = Integer.parseInt("35");

        //BOTON DE AYUDA
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity7.this);
            }
        });

        // Load an ad into the BannerAd
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //VERSION ADFREE
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();//BANNER
        }

        //BOTON CONTINUAR
        final ImageView continuar =findViewById(R.id.continuar);
        // Resume handler, also triggered programmatically from onStart.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any previous timer so two timers never tick the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the remaining milliseconds rather than the full duration. For
                // example, pausing at 20,000 ms left restarts a 20-second countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer is not stopped directly on pause; it cancels itself on the
                        // first tick that sees a flag, at most about 100 ms later, and
                        // timeRemaining keeps the last value before that.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining time to a 0 to 100 percentage. With duration
                            // 35, 35,000 ms / 350 = 100 and 17,500 ms / 350 = 50.
                            int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentageComplete);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BOTON PAUSA
        final ImageView pausar =findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only raises the flag; the running timer notices it on its next tick and cancels
                // itself.
                isPaused = true;
            }
        });

        //BOTON ANTERIOR
        ImageView backButton = findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from marking a resume once
                // finish() takes effect.
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text+= ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(MainActivity7.this,Pause_7.class);
                startActivity(i);
                // Zero animations make the switch to the rest screen instant; finish() removes
                // this screen from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTON SIGUIENTE
        final ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text+= ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // The next exercise and natural completion both lead to Pause_8, while the back
                // button leads to Pause_7.
                Intent i = new Intent(MainActivity7.this,Pause_8.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The constructor builds and shows the dialog by itself, so the reference is not
                // used afterwards.
                DialogCerrarRutina cdd=new  DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //PROGRESBAR_LOS SEGUNDOS LOS REALIZA CON ESTA VISUALIZACION
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as it shrinks from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Created before the first countdown is started, so any voice cue from a click or from
        // onCountdownFinish finds ttsManager set.
        ttsManager.init(this);

        //COUNTDOWN
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentageComplete = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentageComplete);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a fresh interstitial after each one is closed, so a later show() call has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // Runs on first start as well; resumeOnStart is false then, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining and to speak the
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running timer is marked for resume; a screen already paused by the user stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed(){
        // The back key never leaves directly. It pauses the timer and asks for confirmation
        // through the exit dialog.
        DialogCerrarRutina cdd=new  DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Exit confirmation. Closing or choosing continue in it only dismisses it, and the timer stays
     * paused until the continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog the same way as its close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //BOTON CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //BOTON SALIR Y ANUNCIO
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //volver a Activity secundario
                    Intent i = new Intent( getApplicationContext() , Clase9ActivityEntreno5.class) ;
                    startActivity(i);
                    //Mostrar Anuncio
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish() so the coming onStop does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //BOTON CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Called when either timer reaches zero. It clears the bar, plays the whistle unless "pito" is
     * off, and announces the next exercise unless "voz" is off, then moves to Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text+=ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent i = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Called only when the monthly flag is false; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The null checks matter because the banner view may be absent from the layout; when it is
        // present, it is resumed, paused and destroyed together with the activity.
        if(mBottomBanner !=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner !=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner !=null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time; it is called once in onCreate and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // quitar emulador en "addTestDevice"
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
