/*
 * Runs one timed exercise screen in a workout sequence. onCreate fills in the title and the
 * animated image, starts a 35-second countdown, and wires the buttons for pause, resume, previous
 * (P5), next (P6), details, share and exit. The countdown is shared state: onTick writes
 * timeRemaining, every pause path only raises isPaused or isCanceled so the next tick cancels the
 * timer, and resume builds a new timer from timeRemaining. When the countdown ends,
 * onCountdownFinish opens P6. Keys in the private preference file decide whether ads appear, and
 * default preferences switch the voice and whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    // Acceso a Memoria.
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, and both helpers open the same named file through the
     * application context, so a flag written by saveSubscribeItemValueToPref is read back by
     * getSubscribeItemValueFromPref.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
    }
    /**
     * A missing key reads as false, so a device with no stored subscription is treated as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes synchronously, so a read made right after this call sees the new flag.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key , value).commit();
    }

    //VARIABLES GIF
    private GifImageView gifImageView;

    //VARIABLES LAYOUT
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    //VARIABLES PARA COUNTDOWNTIMER
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds, which onTick also uses as duration * 10 to scale the
     * progress bar.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts a running timer but
     * leaves a user pause in place.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    //VARIABLES ADMOB Y SUBSCRIPCION
    private AdView mBottomBanner;
    //ADS Intersticial
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOG INFO DEL ENTRENAMIENTO
        final ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown, and only the continue button resumes it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(M5.this);
            }
        });

        //ASIGNAR TITULO, DESCRIPCION, GIF AL EJERCICIO EN EL ACTIVITY
                ejercicioName = getResources().getString(R.string.z28);
                ejercicioDesc = getResources().getString(R.string.Desc_z28);
                ejercicioGif = ("z28.gif");
                ejercicioVideo = "RpBphrBnkzM";
                ejercicioNext = getResources().getString(R.string.z11);

        //ASIGNAR IMAGENES
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        //ASIGNAR TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //ASIGNAR GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from the assets folder; if the asset cannot be opened,
        // the view stays empty and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ASIGNAR LOS PARAMETROS PARA ENVIAR AL LAYOUT INFORMACION DE LOS EJERCICIOS
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        //BOTON DE LOS ENTRENAMIENTOS CON INFORMACION DEL EJERCICIO
        LinearLayout info3 = findViewById(R.id.info);
        // Opens the detail screen with the extras keys titulo, desc, gif and video, which the
        // detail activity must read under the same names. The countdown is paused first so it does
        // not run out while that screen covers this one.
        info3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        //VOZ Definir y Finalizar Countdowntimer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, later multiplied by 1000 to give the 35000 ms starting time.
        duration = Integer.parseInt("35");

        //ADS Publicidad Not
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends on the monthly key alone. When that key is true the
        // banner is hidden, and the nested checks only hide it again; when it is false,
        // setUpBottomBanner loads an ad.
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

        //BOTONES INFORMACION COUNTDOWN TIMER
        ImageView bcontinuar = findViewById(R.id.continuar);
        // Resume rebuilds the timer rather than reusing the old one, because a paused timer has
        // already cancelled itself on its next tick. Any existing timer is cancelled first so that
        // two timers never tick at once or both reach onCountdownFinish.
        bcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives progress in hundredths of the full duration. With duration 35
                            // the divisor is 350, so 35000 ms left gives 100, 17500 gives 50 and 0
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick after a pause or cancel stops this timer, so a pause takes
                            // effect within one 100 ms tick and timeRemaining keeps the value from
                            // the last running tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //Inicio ya no esta pausado
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView bpause = findViewById(R.id.pausa);
        bpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //Voz y cancel
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                // The pause button only sets this flag; the timer is stopped by its own next tick.
                isPaused = true;
            }
        });

        // Going back to P5 sets isCanceled as well as isPaused, so the running timer cancels
        // itself on its next tick instead of running on after this activity finishes.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(toSpeak + ejercicioName);
                }
                Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                // Passing 0, 0 removes the transition animation, so moving between exercises looks
                // like one continuous screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skipping ahead announces the next exercise name and opens P6, the same target that
        // onCountdownFinish uses when time runs out.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(toSpeak + ejercicioNext);
                }
                Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The exit dialog builds and shows itself in its constructor, and the reference is not
        // used again.
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina salir = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown because the chooser covers the screen; only the continue
        // button resumes it.
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // we get the ProgressBar and the timer text view
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite end as the remaining
        // time falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The text-to-speech manager is created before onCreate returns, so it exists by the time
        // any click listener or onCountdownFinish uses it for a voice cue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //DEFINIR TIEMPO COUNTDOWNTIMER. COLOCAR EL NUMERO X 1000
        long d = duration * 1000;


        // we create the CountDownTimer in an anonymous class

        countDownTimer = new CountDownTimer(d, 100) {
            // progressBar and textView are assigned above, so this timer's first tick can already
            // use them.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        //ADS A PANTALLA COMPLETA
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }



    /**
     * The animation restarts on every return to the screen, even while the countdown stays paused.
     * Performing the continue click reuses the whole resume path, including its voice cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for automatic resume. If the user had paused, isPaused is
     * already true and the screen comes back still paused.
     */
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
     * Back does not leave the activity directly; it pauses the countdown and asks through the exit
     * dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina salir1 = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Constructing an instance shows a dialog that either leaves the routine or just closes
     * itself; pausing is left to the caller.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Pressing back or touching outside closes the dialog the same way the close icon
            // does, and none of these resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);// fijar la vista del contenido del dialogo
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button descartar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Botones del Dialog
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving opens the class list, shows the interstitial to users without the monthly
            // key, sets isCanceled so any remaining timer stops on its next tick, and then
            // finishes this screen.
            descartar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //SALIR DE LA RUTINA
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class);
                    startActivity(i);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // An ad appears here only if the request made in onCreate, or the one made
                        // after the last close, has finished loading.
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Closing the dialog leaves the countdown paused; the user resumes it with the
            // continue button on the screen.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CONTINUAR RUTINA
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }


    /**
     * Runs when a countdown reaches zero. The whistle and the voice cue are each on by default and
     * are switched by the "pito" and "voz" keys. The voice joins the pause string with the next
     * exercise name before P6 opens.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.pausa);
            ttsManager.initQueue(toSpeak + ejercicioNext);
        }
        Intent i = new Intent(M5.this, P6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request marks the device in DEVICE_ID as a test device, and the empty listener callbacks
     * mean load results change nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The banner follows the activity's lifecycle: it is resumed, paused and destroyed along with
     * the activity, and the null check covers a layout that has no banner.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Each call builds a fresh request with the same test-device mark and loads it into the single
     * interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
