/*
 * Runs one timed exercise screen: it plays an animated GIF from the app assets and counts down 35
 * seconds, updating a seconds label and a reversed progress bar. When the countdown ends or Next
 * is tapped, it opens Pause_11; Back opens Pause_10. Pausing works through the shared flags
 * isPaused and isCanceled, which make the running timer cancel itself on its next tick, and
 * Continue builds a fresh timer from timeRemaining. onStop and onStart pair up through
 * resumeOnStart to pause while hidden and resume on return. Subscription flags decide whether the
 * banner ad loads, and default preferences switch the voice and whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {


    /**
     * ejercicioNext is the name spoken in the cue when leaving forward; onCreate fills it from a
     * string resource.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10 to turn
     * milliseconds into a 0 to 100 value.
     */
    private int duration;
    /**
     * isPaused only halts ticking and can be undone by Continue, while isCanceled marks that the
     * screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value a live tick saw; Continue starts its new timer from here, so the
     * pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Separate from the default preferences, which hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /* Fetch the user selection about items for subscription */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /* Write the user selection about items for subscription */
    private  SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A flag that was never stored reads as false, so a user with no saved subscription is
        // treated as unsubscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean status) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemName, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = this.getResources().getString(R.string.man_m2_4);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif = "man_m2_4.gif";
        ejercicioVideo = "7dN7GGlBHP4";

        ImageView image =(ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);


        // Resolved before any cue can be spoken, because Next and onCountdownFinish both append it
        // to the spoken text.
        ejercicioNext = this.getResources().getString(R.string.man_m2_4);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory. An IOException is swallowed, which leaves the view
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView Ejer10 = (ImageView) findViewById(R.id.ejer10);
        Ejer10.setImageResource(R.drawable.ic_tool_8);



        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick. Because
                // isPaused is already true, onStop will not set resumeOnStart, so after returning
                // from the detail screen the user must press Continue.
                isPaused = true;
                Intent mIntent = new Intent(MainActivity10.this, DetailActCls.class);
                mIntent.putExtra("titulo", titulo);
                mIntent.putExtra("desc", desc);
                mIntent.putExtra("gif", gif);
                mIntent.putExtra("video", video);
                startActivity(mIntent);
            }

        });


        // Both "voz" and "pito" default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds. The progress divisor is 35 * 10 = 350.
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The instance is not kept; it is created only for its effect.
                DialogInfoGiantSet alert = new DialogInfoGiantSet(MainActivity10.this);

            }
        });

        // set up bottom banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // inner checks hide it again. Otherwise an ad is requested whatever the biyearly and
        // yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue clears both flags so that ticks update the UI again. It also cancels
                // any previous timer so two timers never write timeRemaining at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, a pause at 17,400 ms left restarts a 17,400 ms timer with 100 ms
                // ticks.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34,999 ms shows "34".
                            textView.setText("" + millisUntilFinished / 1000);
                            // For example, 35,000 / 350 = 100, 17,500 / 350 = 50 and 349 / 350 =
                            // 0, so the bar holds the percent of time remaining.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A timer stops itself here: the flags are checked on every tick
                            // instead of being cancelled from the click handlers.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned near the end of onCreate, before any click can be
                    // delivered.
                    ttsManager.initQueue(textToSpeak);
                }

            }
        });


        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);

                }

                // Pausing only sets the flag, so the timer stops on its next tick, within 100 ms,
                // and keeps the last timeRemaining.
                isPaused = true;

            }
        });

        ImageView Back = (ImageView) findViewById(R.id.left);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set as well as isPaused, so the timer stops and nothing later
                // resumes it.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // Passing zero animations makes the switch instant, and finish keeps this screen
                // out of the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView Next = (ImageView) findViewById(R.id.right);
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }

                // Next goes to the same screen that onCountdownFinish opens.
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built and shown inside the DialogCerrarRutina constructor;
                // isPaused then stops the timer while it is open.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the store listing URL as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first timer runs for duration * 1000 = 35,000 ms; it and the Continue timer share
        // the same tick logic.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the Continue handler, so resuming follows exactly the same path
            // as a manual tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop acts only when the timer is live. It pauses, cancels at once instead of waiting
        // for a tick, and records that a resume is owed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it opens the confirm dialog and pauses the
        // exercise.
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity10.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when a timer ends uninterrupted. It empties the bar, then plays the whistle and voice
     * cues if they are enabled, then moves on to Pause_11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //SoundPool
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }

        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /* Set up bottom banner add*/
    private void setUpBottomBanner() {
        //ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded through the activity lifecycle; it exists whether or not an ad
        // was requested.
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
     * The constructor builds and shows the dialog at once, with a close icon, an exit button and a
     * continue button.
     */
    private class DialogCerrarRutina{

        //contructor de la clase
        private DialogCerrarRutina(Context context) {
            //instancio el objeto y le paso el contexto donde lo voy a usar
            final Dialog dialogo = new Dialog(context);
            //quitamos el titulo
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog is also dismissed by Back or an outside tap, and the
            // timer stays paused.
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //asignamos el contenido de la vista
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //obtenemos los botones del cuadro de dialogo

            final ImageView btnCerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);

            //agregamos onclick al boton
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //cierro el dialogo
                    dialogo.dismiss();
                }
            });

            //agregamos onclick al boton
            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marking the screen canceled stops the timer's next tick from updating the
                    // UI.
                    isCanceled = true;

                    // Exit returns to Clase13ActivityEntreno2 and finishes this screen.
                    Intent mIntent = new Intent(getApplicationContext(), Clase13ActivityEntreno2.class);
                    startActivity(mIntent);
                    dialogo.dismiss();
                    finish();
                }

            });

            //agregamos onclick al boton
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                // Continue only closes the dialog; the countdown stays paused until the screen's
                // own Continue button is pressed.
                public void onClick(View v) {
                    //cierro el dialogo
                    dialogo.dismiss();
                }

            });

            //muestro el dialogo
            dialogo.show();

        }
    }


}
