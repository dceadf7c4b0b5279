package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    public static final String PREF_FILE= "MyPrfDB";
    private TTSManager ttsManager = null;
    private boolean isPaused =false;
    private boolean isCanceled = false;

    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, and this file holds the subscription flags read by
        // getSubscribeItemValueFromPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    public boolean getSubscribeItemValueFromPref(String _itemName){
        return getPreferenceObject().getBoolean(_itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }


    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89C081CC2C9EB02C1BE6A991DA75E0CB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /** Datos del ejercicio anterior y del siguiente**/
        ejercicio0Name= getResources().getString(R.string.man_m8_1);
        ejercicioName= getResources().getString(R.string.man_m8_15);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m8_15);
        ejercicioGif="man_m8_15.gif";
        ejercicioVideo="ClC3hbqmor0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset leaves the GIF empty, and the rest of the screen works
            // as usual.
            InputStream inputStream = getAssets().open(this.ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ins02 = (ImageView) findViewById(R.id.ejer4);
        ins02.setImageResource(R.drawable.ic_ejercicios);
        ins02.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous listener can capture them.
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                // These keys are how DetailActCls gets the exercise; renaming one here changes
                // what it receives.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /** Verificar si ha suscrito que Ads Desactivar **/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here. When it is set the banner is hidden whatever the
        // other two flags hold; when it is not, the banner is loaded.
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

        /** Obtención de PAUSA*/
        TextView textoPausa=findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        /** Instancia y valor de Pito y Voz y duracion*/
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is the rest length in seconds, and it also scales the progress divisor in both
        // countdowns.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager= new TTSManager();
        ttsManager.init(this);

        // 60 seconds become 60000 ms, ticking every 100 ms. The label shows whole seconds
        // truncated, so 59999 ms reads 59.
        long timer = duration * 1_000;
        /** Button y ejercicio informacion*/
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno11 dialogInfoClase9Entreno11 = new DialogInfoClase9Entreno11(Pause_4.this);
            }
        });

        /** Timer de descanso*/
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only raises a flag. The next tick sees it and cancels this countdown,
                // leaving timeRemaining at the last value shown so the continuar button can start
                // a new countdown from there.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1_000L));

                    /*** PROGERSSBAR Time Decreciente*/
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Whistle and voice default to on when the user never changed the pito or voz
                // setting.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    // sonido audio
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                /*** PROGERSSBAR Time Decreciente*/
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // Zero resources disable the transition animation between the two screens.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task,
                // so going back from MainActivity4 does not return here. The previous and next
                // buttons use finish only.
                finishAffinity();
            }
        }.start();

        /** Cerrar rutina*/
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** Share con otras apps*/
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /** Skip o continuar*/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true)) {
                    // sonido audio
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                // Every pause, dialog, info or share action sets isPaused. This is the only place
                // that clears it and restarts the countdown.
                isPaused = false;
                isCanceled = false;

                // timeRemaining is written only by a running tick, so before the first tick it is
                // still 0.
                long remainingTimer = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTimer, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1_000L));

                            /*** PROGERSSBAR Time Decreciente*/
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    // Like the first countdown, this one follows the "pito" and "voz" settings when
                    // it ends.
                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        /*** PROGERSSBAR Time Decreciente*/
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /** Pausar el timer de descanso*/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    // sonido audio
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        /** Dirigir al ejercicio anterior*/
        ImageView left = (ImageView) findViewById(R.id.left);
        // It goes back to MainActivity3 and
        // announces ejercicio0Name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the next tick cancels the countdown rather than keep
                // updating a screen that is being left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String auido= ejercicio0Name;
                    ttsManager.initQueue(auido);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** Dirigir al ejercicio siguiente*/
        ImageView right = (ImageView) findViewById(R.id.right);
        // It moves on to MainActivity4,
        // the same target the countdown reaches on finish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    // sonido audio
                    String auido= ejercicioName;
                    ttsManager.initQueue(auido);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial can be shown only once per load, so a new one is requested as
                // soon as it closes.
                requestNewInterstitial();//funcion que carga nuevo anuncio al cerrar el actual
            }
        });
        requestNewInterstitial();//funcion de carga el anuncio
    }
    /**
     * The GIF runs only while the activity is visible, and it stops again in onStop.
     */
    protected void onStart (){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop (){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /** Al dar atras*/
    @Override public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /** Ventana emergente para cerrar mi rutina*/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the confirmation dialog in the constructor, and callers keep no
         * reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//ocultar
            // Tapping outside dismisses the dialog but leaves the countdown paused until continuar
            // is pressed.
            dialog.setCancelable(true);//ocultar mi diaologo al dar click en la pantalla
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno22.class);
                    startActivity(intent);
                    // As with the banner, only the monthlyId flag decides, and the interstitial is
                    // shown when it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else{
                        mInterstitialAd.show();
                    }
                    // Lets a still-running tick cancel the rest countdown after leaving for
                    // Clase10ActivityEntreno22.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();// mostramos el Dialog
        }
    }
    /** ProgressBar*/
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    /** Ads*/
    private void requestNewInterstitial() {
        // Marks the listed device as a test device so it receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89C081CC2C9EB02C1BE6A991DA75E0CB")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }


            @Override
            public void onAdClosed() {

            }
        });

    }

    //Resume the Advert
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle so the banner pauses, resumes and releases its ads along with the
        // screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Pause the advert
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Destory the advert
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
