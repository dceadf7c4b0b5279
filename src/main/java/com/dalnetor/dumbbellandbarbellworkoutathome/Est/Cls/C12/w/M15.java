package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen. It runs a fixed countdown with a progress bar, a GIF, voice prompts and a
 * whistle, and shows ads unless a subscription flag is stored.
 */
public class M15 extends AppCompatActivity  {

    //Timer
    private ProgressBar progressBar;
    private TextView textView;

    //Shared Preference
    private SharedPreferences sharedPref;

    //Tipo Text to Speech
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    String ejercicioVideo;

    private boolean isPaused =false;
    private boolean isCanceled = false;

    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    private int duration;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    //Inicio para subs
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This file is separate from the default preferences that hold
        // "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        return  getPreferenceObject().getBoolean(itemSku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(itemSku, value).commit();
    }
    //Fin para subs

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is only inflated in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_60);
        ejercicioDesc = getResources().getString(R.string.Desc_est_60);
        ejercicioGif = "est_60.gif";
        ejercicioVideo = "DpvzSmVCPJ4";

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        // This layout has slots up to ejer15. Slots 8 to 15 are hidden here, and ejer7 gets the
        // tool icon below.
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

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

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_11);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened or read, the view is left without an image and the
            // rest of the screen still works.
            byte[] byteArrayFile = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArrayFile);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                // The timer stops while the detail screen is open. Coming back does not resume it;
                // only the play button does.
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView imageTool = (ImageView) findViewById(R.id.ejer7);
        imageTool.setImageResource(R.drawable.ic_tool_8);


        //Valores Shared Preference para voz y pito
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //revisamos si agarro las susc, values de cada item

        //if monthly is purchased, hide the ad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Play button
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags so the new timer's ticks run. The old timer is cancelled
                // before the new one is built.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                //Utilizamos los milisegundos que llevaba
                long duration = timeRemaining;
                // Resumes from the last value a tick stored in timeRemaining, not from the full
                // length. Any time left before the next 100 ms tick is dropped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags, and the timer cancels itself on its next tick,
                        // within about 100 ms. Every handler that should freeze the timer must set
                        // isPaused or isCanceled.
                        if(isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Shadowed by the local duration in this listener, so the field is
                            // reached through M15.this. With duration 25 the divisor is 250, so
                            // 25000 ms gives 100, 12500 ms gives 50 and 0 ms gives 0.
                            progressBar.setProgress((int) (millisUntilFinished / (M15.this.duration * 10)));
                            timeRemaining=millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                // Voice prompts are on unless "voz" was stored as false. "pito" works the same way
                // for the whistle.
                if (sharedPref.getBoolean("voz", true)) {
                    String nomEjercicio =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nomEjercicio);
                }

            }
        });


        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String nomEjercicio =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nomEjercicio);
                }
                isPaused=true;
            }
        });

        //Flecha Izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Both flags are set before finish() so the running timer cancels itself instead
                // of updating or announcing on a closed screen.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa =  getResources().getString(R.string.pausa);
                    String nombreEjercicio =  ejercicioName;
                    ttsManager.initQueue(pausa + nombreEjercicio);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });
        //Flecha Izquierda

        //Flecha Derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.GONE);
        //Flecha Derecha

        //Boton cerrar
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        // After the dialog closes with Continue, the timer stays paused until the play button is
        // pressed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new M15.DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //Boton compartir
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        // These views must be assigned before the timer below starts, because its ticks write to
        // them. The bar is rotated 180 degrees so that it empties in the other direction.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //Text To Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 seconds become 25000 ms. The same field drives the progress divisor, so changing
        // duration rescales both.
        final long start = duration * 1000;


        countDownTimer = new CountDownTimer(start, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress runs from 100 down to 0 over the exercise: milliseconds divided by
                    // duration*10. For 25 s, 25000 / 250 = 100.
                    progressBar.setProgress((int) (millisUntilFinished / (M15.this.duration * 10)));
                    timeRemaining=millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();


        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one closes, so a later show has an ad
                // ready.
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible, even if the timer is paused.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();

            gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never leaves directly. It opens the exit dialog and pauses
        // the timer instead.
        new M15.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void onCountdownFinish() {
        // Called only when a countdown runs out. A cancelled countdown does not reach here through
        // its tick path.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String frase =  getResources().getString(R.string.end);
            ttsManager.initQueue(frase);
        }

    }

    /**
     * The dialog is built and shown from the constructor, and the instance is never kept. It can
     * be dismissed with Back or by touching outside it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button)dialog.findViewById(R.id.buttonContinuar);


            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), C12Act.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false. Setting
                    // isCanceled stops this activity's timer on the next tick, and the activity is
                    // then finished.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled=true;

                    dialog.dismiss();
                    finish();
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

    private void requestNewInterstitial() {

        // Requests are marked as test requests for the device with this id.
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    private void setUpBottomBanner(){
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's pause, resume and destroy even when it was hidden
        // and never loaded.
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
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
