package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.Clase6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.DialogInfoClases6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    //Admob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89C081CC2C9EB02C1BE6A991DA75E0CB";
    //Interstitial
    private InterstitialAd mInterstitialAd;


    //sonido on off
    private SharedPreferences sharedPref;

    // Cronómetro
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is MODE_PRIVATE. Subscription flags live in this file, apart from the default
        // preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * This returns false for any item that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemName)
    {
        return getPreferenceObject().getBoolean(subscribeItemName,false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemName , boolean hasSubscribed)
    {
        // commit writes synchronously, so the value is on disk before the call returns.
        getPreferenceEditObject().putBoolean(subscribeItemName,hasSubscribed).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is fixed to portrait, so no rotation restart happens mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno9(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        // Only the tool images up to ejer10 are used by this exercise. The later slots are hidden.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView texto_id_ejercicio = (TextView) findViewById(R.id.titulo);
        texto_id_ejercicio.setText(ejercicioName);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        //Display Animation
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read the view stays empty and the screen works without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
            // the animation is optional
        }

        // The extras are copied into final locals so the anonymous listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                //pasar datos a la siguiente actividad
                Intent intent = new Intent(M15.this, DetailActCls.class);
                // The receiving activity reads these key names, so any rename has to change both
                // sides.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //ejer10
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        // sonido on off
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This is the exercise length in seconds. Both countdowns and the progress divisor read
        // it.
        duration = Integer.parseInt("40");

        // Banner del Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden and the inner
        // checks set the same visibility again; when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }
        else {
            setUpBottomBanner();
        }


        //continuar

        ImageView inicio = (ImageView) findViewById(R.id.continuar);
        inicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resume restarts the animation that pause, info, share or close stopped.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This resumes from timeRemaining, the last value a tick stored. If no tick has
                // run yet it is still 0, and the timer ends at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag. The timer cancels itself on its next tick, up
                        // to 100 ms later, and leaves timeRemaining at the last value it showed so
                        // a resume can continue from there.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration at 40 s the divisor is 400, so 40000 ms left gives 100
                            // and 20000 ms gives 50. The bar therefore shows the share of time
                            // left on a 0 to 100 scale, and it only stays right while duration
                            // matches the length the timer started with.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto_voz);
                }
            }
        });

        //pausa

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto_voz);
                }
                isPaused = true;

            }
        });

        //Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the countdown stops even if it would otherwise be resumed.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = getResources().getString(R.string.pausa);
                    String texto_nombre = ejercicioName;
                    ttsManager.initQueue(texto_voz + texto_nombre);
                }
                // This goes back to P15. The finish call keeps this screen off the back stack, and
                // the zero transition suppresses the switch animation.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        // This is the last exercise of the set, so there is no next screen.
        right.setVisibility(View.GONE);

        //close

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M15.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //share

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Cronómetro
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it empties from the other side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTS is set up here, before any countdown can finish or a button is pressed, because
        // those paths call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int passedTime = duration;
        // The product is taken in int before it is widened to long; 40 s gives 40000 ms.
        long millisInFuture = passedTime * 1000;
        long countDownInterval = 100;

        // The first countdown starts by itself when the screen opens. The continue button only
        // restarts it from timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Admob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // A fresh ad is loaded after each close so the next show has one ready.
                requestNewInterstitial();

            }
        });
        // This is the first load. Later loads happen only from onAdClosed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // click boton atras

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the exercise and asks for
        // confirmation through the dialog.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Método para llamar cuando el temporizador haya terminado
    private void onCountdownFinish() {
        // The bar is forced to 0 because the last tick can leave it a little above zero.
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // Reproducir el sonido si él pito está activado
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir el sonido
            SoundPool.playWhistle(getApplicationContext());

        }

        // Reproducir voz si la voz está activada
        if (sharedPref.getBoolean("voz", true)) {
            String texto_voz = getResources().getString(R.string.end);
            ttsManager.initQueue(texto_voz);
        }
    }

    //Interstitial
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89C081CC2C9EB02C1BE6A991DA75E0CB")
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89C081CC2C9EB02C1BE6A991DA75E0CB")
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the lifecycle calls in case they run without a banner view
        // assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {

        super.onDestroy();
        countDownTimer.cancel();

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The dialog is built and shown inside the constructor, and the object is not kept afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //buttonCerrar

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //buttonSalir

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This activity is finished at the end, with its countdown cancelled.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                    //admob
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // This stops the running countdown at its next tick once the user leaves for
                    // the training list.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            //buttonContinuar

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
