/*
 * Runs a 60-second rest countdown before the next exercise. It shows the exercise title, an
 * animated GIF read from the app's assets, a shrinking progress bar and the seconds left, and
 * opens MainActivity8 when time runs out. onCreate builds everything: a CountDownTimer whose ticks
 * update the display, plus buttons to pause, resume, go back to MainActivity7, skip ahead, share,
 * or open an exit dialog. Pausing relies on the shared isPaused and isCanceled flags, and resuming
 * builds a new timer from timeRemaining. onStop and onStart pause and resume a running countdown,
 * and ads are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {


    /**
     * Default preferences holding the "pito" (whistle) and "voz" (spoken cue) switches; every read
     * defaults to true when the key is absent.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;



    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 60 in onCreate; it also scales the progress value on
     * each tick.
     */
    private int duration;

    private TTSManager ttsManager = null;


    /**
     * Set by the pause, info, share, close and back actions; any timer tick that sees it set
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via left, right or the exit dialog; it stops onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; the resume button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was actually running, so onStart resumes only those
     * countdowns.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when going back to the previous exercise; it holds the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;


    private AdView mBottomBanner;


    /**
     * Private preference file with the subscription booleans, separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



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


    /**
     * Returns false for a key never saved, so a device with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m1_16);
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";
        // These locals are effectively final, so the info listener below can capture them as
        // extras for DetailActCls.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video= ejercicioVideo;


        TextView title = findViewById(R.id.titulo);
        // Indicar el título usando setText
        title.setText(ejercicioName);

        // The gifImageView field is declared further down; it must be assigned here because
        // onStart and onStop use it. If the asset can't be read, the view stays empty and setup
        // continues.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        ImageView info = findViewById(R.id.ejer8);
        info.setImageResource(R.drawable.ic_ejercicios );
        // SRC_IN replaces the icon's colours with red and keeps its transparency.
        info.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView = findViewById(R.id.image);

        // Asignar la imagen usando setImageResource y el id de la imagen
        imageView.setImageResource(R.drawable.clases_b_09);
        LinearLayout linearLayout = findViewById(R.id.info);

        // Asignar un OnClick Listener al LinearLayout
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing before opening the detail screen means onStop won't arm a resume, so the
                // countdown stays stopped on return until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent( Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        ///// QUITAR ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the stored monthly flag is true; otherwise an ad is requested
        // for it.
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

        TextView pausa = this.findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);




        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is 60 seconds.
        duration = Integer.parseInt("60");



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar empties.
        progressBar.setRotation(180);
        textView=(TextView)findViewById(R.id.timer);



        ttsManager = new TTSManager();
        // Initialised before the timer starts, so that any later spoken cue finds the manager
        // ready.
        ttsManager.init(this);


        // 60 × 1000 = 60000 ms. The int product is widened to long.
        final long time=duration*1000;


        ImageView imageViewClases = findViewById(R.id.buttonInfoClases);

        // Asignar un OnClick Listener al ImageView
        imageViewClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                // Pause first, so the countdown stays stopped behind the info dialog.
                DialogInfoClase9Entreno5 klasse = new DialogInfoClase9Entreno5(Pause_8.this);



            }
        });

        // Ticks every 100 ms across the full 60000 ms.
        countDownTimer = new CountDownTimer(time, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: at 59950 ms the display shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For 60 seconds this is ms / 600: 60000 gives 100, 30000 gives 50 and 0 gives
                    // 0, a 0–100 scale of the whole duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only on ticks that pass the flag check, so it keeps the last value
                    // shown before a pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause actions only set flags; the timer is stopped here on its next tick.
                    cancel();
                }
            }

            // Plays the whistle and speaks the exercise name if those switches are on, then opens
            // the next exercise.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)){
                    String next=ejercicioName;
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);

                Intent i=new Intent(Pause_8.this,MainActivity8.class);
                startActivity(i);
                // Passing 0, 0 turns off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so Back
                // from MainActivity8 won't return to earlier screens.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is built and shown inside the constructor, so the returned object
                // isn't needed.
                DialogCerrarRutina klasse= new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }


        });


        ImageView shareButton = findViewById(R.id.buttonShare);

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share intent carrying the store link, sent through a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"    );
                startActivity(Intent.createChooser(intent, "Share with"));




            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the "continue" cue before the countdown restarts.
                if (sharedPref.getBoolean("voz",true)){
                    String continuar=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                long timeRemaining1 = timeRemaining;


                // Cancelling the old timer keeps two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 42300 ms, the new timer counts down from 42300, showing "42"
                // and progress 70.
                countDownTimer = new CountDownTimer(timeRemaining1, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String next=ejercicioName;
                            ttsManager.initQueue(next);
                        }
                        progressBar.setProgress(0);

                        Intent i=new Intent(Pause_8.this,MainActivity8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        // Only sets the flag and speaks the pause cue; the running timer cancels itself on its
        // next tick.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the current timer on its next tick and keeps onStop
                // from arming a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String previous=ejercicio0Name;
                    ttsManager.initQueue(previous);
                }

                Intent i=new Intent(Pause_8.this,MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this screen.
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set for the same reason as in the left button.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String next=ejercicioName;
                    ttsManager.initQueue(next);
                }

                Intent i=new Intent(Pause_8.this,MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        //****************************************PUBLICIDAD ANUNCIOS INTER**************************************************************************************************************************************


        mInterstitialAd = new InterstitialAd(getApplicationContext());


        // The ad unit ID comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a new ad after each one is closed, so the next exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });


        // First interstitial load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();


    }


    /**
     * Exit confirmation dialog used by the close button and Back; the constructor builds and shows
     * it.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            // Final so the button listeners can dismiss it.
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside closes only the dialog, and the countdown stays paused.
            dialog1.setCancelable(true);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog1.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog1.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog1.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // Exiting opens Clase13ActivityEntreno12, then closes the dialog and this
                    // screen.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno12.class);
                    startActivity(i);

                    // The interstitial is shown only when the stored monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown canceled so onStop won't arm a resume while this screen
                    // finishes.
                    isCanceled = true;

                    dialog1.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });


            dialog1.show();

        }
    }



    /**
     * Assigned in onCreate; used by the listeners and lifecycle methods.
     */
    private GifImageView gifImageView;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again. A countdown paused by onStop is
        // resumed here too.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the resume path, including the spoken cue and the new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user paused stays paused; only a running one is stopped and marked for
        // resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for a tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of calling super, so Back alone never leaves this
        // screen.
        DialogCerrarRutina klasse= new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }


    /**
     * Builds a request with DEVICE_ID as a test device and starts loading a new interstitial on
     * each call.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = null;

        adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();


        mInterstitialAd.loadAd(adRequest);


    }

    private void setUpBottomBanner() {
        AdRequest adRequest = null;

        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The load starts before the listener is attached; both listener callbacks are empty.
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
        // Passes the activity lifecycle to the banner: it pauses while the screen is in the
        // background and is released in onDestroy.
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
}
