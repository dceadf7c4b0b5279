/*
 * Runs one timed exercise screen of a workout. It shows the exercise's name and animated GIF,
 * counts down 20 seconds with a seconds readout and a progress bar, then moves on to the P15
 * screen. The play, pause, previous (P7), next (P15) and close controls share the flags isPaused
 * and isCanceled and the field timeRemaining. Each CountDownTimer tick reads the flags and writes
 * timeRemaining. Spoken cues and a whistle follow the default preferences "voz" and "pito". Ads
 * appear only while none of the three subscription flags in the private preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity
{
    /**
     * Exercise length in seconds, set to 20 in onCreate. It also scales remaining milliseconds to
     * progress-bar units in both tick handlers.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager=null;
    private SharedPreferences sharedPref;
    /**
     * The running timer does not stop when this is set. It cancels itself at its next tick, up to
     * 100 ms later, and play clears the flag again.
     */
    private boolean isPaused=false;
    /**
     * Set when leaving the screen, so that any tick still pending cancels instead of touching the
     * views.
     */
    private boolean isCanceled = false;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. Play restarts a
     * fresh timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was running, so that onStart restarts it by clicking
     * play.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * A named file separate from the default preferences that hold "voz" and "pito". The
     * subscription flags live here.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;




    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String id){
        return getPreferenceObject().getBoolean(id, false);
    }
    public void saveSubscribeItemValueToPref(String id,boolean val){
        // commit writes synchronously, so a later read in the same process sees the new value.
        getPreferenceEditObject().putBoolean(id,val).commit();
    }


    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation cannot recreate the activity and restart the countdown
        // from 20 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext =getResources().getString(R.string.z55);

        ImageView ImageCabecera =  (ImageView) findViewById(R.id.image);
        ImageCabecera.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and the view simply shows no
        // animation. The countdown still starts below.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        // Final copies so the anonymous click listener can capture them for the detail screen.
        final String titulo2=ejercicioName;
        final String desc2=ejercicioDesc;
        final String gif2=ejercicioGif;
        final String video2=ejercicioVideo;

        final ImageView Eq1 = (ImageView) findViewById(R.id.ejer7);
        Eq1.setImageResource(R.drawable.ic_tool_8);

        //Abrir info ejercicio
        final LinearLayout buttonInfoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen with title, description, GIF file name and video id
        // under the keys "titulo", "desc", "gif" and "video". The countdown is paused first.
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);
            }
        });


                // Default preferences that hold the sound switches. Both "voz" and "pito" count as
                // on when never set.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this); ///Preferencias

        final String value = "20";
        // Parsed from a fixed string, so duration is always 20 here.
        duration = Integer.parseInt(value);

        //////////BANNER
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // GONE also removes the banner's space from the layout, and setUpBottomBanner is then
            // never called, so no ad request is made.
            mBottomBanner.setVisibility(View.GONE);

        } else {
            setUpBottomBanner();
        }
        /////////BOTON PLAY
            ImageView play = (ImageView)findViewById(R.id.continuar);
            // Resumes after a pause by building a new timer from timeRemaining. Any timer from
            // before is cancelled first, so only one timer updates the views at a time.
            play.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    gifImageView.startAnimation();

                    isPaused = false;
                    isCanceled = false;

                    long remaining = timeRemaining;

                    // here i have to run the countdown timer from the remaining time.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(remaining, 100)
                    {
                        public void onTick(long millisRemaining)
                        {
                            // With pause, close, info, share or stop, the flags are what end the
                            // timer. Its own next tick sees them and cancels.
                            if (isPaused || isCanceled)
                            {
                                cancel();
                            }
                            else
                            {
                                textView.setText(String.valueOf((millisRemaining) / 1000));
                                // Maps milliseconds to a 0–100 range for a 20-second exercise. For
                                // example, 10000 / (20*10) = 50, and 20000 gives 100.
                                int progress = (int)(millisRemaining / (M7.this.duration*10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisRemaining;
                            }
                        }

                        public void onFinish()
                        {
                            onCountdownFinish();
                        }
                    }.start();

                    // Announces resuming only when the "voz" setting is on or has never been set.
                    if(sharedPref.getBoolean("voz",true) ) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                }
            });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        // Only raises isPaused and stops the GIF. The running timer stops itself at its next tick
        // and keeps timeRemaining for play.
        pause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true) ) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        // Goes back to the previous step, P7. Both flags are raised first so any pending tick
        // cancels rather than updating views. finish removes this screen from the back stack.
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true) ) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text + text2);
                }

                Intent interval = new Intent(M7.this, P7.class);
                startActivity(interval);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips ahead to P15, the same screen the countdown reaches on finishing, and announces
        // the next exercise's name.
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true) ) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }

                Intent interval = new Intent(M7.this, P15.class);
                startActivity(interval);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the close dialog and pauses. The countdown stays paused after the dialog
                // closes until play is pressed.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // Pauses before handing off to the system share chooser with a plain-text message.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created before the first countdown starts and before any button can be pressed, since
        // the tick, finish and button handlers all use ttsManager.
        ttsManager.init(this);

        // 20 s becomes 20000 ms. Ticks every 100 ms refresh the readout, which shows whole seconds
        // rounded down (19999 → 19).
        long duration2 = duration*1000;
        // let's start the countdown
        countDownTimer = new CountDownTimer(duration2, 100)
        {
            public void onTick(long millisRemaining)
            {
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else
                {
                    textView.setText(String.valueOf((millisRemaining) / 1000));
                    // Same scaling as the play timer: millisRemaining / 200 for a 20-second
                    // exercise.
                    int progress = (int)(millisRemaining / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisRemaining;
                }
            }

            public void onFinish()
            {
                onCountdownFinish();
            }
        }.start();

        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here ahead of time, so it can be shown at once from the close
        // dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so the next show has content ready.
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
        // Restarts the GIF on every start. The countdown is resumed only if onStop interrupted a
        // running timer; a user-chosen pause stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled directly here rather than at the next tick, so it cannot finish
        // and move to P15 while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Does not call super, so the back key opens the close dialog and pauses instead of leaving
     * the screen.
     */
    public void onBackPressed() {
// Acción a ejecutar al Presionar botón físico
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both timers. It plays the whistle and announces the next exercise if enabled,
     * then replaces this screen with P15.
     */
    private void onCountdownFinish()
    {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true) ) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true) ) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }

        Intent interval = new Intent(M7.this, P15.class);
        startActivity(interval);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Called only for users with no subscription flag set. The request is built with the test
     * device id.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // These lifecycle calls forward to the banner, which is looked up in onCreate.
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
     * Used both at creation and after each close, so the interstitial always has a request in
     * progress or completed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for quitting the workout, used by the close button and the back key.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context)
        {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog with the
            // exercise left paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // set the custom dialog components - image and buttons
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the workout for C5N2E4 and shows the interstitial to users without a
                    // subscription. It then finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), C5N2E4.class);
                    startActivity(intent);

                    // Subscribers get no interstitial
                    if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }

                    // Set before finish, so any tick still pending cancels instead of updating
                    // views or reaching onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. isPaused is still set by the caller, so the user
                    // resumes with play.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
