/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down a fixed number of seconds in a text and a progress bar, then hands off to a pause
 * screen before the next exercise. A CountDownTimer ticks every 100 ms and cancels itself on the
 * next tick once the shared isPaused or isCanceled flag is set. Meanwhile timeRemaining keeps the
 * last unpaused tick, so the play button can start a fresh timer from there. Buttons pause,
 * resume, skip ahead or open a close dialog, and voice and whistle cues follow default
 * preferences. Banner and interstitial ads are shown only when none of the three subscription
 * flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager=null;
    /**
     * Set by any control that pauses the workout; the running timer reads it on each tick and
     * cancels itself, so a pause takes effect within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the user skips ahead, opens the close dialog from the left button or exits; the
     * timer treats it like a pause, and only the play button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor, so it must be
     * nonzero before the first tick.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran unpaused; the play button restarts from this
     * value, not from the full duration.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to halt a running countdown, so onStart resumes it
     * automatically once.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed as the test device in every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preferences file holding the subscription flags, kept apart from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any item never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean val) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(itemName, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //NOMBRE EJERCICIO
        ejercicioName=MainActivity1.this.getResources().getString(R.string.barra_m7_4);
        //DESCRIPCION EJERCICIO
        ejercicioDesc=MainActivity1.this.getResources().getString(R.string.Desc_barra_m7_4);
        //NOMBRE GIF EJERCICIO
        ejercicioGif="barra_m7_4.gif";
        //ID VIDEO EJERCICIO
        ejercicioVideo="Cav2_2N9-d8";

        //NOMBRE EJERCICIO SIGUIENTE
        ejercicioNext=MainActivity1.this.getResources().getString(R.string.barra_m7_19);


        int image1=R.drawable.clases_b_04;
        int ImageEjer1=R.drawable.ic_tool_8;

        final ImageView imageView=findViewById(R.id.image);
        imageView.setImageResource(image1);
        final TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before being handed to the view; if the asset
        // cannot be opened, the exception is swallowed and the screen runs without animation.
        try {
            InputStream is=getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the info listener below can capture the exercise data.
        final String titulo1=ejercicioName;
        final String desc1=ejercicioDesc;
        final String gif1=ejercicioGif;
        final String video1=ejercicioVideo;
        final ImageView ejer1=findViewById(R.id.ejer1);
        ejer1.setImageResource(ImageEjer1);

        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen keeps the countdown frozen there: isPaused is
                // already true when onStop runs, so resumeOnStart stays false and the user must
                // press play on return.
                isPaused=true;
                Intent intent=new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //INGRESAR EL TIEMPO DE CADA EJERCICIO
        duration = Integer.parseInt("35");


        ImageView imageViewInfo=findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoSuperSet(MainActivity1.this);

            }
        });

        mBottomBanner =findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // the item is not purchased
                    setUpBottomBanner();
                }
            }
        }
        //boton para comenzar o en caso de seguir con el ejercicio
        ImageView imagePlay=findViewById(R.id.continuar);
        imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Resuming starts a new timer from the last remaining time instead of the full
                // duration. The old timer is cancelled first; the flags are cleared just
                // above.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 12400 ms, play starts a new 12400 ms timer, the text shows 12
                // and the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        // Pausing only sets a flag, so the timer stops itself here on its first
                        // tick after the flag is set; timeRemaining then keeps the previous value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows 34.
                            textView.setText(String.valueOf(l / 1000));
                            // The remaining time maps to 100 down to 0 over the full duration:
                            // with duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int progress = (int) (l / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //MENSAJE DE VOZ CUANDO CONTINUA LOS EJERCICIOS
                if (sharedPref.getBoolean("voz",true)){
                    final String sn_weiter=MainActivity1.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        //boton para pausar el ejercicio
        ImageView imageView1=findViewById(R.id.pausa);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    final String sn_pause=MainActivity1.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The timer is not cancelled here; its own next tick does that.
                isPaused = true;
            }
        });

        //boton para cerrar la rutina
        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused=true;
                // Both flags halt the countdown at its next tick. Continuing from the dialog only
                // dismisses it, so the workout stays halted until play is pressed.
                isCanceled=true;
            }
        });

        //boton para continuar el proximo segmento
        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Setting both flags before leaving makes the running timer call cancel on its
                // next tick rather than keep counting in the background.
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true)){
                    final String pausa= MainActivity1.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa+ejercicioNext);
                }
                // send Intent to start next segment
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                overridePendingTransition(0,0);

            }
        });

        // Close routine
        ImageView buttonClose=findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Only isPaused is set here, so after choosing to continue in the dialog, play
                // resumes from timeRemaining.
                isPaused=true;

            }
        });

        // boton para compartir
        ImageView buttonShare=findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });
        //PROGRESO
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Reverse the progress animation direction
        //TIEMPO
        textView = findViewById(R.id.timer);

        //inicializar el TTS
        ttsManager = new TTSManager();
        // The listeners above read ttsManager only when clicked, which happens after onCreate has
        // assigned it here.
        ttsManager.init(MainActivity1.this);



        // duration * 1000 is computed in int and then widened to long; 35 gives 35000 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The first run starts automatically from the full duration; later runs come from the play
        // button.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        //noinspection deprecation
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed the next one is loaded, so a later exit has one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial so it can be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the activity becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler, which starts a new timer from timeRemaining and
            // speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is recorded for resumption; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here instead of waiting for the next tick, since the activity is
            // no longer visible.
            countDownTimer.cancel();
        }
        // The GIF stops while the activity is hidden. A running countdown is paused above.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so it never leaves directly; it pauses and offers the
        // close dialog instead.
        DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    //cuando se acaba el ejercicio

    private void onCountdownFinish() {
        // The bar is emptied at the end whatever the last tick left on it.
        progressBar.setProgress(0);
        //sound Whistle End exercise
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Mensaje de voz para pricipiar o decir el siguiente ejercicio
        if (sharedPref.getBoolean("voz",true)){
            final String pausa= MainActivity1.this.getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa+ejercicioNext);
        }
        //show the pause screen before the next exercise
        startActivity(new Intent(MainActivity1.this, Pause_2.class));
        overridePendingTransition(0,0);
        // Finishing removes this screen, so going back from the pause screen cannot return to an
        // exercise that has already ended.
        finish();
    }

    /**
     * Set up bottom banner ad with the test device.
     */
    private void setUpBottomBanner() {
        // Create ad request for the test device.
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
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so these lifecycle forwards act on it even when
        // no ad was requested for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A new request is built for every load, each marked for the test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //noinspection deprecation
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog itself, so creating an instance is all callers
     * do; it keeps no state of its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside touch behaves like the close and continue buttons:
            // the dialog goes away and the workout stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar=dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the level screen first, may show the interstitial over it, then
                    // finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
                    // only users without any subscription see the interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any timer still running stops at its next
                    // tick.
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
}
