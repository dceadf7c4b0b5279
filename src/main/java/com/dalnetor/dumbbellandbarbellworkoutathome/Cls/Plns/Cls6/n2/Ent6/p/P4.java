package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode: only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) { getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



    private TextView textView;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    String ejercicioName  ;
    String ejercicioDesc  ;
    String ejercicioGif   ;
    String ejercicioVideo ;

    String ejercicio0Name ;


    private boolean isPaused = false;
    private boolean isCanceled = false;

    private int duration;
    private long timeRemaining = 0 ;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused after the dialog closes; only the continue button
                // restarts it.
                new DialogInfoClases6Nivel2Entreno6(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);

        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);

        ejercicioGif   = "z07.gif"  ;
        ejercicioVideo = "HPfyY8XATxo";


        TextView txt = (TextView) findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is ignored and the screen runs without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {   }


                ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
                ejer4.setImageResource(R.drawable.ic_ejercicios);
                ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

                final String titulo =ejercicioName  ;
                final String desc =ejercicioDesc  ;
                final String gif = ejercicioGif ;
                final String video =ejercicioVideo  ;
                LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.info);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // Pauses before leaving, so the countdown does not finish while the detail
                        // screen is open.
                        isPaused = true;
                        Intent intent = new Intent(P4.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });



        mBottomBanner  = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Ads depend only on the monthly flag; the biyearly and yearly checks run only when it is
        // already set and hide a banner that is already hidden.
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

        TextView txtPausa = (TextView)findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String value = "40"  ;
        // The exercise lasts 40 seconds; the countdown below runs for 40000 ms and ticks every 100
        // ms.
        duration = Integer.parseInt(value);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill shrinks from the opposite side as the time left goes
        // down.
        progressBar.setRotation(180);
        textView =(TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        countDownTimer = new CountDownTimer( (duration *1000),100)
        {
            @Override
            public void onTick(long l) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf( l / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every tick that runs so the continue button can restart from here.
                    timeRemaining = l ;
                }else {
                    // Pausing only sets a flag, so the countdown keeps running until its next tick
                    // (at most 100 ms later) and stops here; onFinish is then not reached for this
                    // timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice are both on unless turned off in the default preferences.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName ;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M4 does not return to a finished exercise. The skip buttons only call
                // finish().
                finishAffinity();
            }
        }.start();

        ImageView BackClose = (ImageView) findViewById(R.id.buttonClose);
        BackClose.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {
            new DialogCerrarRutina(P4.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        });

        ImageView BackShare = (ImageView) findViewById(R.id.buttonShare);
        BackShare.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
        });

        ImageView weiter = (ImageView) findViewById(R.id.continuar);
        weiter.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {
            if(sharedPref.getBoolean("voz", true)){
                String name = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(name);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false ;

            // Resume the countdown from where it was paused
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(timeRemaining,100)
            {
                @Override
                public void onTick(long l) {
                    if(!isPaused && !isCanceled){
                        textView.setText(String.valueOf( l / 1000));
                        // With a 40 s duration the divisor is 400, so 40000 ms left gives 100,
                        // 20000 ms gives 50 and anything under 400 ms gives 0; the bar's maximum
                        // is expected to be 100.
                        int progress = (int) (l / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = l ;

                    }else {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // Like the first timer's onFinish, this one plays the whistle and the voice as
                    // "pito" and "voz" allow.
                    if(sharedPref.getBoolean("pito", true)){
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if(sharedPref.getBoolean("voz", true)){
                        String texto = ejercicioName ;
                        ttsManager.initQueue(texto);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(P4.this, M4.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            if(sharedPref.getBoolean("voz", true)){
                String name = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(name);
            }
        }
        });

        ImageView IzBack = (ImageView) findViewById(R.id.left);
        IzBack.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {
            isPaused = true;
            // Setting isCanceled stops the running countdown at its next tick, so its onFinish
            // does not also open the next screen after this one is opened.
            isCanceled = true ;
            if(sharedPref.getBoolean("voz", true)){
                String next = ejercicio0Name ;
                ttsManager.initQueue(next);
            }
            Intent intent = new Intent(P4.this, M3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
        });

        ImageView SkipForward = (ImageView) findViewById(R.id.right);
        SkipForward.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {
            isPaused = true;
            // Same as the back button: the countdown must not finish later and open M4 a second
            // time.
            isCanceled = true ;
            if(sharedPref.getBoolean("voz", true)){
                String next = ejercicioName ;
                ttsManager.initQueue(next);
            }
            Intent intent = new Intent(P4.this, M4.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                // Loads the next ad once one is closed, so another one can be ready for the next
                // exit.
                requestNewInterstitial();
            }
        });
        // Loads the first ad now, so one can be ready when the user leaves through the exit
        // dialog.
        requestNewInterstitial();

    }

    @Override protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again. Only a countdown paused
        // by onStop is resumed here.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the exercise while
        // it is shown.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * The banner is null-checked because these lifecycle calls can also run when it was not found.
     */
    @Override public void onResume() { super.onResume();if (mBottomBanner != null) { mBottomBanner.resume(); } }
    @Override public void onPause() {
        super.onPause();if (mBottomBanner != null) { mBottomBanner.pause(); }
    }
    @Override public void onDestroy() {
        super.onDestroy();if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog, with the same effect as the close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // until the continue button on the screen is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener( new View.OnClickListener() {@Override
            public void onClick(View v) {
                // Clears this task's activities before starting the routine screen, so back from
                // there does not return to the exercise.
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                // The interstitial is shown only when the monthly flag is not set. It is shown
                // after the routine screen has been started.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {} else {
                    mInterstitialAd.show();
                }
                isCanceled = true ;
            }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
