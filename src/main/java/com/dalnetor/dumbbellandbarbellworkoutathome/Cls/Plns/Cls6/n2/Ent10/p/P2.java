/*
 * Runs one timed step of a workout: it shows an exercise title and an animated GIF read from
 * assets, counts down 10 seconds on a text view and progress bar, and then plays a whistle and/or
 * speaks the exercise name before opening M2. The countdown timer and every button handler share
 * isPaused, isCanceled and timeRemaining. Pausing only sets a flag, and the next tick cancels the
 * timer. Continue builds a new timer from timeRemaining. onStop pauses a running timer and marks
 * it so that onStart resumes it by clicking continue. Banner and interstitial ads load only when
 * the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.Clase6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.DialogInfoClases6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity
{
    /**
     * Exercise data for this step; ejercicio0Name is the name spoken when the left button goes
     * back to M1, and ejercicioName is spoken on the way forward to M2.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the timer length and is also the divisor that scales
     * the progress bar, including for resumed timers.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every overlay or pause action; any tick that sees isPaused or isCanceled set cancels
     * its own timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the step, so a timer still running stops instead of finishing and
     * opening M2.
     */
    private boolean isCanceled = false;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Last millisUntilFinished seen by an unpaused tick; continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a timer that was running, so onStart resumes just that case
     * and leaves a user pause in place.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private access; this file holds the subscription flags, while the sound and
        // voice settings are read from the default preferences instead.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key , boolean value) {
        // commit writes synchronously, so a read right after sees the new value.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
//-------------Informacion--------------------//

        ImageView informacion = findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            // Opening the info dialog pauses both the GIF and the countdown; nothing here resumes
            // them, so the user must press continue.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases6Nivel2Entreno10(P2.this);
            }
        });
//-----------Titulo------------//
        ejercicio0Name = this.getResources().getString(R.string.z11);
        ejercicioName = this.getResources().getString(R.string.z15);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);
//-------------------GIF------------------------//
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before being handed to the view; if the asset
            // fails to open, the exception is swallowed and the view stays blank without
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
//----------------ICONO EJERCICIO--------------------//
        ImageView ejercicios = findViewById(R.id.ejer2);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
//----------Imagen---------//
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
//----------Titulo---------//
        final String titu = ejercicioName;
//--------------Desc-----------//
        final String des = ejercicioDesc;
//-------------Gif--------------//
        final String g = ejercicioGif;
//------------Video------------//
        final String v = ejercicioVideo;

        // Tapping the info area pauses the step and opens the detail screen with the final copies
        // made above, which the anonymous listener can capture.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
//---------------------------BANNER----------------------------------//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true, the banner is hidden
        // whatever the nested checks find; when it is false, the banner is loaded.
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

//--------------------PREPARATE(TABATA)-------------------------//
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
//------------TABATAAAAAAAAAAAAAA--------------//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = ("10");
        // duration becomes 10, so the first timer runs 10000 ms with a tick every 100 ms.
        duration = Integer.parseInt(time);


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so as progress falls the fill shrinks from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms left shows as 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10, which is 100 for 10 seconds, so 10000 ms maps
                    // to 100 and 6400 ms to 64, giving the remaining share on a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // The timer cancels itself from inside its own tick; timeRemaining keeps the
                    // value from the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                //when finish call next ejercicio
                boolean whistleSound = sharedPref.getBoolean("pito", true);
                if(whistleSound){
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = ejercicioName;
                    // At the end of the countdown the voice announces ejercicioName, the same name
                    // the right button speaks when it skips ahead to M2.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so pressing back from M2 does not return to this step.
                finishAffinity();
            }
        }.start();

//--------------------------------BUTTONS---------------------------------------------//
//--------------------------------CERRAR-----------------------------------------------//
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Close asks for confirmation in a dialog and pauses the step while the dialog is
                // shown.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//----------------------------COMPARTIR----------------------------------------------//
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the step and sends a plain-text store link through the system
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });
//---------------------CONTINUAR-SEGUIR-AVANZAR-PLAY-------------------//
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared, so ticks of the new timer update the view again, even
                // after a left or right action had set isCanceled.
                isCanceled = false;
                //restart con el tiempo que quedo
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers can never tick together
                    // and both reach onFinish, which would open M2 twice.
                    countDownTimer.cancel();
                }
                // The new timer lasts only what was left: paused at 6400 ms, it runs 6400 ms, and
                // since scaling still uses duration the bar carries on from 64.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        //when finish call next ejercicio
                        boolean whistleSound = sharedPref.getBoolean("pito", true);
                        if(whistleSound){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
//----------------------PAUSA---------------------------------------------//
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Pausing only raises the flag; the running timer stops itself at its next tick,
                // and timeRemaining stays for continue to use.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

//----------------------LEFT-------------------------------------//
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                // Setting both flags makes any running timer cancel at its next tick, so it cannot
                // later open M2 on its own.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the countdown end, which uses
                // finishAffinity.
                finish();
            }
        });
//-------------------RIGHT-------------------------------//
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//--------------------------------INTERSTICIAL-----------------------------//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close of the interstitial, a new ad is requested, so a later show has one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
        public void onAdClosed() {
            requestNewInterstitial();
            }
        });
        // First load of the interstitial; it is shown only from the exit dialog, and only for
        // users without the monthly flag.
        requestNewInterstitial();

    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts every time the activity becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its whole handler: it speaks the resume phrase if voice is
            // on and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a timer that was really running is stopped and marked for resume; a step the user
        // had paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the exit dialog instead of leaving, and pauses the step like the close
        // button.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
//-----------------------PANTALLA-INTERCIAL------------------//
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
//-------------------------ADVIEW-BANNER-----------------------//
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
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy are each forwarded from the matching lifecycle
        // callback; the null check covers a banner that was never set.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {mBottomBanner.pause();}
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }
//--------------------DIALOG-CERRAR-RUTINA--------------------------------------------------------------//
    private class DialogCerrarRutina {
        /**
         * Shows the exit confirmation; dismissing it by the close icon, the continue button, back
         * or an outside tap leaves the step paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
//-------------------SALIR/CERRAR----------------------------------------
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit closes this task's activities and goes back to the
                    // Clase6Nivel2Entreno10 screen, showing an interstitial first when the monthly
                    // flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
//----------------------INTERCIAL-------------------------------//
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Reached only when the monthly subscription flag is false.
                        mInterstitialAd.show();
                    }
                    // Marks the step cancelled so any timer still running stops at its next tick
                    // instead of reaching onFinish and opening M2.
                    isCanceled = true;
                }
            });
//-----------------------------CONTINUAR-----------------------
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
