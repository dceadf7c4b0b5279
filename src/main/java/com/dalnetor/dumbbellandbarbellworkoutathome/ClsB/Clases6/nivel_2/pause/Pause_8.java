package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private SharedPreferences sharedPref; // guarda los valores
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {

        // Mode 0 is MODE_PRIVATE. The subscription flags live in this file, apart from the default
        // preferences that hold "pito" and "voz".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored purchase is treated as
        // unsubscribed and sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }
    //calls this method and passes key,value to store whether item purchased or not
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Spoken when the left arrow goes back to MainActivity7. ejercicioName is spoken when
        // moving on to MainActivity8.
        String resultado0 = getResources().getString(R.string.man_m9_8);
        ejercicio0Name = resultado0;

        String resultado = getResources().getString(R.string.man_m9_5);
        ejercicioName = resultado;


        String resultado2 = getResources().getString(R.string.Desc_man_m9_5);
        ejercicioDesc = resultado2;

        String resultado3 = "man_m9_5.gif";
        ejercicioGif = resultado3;

        String resultado4 = "SvMKXlMRVh0";
        ejercicioVideo = resultado4;


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(resultado);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes=null;
        // If the asset cannot be read, the GIF view stays empty and the countdown still starts.
        try {
            InputStream inputStream = getAssets().open(resultado3);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        int preColorPrimary = ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo);
        ejer8.setColorFilter(preColorPrimary, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        LinearLayout info = findViewById(R.id.info);
        final String titulo2 = resultado;
        final String desc = resultado2;
        final String gif = resultado3;
        final String video = resultado4;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. It resumes only through the
                // continuar button, not on return.
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });





        //Banner Abajo
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is false the banner loads; otherwise
        // it stays hidden, and the nested biyearly and yearly reads do not change that.
        boolean monthlyBought = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlyBought== true) {
            mBottomBanner.setVisibility(View.GONE);

            boolean biyearlyBought = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlyBought== true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyBought = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlyBought== true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }




        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // "pito" (whistle) and "voz" (voice) are read from these default preferences and both
        // default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracionString = "10";
        duration = Integer.parseInt(duracionString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(Pause_8.this);

        // 10 s × 1000 = 10000 ms total countdown.
        long milisTotales = (duration * 1000);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogInfo = new DialogInfoSuperSet(Pause_8.this);
            }
        });



        // A 100 ms interval lets progress step by 1 per tick at a duration of 10.
        countDownTimer = new CountDownTimer(milisTotales, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer from outside. The timer checks the flags on its
                // next tick (within 100 ms) and cancels itself, so it never reaches onFinish.
                if (isPaused==false && isCanceled==false){
                    // The display truncates to whole seconds, so 9999 ms shows as 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress runs from 100 down to 0 because the divisor is duration × 10 ms.
                    // With duration 10, 10000 ms left gives 10000 / 100 = 100, and 4500 ms left
                    // gives 45.
                    int restantess = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(restantess);

                    // Holds the last value shown. Continuar restarts from here, so the pause loses
                    // at most one 100 ms tick.
                    timeRemaining = millisUntilFinished;

                }else {
                    this.cancel();
                }

            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //Voz
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task. Back from
                // MainActivity8 therefore does not return to this screen or earlier ones.
                finishAffinity();

            }
        }.start();




        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, and the instance is not kept. The
                // timer is paused first, and the dialog's Continuar button only dismisses it, so
                // the countdown stays paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milisRestantes = timeRemaining;
                // Each resume builds a fresh timer from timeRemaining. The earlier timer is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisRestantes, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused==false && isCanceled==false){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int restantess = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(restantess);
                            timeRemaining = millisUntilFinished;
                        }else {
                            this.cancel();
                        }


                    }

                    public void onFinish() {
                        //Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();


            }
        });



        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes the running timer cancel itself on its next tick. Without it,
                // its onFinish would start MainActivity8 after the user has already navigated
                // away.
                isCanceled = true;
                 if (sharedPref.getBoolean("voz", true)) {
                    //Voz
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is finished here, unlike the timer's finish path, so the
                // activities below it stay in the task.
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Voz
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String resultadoAd = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(resultadoAd);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close so a later show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the routine. It is cancelable, and both the close icon and
     * Continuar just dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getApplicationContext(), Clase6ActivityNivel_2.class);
                    startActivity(intent);

                    //Inters
                    boolean monthlyBought = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // reads change nothing.
                    if (monthlyBought== true) {
                        boolean biyearlyBought = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearlyBought== true) {
                            boolean yearlyBought = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (yearlyBought== true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the routine as cancelled so a still-running countdown stops on its
                    // next tick and never opens MainActivity8.
                    isCanceled = true;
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

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves this screen directly. It pauses the countdown
        // and asks through the dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle to the banner so it stops refreshing while the screen is paused. It
        // is null only if the layout lacks the view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
