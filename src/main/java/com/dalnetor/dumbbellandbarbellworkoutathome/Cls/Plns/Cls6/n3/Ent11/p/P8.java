/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and an animated
 * GIF read from assets, counts down 40 seconds with a number and a progress bar, then moves on to
 * M8. The button handlers and lifecycle callbacks set the shared flags isPaused and isCanceled,
 * and every timer tick reads them and cancels the running timer when either is set. Continuar
 * rebuilds a timer from timeRemaining, and onStop and onStart use resumeOnStart to stop a running
 * countdown while the screen is hidden and restart it on return. Subscription flags in a private
 * preferences file decide whether banner and interstitial ads appear, and default preferences
 * switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Exercise screen whose countdown, ads and navigation are all wired up in onCreate; the other
 * methods handle lifecycle pausing and ad loading.
 */
public class P8 extends AppCompatActivity{

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device in every ad request this screen builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name is spoken when the left button goes back to M7; ejercicioName titles this
     * screen and is spoken on every path forward to M8.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress bar, so changing it keeps the bar
     * on the same 0–100 range.
     */
    private int duration;
    /**
     * Either flag being true makes the running timer cancel itself on its next tick; isCanceled is
     * only set when leaving the screen, so onStop will not schedule a resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as last seen by a running tick; Continuar builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it just in that case.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        // commit() writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoEjer = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoEjer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the timer before the info dialog is built, so the
                // countdown halts until Continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno11 dialogInfoEjer = new DialogInfoClases6Nivel3Entreno11(P8.this);

            }
        });

        /*Nombre*/
        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z55);
        /*Descripcion*/
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        /*GIF*/
        ejercicioGif = "z55.gif";
        /*VIDEOS*/
        ejercicioVideo = "yadSyxuu0DA";

        TextView txtt = (TextView) findViewById(R.id.titulo);
        txtt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen stays
        // up without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imgEnt = (ImageView) findViewById(R.id.ejer8);
        imgEnt.setImageResource(R.drawable.ic_ejercicios);
        imgEnt.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img00 = (ImageView) findViewById(R.id.image);
        img00.setImageResource(R.drawable.clases_06);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName =ejercicioVideo;


        // Sends the exercise title, description, GIF asset name and video id to DetailActCls as
        // extras; the countdown stays paused after returning.
        final LinearLayout infoBtn = (LinearLayout) findViewById(R.id.info);
        infoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent inf = new Intent(P8.this, DetailActCls.class);
                inf.putExtra("titulo", title);
                inf.putExtra("desc", desc);
                inf.putExtra("gif", gifName);
                inf.putExtra("video", videoName);
                P8.this.startActivity(inf);
            }
        });

        /*INICIAR ANUNCIOS*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads: when it is false the else branch
        // loads the banner whatever the biyearly and yearly flags hold, and the nested checks just
        // repeat the GONE setting.
        if(P8.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(P8.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(P8.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        /*Texto Preparate*/
        final TextView textPaus = (TextView) findViewById(R.id.textPausa);
        textPaus.setText(R.string.preparate);

         /*Progress bar*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P8.this);
        // Fixed 40-second exercise length.
        duration = Integer.parseInt("40") ;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar fill and shrink from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, ticking every 100 ms.
        long remainingTime = duration * 1000;
        countDownTimer = new CountDownTimer(remainingTime, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 maps the remaining time to 0–100: with 40 s the
                    // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // A paused or cancelled screen stops this timer at the next tick, within 100
                    // ms, and timeRemaining keeps the last running value.
                    cancel();
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String nextWorkOut = ejercicioName ;
                    ttsManager.initQueue(nextWorkOut);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P8.this, M8.class);
                P8.this.startActivity(i);
                P8.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M8 does not return to this exercise.
                P8.this.finishAffinity();
            }
        }.start();

        /*Boton cerrar rutina*/
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the countdown is then held until
                // Continuar is tapped.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P8.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Boton Share*/
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store listing as plain text through the system chooser; the
                // countdown is paused first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /*Boton Continuar*/
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String continu = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continu);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value a running tick stored, not from the full 40 seconds.
                long remainingTime = timeRemaining;
                // Cancels any earlier timer before replacing it, so only one timer's onFinish can
                // move on to M8.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: optional whistle and spoken name, then
                    // M8 and finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String nextWorkOut = ejercicioName ;
                            ttsManager.initQueue(nextWorkOut);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P8.this, M8.class);
                        P8.this.startActivity(i);
                        P8.this.overridePendingTransition(0, 0);
                        P8.this.finishAffinity();
                    }
                }.start();
            }
        });

        /*Boton Pausa*/
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        /*Boton Izquierda*/
        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops any running timer and keeps onStop from scheduling a
                // resume while this screen closes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String nextWorkOut = ejercicio0Name ;
                    ttsManager.initQueue(nextWorkOut);
                }
                Intent i = new Intent(P8.this, M7.class);
                P8.this.startActivity(i);
                P8.this.overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the timer's finishAffinity.
                P8.this.finish();

            }
        });

        /*Boton Derecha*/
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String nextWorkOut = ejercicioName ;
                    ttsManager.initQueue(nextWorkOut);
                }
                Intent i = new Intent(P8.this, M8.class);
                P8.this.startActivity(i);
                P8.this.overridePendingTransition(0, 0);
                P8.this.finish();
            }
        });

        /*INICIAR INTERSTICIAL*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads after each close, so a fresh ad can be ready for the next exit
        // through the close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean load = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the Continuar handler: restarts the GIF, clears both flags, speaks the cue if
            // "voz" is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a paused or cancelled screen
        // stays as it was when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor; Salir leaves the routine,
     * while the close icon, Continuar and a tap outside only dismiss it and leave the countdown
     * paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities, then opens Clase6Nivel3Entreno11; the
                    // interstitial is shown only when the monthly flag is false, and the nested
                    // reads discard their results.
                    P8.this.finishAffinity();
                    P8.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                    if(P8.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(P8.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            P8.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the screen cancelled so onStop does not set resumeOnStart.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a new request each time, so it can be called again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty.
        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity even when it is hidden for
        // subscribers.
        if (mBottomBanner != null ) {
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }


    }
}
