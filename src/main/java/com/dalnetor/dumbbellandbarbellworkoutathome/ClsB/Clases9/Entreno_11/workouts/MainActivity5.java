/*
 * Runs one timed exercise screen: it shows the exercise animation and title, counts down 35
 * seconds with a progress bar, and speaks cues when voice is on. Countdown state lives in the
 * isPaused, isCanceled and timeRemaining fields. Each timer's onTick reads the two flags and stops
 * itself when either is set. Continue, lifecycle and navigation handlers change those fields. The
 * left arrow moves to Pause_5; the right arrow and a finished countdown move to Pause_6.
 * Subscription flags stored in preferences decide whether the banner and the exit interstitial are
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise in the workout; it finishes itself whenever it moves on to another
 * screen.
 */
public class MainActivity5 extends AppCompatActivity {

    /**
     * Plays the exercise animation; handlers that pause the countdown also stop it, and onStart
     * and continue restart it.
     */
    private GifImageView gifImageView;

    /**
     * Name of the private preferences file that holds subscription flags, kept apart from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    /**
     * Sent with every banner and interstitial ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Absent keys read as false, so a user with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String orderId) {
        return getPreferenceObject().getBoolean(orderId, false);
    }

    /**
     * commit() writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String orderId, boolean value) {
        getPreferenceEditObject().putBoolean(orderId, value).commit();
    }


    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds; also the divisor base for the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should halt the countdown; the running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so onStop does not plan a resume for a timer that was
     * stopped on purpose.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick, which is the starting point for the timer that continue
     * creates; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it once.
     */
    private boolean resumeOnStart = false;


    String ejercicioGif, ejercicioVideo;
    String ejercicioName, ejercicioNext;
    String ejercicioDesc;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        String titulo = getResources().getString(R.string.man_m8_15);
        String desc = getResources().getString(R.string.Desc_man_m8_15);
        String gif = "man_m8_15.gif";
        String video = "ClC3hbqmor0";
        String sig = getResources().getString(R.string.man_m8_15);


        // Final copies let the anonymous info-click listener capture the values.
        final String titu = titulo;
        final String des = desc;
        final String g = gif;
        final String v = video;

        ejercicioName = titulo;
        ejercicioDesc = desc;
        ejercicioGif = gif;
        ejercicioVideo = video;
        ejercicioNext=sig;


        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView textViewName = (TextView)findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        // Reads the whole asset into memory and hands the bytes to the view; if the file cannot be
        // opened, the exception is dropped and no animation plays.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        ImageView imageView2 = (ImageView) findViewById(R.id.ejer5);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout=(LinearLayout)findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen, so onStop will not plan an
        // automatic resume; the user must press continue afterwards.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g );
                intent.putExtra("video", v );
                startActivity(intent);
            }
        });



        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches; both read as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String seconds = "35";
        // 35 seconds gives a 35000 ms timer below.
        duration = Integer.parseInt(seconds);

        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClase9Entreno11 dialogo = new DialogInfoClase9Entreno11(MainActivity5.this);
            }
        });


        // Cargamos el anuncio
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        //Verificamos si ya compro
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // The banner is hidden whenever the monthly flag is set; the nested checks only hide
            // it again. Without that flag the banner is loaded.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();//Si no ha comprado
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining with a fresh timer, because a cancelled countdown is not
        // restarted here. The old timer is cancelled first so that two timers never update the
        // same views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;

                long time = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration*10 = 350, so 35000 ms gives 100, 17500 ms gives
                            // 50 and the value falls to 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // ttsManager is created later in onCreate, but clicks can only arrive after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioname= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioname );
                }

            }
        });




        // Pausing only sets the flag; the timer cancels itself on its next tick, within about 100
        // ms, and timeRemaining keeps its last value for continue.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioname= getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(ejercicioname );
                }
                isPaused=true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the current timer stops on its next tick
                // and onStop does not plan a resume.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name= getResources().getString(R.string.pausa);
                    String ejercicioname= ejercicioName;


                    ttsManager.initQueue(name + ejercicioname );
                }


                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animations make the switch instant; finish removes this screen from the
                // back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the left arrow, but it announces ejercicioNext and opens
                // Pause_6, the same target as a finished countdown.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name= getResources().getString(R.string.pausa);
                    String ejercicioname= ejercicioNext;

                    ttsManager.initQueue(name + ejercicioname );
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView cerrarrutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarrutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        //compartir
        ImageView buttoncompartir= (ImageView) findViewById(R.id.buttonShare);
        buttoncompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses like the other overlays, since the share chooser sends this activity to
                // the background.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String weblink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, weblink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // These views must be assigned before the first timer starts, because onTick writes to
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);



        // Converts seconds to milliseconds; this first timer runs for the full length and ticks
        // every 100 ms.
        long time = duration * 1000;

        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();



        // Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed, another is requested so one can be ready for the next
        // exit.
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
        // Runs on every start, including the first, so the animation also restarts after returning
        // from another screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, which rebuilds the timer from timeRemaining and speaks
            // the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one paused by the user stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    /**
     * Reached only through a timer's onFinish, which runs when no tick has cancelled that timer
     * first.
     */
    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick can leave a small value such as 0 or 1.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {

            String name= getResources().getString(R.string.pausa);
            String ejercicioname= ejercicioNext;

            ttsManager.initQueue(name + ejercicioname );
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation from its constructor, so creating an instance is what
     * shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Quitar título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // permitir el uso del botón back para salir
            dialog.setCancelable(true);
            // Color de Fondo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Asignar Layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Elementos
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar Dialogo
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();

                }
            });

            // Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to Clase9ActivityEntreno11 and shows the interstitial only when the
                    // monthly flag is not set; the empty nested checks for the other plans do
                    // nothing.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // Stops this screen's countdown on its next tick; then the dialog is dismissed
                    // and this activity finished.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the timer is not resumed here.
                    dialog.dismiss();

                }
            });

            // Mostrar Dialogo
            dialog.show();
        }

    }


    /**
     * Loads the bottom banner for users without the monthly flag; both listener callbacks are
     * empty.
     */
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
        // The banner is paused, resumed and destroyed with the activity so it follows the screen's
        // lifecycle.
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
     * Builds a request that marks DEVICE_ID as a test device and loads the next interstitial into
     * the same object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }






}
