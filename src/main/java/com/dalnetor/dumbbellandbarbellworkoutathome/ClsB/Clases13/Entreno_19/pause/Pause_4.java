/*
 * Runs a 60-second rest countdown before an exercise, showing the exercise name, a looping GIF
 * read from assets and a progress bar that empties as time passes. The pause, info, share, close
 * and back actions only set isPaused, and the timer's own tick then cancels it; the continue
 * button replaces the timer with a new one started from timeRemaining. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and resume it on return.
 * When the countdown ends, or an arrow is tapped, control moves to another workout activity, with
 * a whistle and a spoken name controlled by the default preferences "pito" and "voz". Subscription
 * flags in a separate preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default shared preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Registered as a test device in every AdRequest built by requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it sets the timer length and is also the base of the progress
     * divisor, so changing it rescales both.
     */
    private int duration;
    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;


    /**
     * isPaused makes the countdown stop at its next tick, isCanceled marks that the screen is
     * being left; only the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last shown tick; it stays 0 until the first tick and is the
     * starting length of the timer the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning, so a read right after sees the new
        // value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait also avoids the recreation a rotation would cause, which would rerun
        // onCreate and start a fresh 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        //Valores String del ejercicio
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        // Asset file name, read below as raw bytes and also passed to the detail screen.
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";

        //Mostrar el nombre del ejercicio
        TextView ejercicioNameView = (TextView) findViewById(R.id.titulo);
        ejercicioNameView.setText(ejercicioName);

        //Abrir Gif y repetir en bucle
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened, the GIF view is left empty and the rest of the screen
        // still sets up.
        try {
            InputStream isw2 = getAssets().open(ejercicioGif);
            byte[] bytez = IOUtils.toByteArray(isw2);
            gifImageView.setBytes(bytez);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        //Pasar el icono del ejercicio
        ImageView iconoEjercicio = findViewById(R.id.ejer4);
        iconoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //Mostrar la Imagen de Fondo
        ImageView imageTecnica = (ImageView) findViewById(R.id.image);
        imageTecnica.setImageResource(R.drawable.clases_b_09);


        // Final copies let the anonymous listener below capture the current values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //Ir al activity details
        LinearLayout verDescripcion = (LinearLayout) findViewById(R.id.info);
        verDescripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isPaused before the detail screen starts means onStop sees a paused
                // timer and does not set resumeOnStart, so on return the countdown waits for the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);


                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);


            }
        });


        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the banner here: when it is false the banner loads even if
        // the biyearly or yearly key is true, and the nested checks end with the same hidden
        // banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // is Monthly Subscriber
            //remove ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //is biyearly Subscriber(remove ads)
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //is yearly Subscriber (remove ads)
                    mBottomBanner.setVisibility(View.GONE);
                }

            }


        } else {
            // Show Ads
            setUpBottomBanner();
        }


        TextView textViewPE = (TextView) findViewById(R.id.textPausa);
        textViewPE.setText(R.string.preparate);



        // Default preferences, separate from PREF_FILE, supply the "pito" whistle and "voz" voice
        // flags; both count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the views
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Set the progressBar animation to end at the top instead of the bottom
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Initialized Text to Speach Manager
        ttsManager = new TTSManager();
        // This one manager speaks the pause, continue and exercise-name prompts queued by the
        // listeners below.
        ttsManager.init(this);

        // Calculate countdown duration in milliseconds
        final long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Like the other pause actions, this only raises the flag, and the timer stops on
                // its next tick. No reference to the dialog object is kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno12 aler = new DialogInfoClase9Entreno12(Pause_4.this);

            }
        });







        // Create new CountDownTimer and start it
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(final long millisUntilFinished) {
                // A pause or navigation button only sets a flag, and the next tick (at most 100 ms
                // later) cancels the timer. timeRemaining therefore holds the value from the last
                // tick that was shown.
                if(!isPaused && !isCanceled){
                    // Set the text and progress bar progress according to the time remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress runs from 100 down to 0: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0. The text above
                    // shows truncated whole seconds, so 59999 ms shows 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }







            @Override
            public void onFinish() {


                // The whistle and the spoken exercise name are independent, each controlled by its
                // own preference flag.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Define the text to be spoken when the timer starts
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciode = ejercicioName;
                    ttsManager.initQueue(ejerciciode);
                }

                progressBar.setProgress(0);

                // Same target as the right arrow.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task with the
                // same affinity, unlike the arrows, which call finish() and leave the back stack
                // in place.
                finishAffinity();

            }
        }.start();





        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Closing it with the X or Continuar
                // only dismisses it and leaves isPaused set, so the countdown stays stopped until
                // the continue button is pressed.
                DialogCerrarRutina aler = new DialogCerrarRutina(Pause_4.this);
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

                // Because isPaused is set before the chooser opens, onStop does not schedule a
                // resume, and the countdown waits for the continue button on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });



        // Continuar Ejercicio
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String k = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(k);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                    // The old timer is cancelled before the replacement starts, so the two don't
                    // both update the view. For example, if it was paused at 42300 ms, the new
                    // timer runs 42300 ms and the bar resumes at 70 (42300 / 600).
                    long timeRemainingCopy = timeRemaining;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                        public void onTick(final long millisUntilFinished) {
                            // Same flag check as the first timer, so pause and the arrows stop
                            // this replacement in the same way.
                            if(!isPaused && !isCanceled){
                                // Set the text and progress bar progress according to the time remaining
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {

                            // Define the text to be spoken when the timer starts
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejer = ejercicioName;
                                ttsManager.initQueue(ejer);
                            }

                            progressBar.setProgress(0);

                            Intent intent = new Intent(Pause_4.this, MainActivity4.class);

                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();

                        }
                    }.start();




            }
        });

        // Pause Ejercicio
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The voice prompt is queued at once, while the countdown stops only at its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String l = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(l);
                }

            }
        });





        //Anterior Ejercicio
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // Setting the flags makes any pending tick cancel the timer while the activity
                // finishes, and keeps onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name held in ejercicio0Name before MainActivity3 opens.
                    String f = ejercicio0Name;
                    ttsManager.initQueue(f);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Siguiente Ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the same name the finished countdown would announce, since both
                    // lead to MainActivity4.
                    String g = ejercicioName;
                    ttsManager.initQueue(g);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        // The interstitial is loaded here so the exit dialog can show it; after each close,
        // onAdClosed loads the next one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }//oncreate



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped; on first launch it was already started in
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click reuses the continue logic: it speaks the continue prompt if
            // voice is on, clears both flags and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume; an already paused or cancelled
        // state is left as the user set it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, instead of waiting for a tick, keeps the countdown from
            // finishing and switching screens while the activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }




    //Dialog De Quieres Cerrar El Entrenamiento
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation inside its constructor, so callers only create it
         * and keep no reference.
         */
        private DialogCerrarRutina(final Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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


                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19 .class));

                    // As with the banner, only the monthly key decides whether the interstitial is
                    // shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // is Monthly Subscriber
                        //remove ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //is biyearly Subscriber(remove ads)
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //is yearly Subscriber (remove ads)
                            }
                        }

                    } else{
                        // Show Ads
                        mInterstitialAd.show();
                    }



                    // isCanceled is set before finish so any pending tick cancels the timer
                    // instead of letting it complete and open MainActivity4.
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


    /**
     * super is not called, so back never leaves directly; it pauses and asks for confirmation
     * through the exit dialog.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina aler = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    // Banner Ads
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Called once at setup and again after every closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The null checks guard the banner lifecycle calls; the view is found in onCreate even for
        // subscribers, whose banner is hidden and never loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing here pairs with the resume in onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }





}
