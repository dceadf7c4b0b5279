/*
 * Runs one timed exercise screen. It loads an animated GIF from the app assets, shows the exercise
 * title, and counts down 40 seconds on a text label and a rotated progress bar. When the countdown
 * finishes, it can play a whistle and speak the next exercise, then opens P14 and closes itself.
 * Pause, continue, the lifecycle callbacks and the navigation buttons all work through the shared
 * isPaused, isCanceled, timeRemaining and countDownTimer fields. A ticking timer cancels itself
 * once either flag is set, and continue builds a new timer from the saved remaining time. A bottom
 * banner and an exit interstitial are shown unless the stored monthly subscription flag is true.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    //Notificaciones y Tiempo
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds, set to 40 in onCreate; the tick handlers divide by
     * duration*10 to get progress, so it must not be zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * When true, the next tick cancels the running timer and leaves the display frozen at the last
     * values.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving for another screen; it also makes the next tick cancel the timer, so
     * onFinish never fires and cannot open P14 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Holds millisUntilFinished from the last tick that was handled, so continue restarts from
     * there rather than from the full 40 seconds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown that the
     * app itself interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;


    /**
     * The gif value is an asset file name, and the video value is passed on to DetailActCls
     * unchanged.
     */
    String ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Locks the screen to portrait before the layout is inflated.
        super.onCreate(savedInstanceState);setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//para fijar la orientacion vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z56);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z56);
        ejercicioGif = "z56.gif";
        ejercicioVideo = "PefclAK8zFk";
        ejercicioNext = this.getResources().getString(R.string.z59);

        ImageView image=(ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);



        TextView titulo=(TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        //GIF//
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory for GifImageView. If opening fails, the empty catch
        // leaves the view without an animation and the screen carries on.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex){
        }


        //DATOS////////////////////////////////////////////////////////////////////////////////////////////////////////
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //NUEVA IMAGEN
        ImageView ejer13 =(ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linear=(LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the exercise data. Because isPaused is set first, the next
        // tick cancels the timer, and onStop then sees a paused state and does not set
        // resumeOnStart, so the user must tap continue on return.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent autoIntent = new Intent(M13.this, DetailActCls.class);
                autoIntent.putExtra("titulo",titu);
                autoIntent.putExtra("desc",des);
                autoIntent.putExtra("gif",g);
                autoIntent.putExtra("video",v);
                startActivity(autoIntent);
            }
        });

        //SONIDO Y NOTIFICACION//////////////////////////////////////////////////////////////////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives a 40000 ms countdown, and a progress divisor of 400.
        String numero = "40";
        duration = Integer.parseInt(numero);


        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DC1ActM1 is opened with the countdown already paused, as with the info panel.
                new DC1ActM1(M13.this);
            }
        });

        //NO MOSTRAR BANNER SI ESTA SUSCRITO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides whether the banner is hidden or loaded; the nested checks
        // only repeat the GONE call.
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

        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue is also triggered from onStart by performClick, so this path serves
                // both a user resume and an automatic one.
                long currentTime = timeRemaining;
                // A fresh timer is needed, and any previous one is cancelled first. It
                // starts from the remaining time, not from the full duration.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so a pause set by another button takes effect within about
                // one tick.
                countDownTimer = new CountDownTimer(currentTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished /1000));

                            // Example: with duration 40 the divisor is 400, so 40000 ms gives 100,
                            // 20000 ms gives 50 and 399 ms gives 0.
                            int progressTime = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progressTime);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // cancel() here stops this timer object from inside its own callback;
                            // the pause and navigation buttons never cancel it directly.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference defaults to true, so speech is on until it is turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, but the countdown stops only on its next tick, when
                // isPaused is seen.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        //PREV
        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the pending tick cancels the timer and this
                // finished screen does not later start P14.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String mensaje2 = ejercicioName;
                    // The two strings are joined with no separator added here.
                    ttsManager.initQueue(mensaje + mensaje2);
                }
                Intent autoIntent = new Intent(M13.this, P13.class);
                startActivity(autoIntent);
                // Passing 0, 0 suppresses the transition animation between exercise screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //NEXT
        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused =true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String mensaje2 = ejercicioNext;
                    ttsManager.initQueue(mensaje + mensaje2);
                }
                // Skips forward to P14, the same target the countdown opens when it ends.
                Intent autoIntent = new Intent(M13.this, P14.class);
                startActivity(autoIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView buttonClose=(ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only asks for confirmation, with the timer paused; the dialog's own
                // buttons decide whether the screen exits.
                new M13.DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });


        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ////////////////////////////////TIEMPO//////////////////////////////////////////////////////

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so its drawn fill is mirrored as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created after the click listeners are set up, but those only run
        // after onCreate returns, so it is in place by the time any of them speaks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Iniciar Clase.
        long currentTime = duration*1000;
        // The first countdown uses the full duration; later ones made by continue use
        // timeRemaining.
        countDownTimer = new CountDownTimer(currentTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished /1000));

                    int progressTime = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progressTime);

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

        ///////////////////////////ANUNCIO INTER
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed, another is requested so that a later exit can show a
        // loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    //GIF_IMG/////////////////////////////////////////////////////////////////////////////////////////
    private GifImageView gifImageView;

    /**
     * Restarts the GIF whenever the screen becomes visible, and resumes the countdown by replaying
     * the continue button when onStop interrupted it.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Example: leaving the app with 25 s left saves timeRemaining near 25000 and cancels the
     * timer; onStart then resumes the count from about 25 s. A countdown already paused or
     * cancelled is left alone.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not close the screen directly; it pauses and asks through the same dialog as the
     * close button.
     */
    @Override
    public void onBackPressed() {
        new M13.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor. The close icon and the continue
     * button only dismiss the dialog, so the countdown stays paused until continue is tapped on
     * the screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exiting opens C1ActM1, and the interstitial is shown only when the monthly
                    // flag is false, the same test that controls the banner.
                    startActivity(new Intent(getApplicationContext(), C1ActM1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Cancelling keeps this screen's timer from later jumping to P14 behind
                    // C1ActM1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Called only from onFinish, when a countdown runs to zero without being paused or cancelled.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The "pito" whistle preference also defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String mensaje2 = ejercicioNext;
            ttsManager.initQueue(mensaje + mensaje2);
        }

        // Moves on to P14 and finishes, so this exercise screen is not left on the back stack.
        startActivity(new Intent(M13.this, P14.class));
        overridePendingTransition(0, 0);

        finish();
    }

    //ANUNCIOS
    //VARIABLES BANNER Y FUNCIONES
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this named preferences file, while "voz" and "pito" are read from
     * the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        // Mode 0 is Context.MODE_PRIVATE.
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * A missing key reads as false, so a device with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private void setUpBottomBanner() {

        // The request is built with the DEVICE_ID constant added as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle calls to the banner, guarded in case findViewById returned null.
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

    /**
     * Runs once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
