/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, counts down 40 seconds on a text view and a progress bar, and
 * then moves on to M4. The countdown is steered by the shared flags isPaused and isCanceled. Every
 * handler that interrupts or leaves the screen sets them, and each timer tick checks them and
 * cancels itself, leaving timeRemaining for the continue button to restart from. Subscription
 * flags in a private preference file decide whether ads appear, while the default preferences gate
 * the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {


    /**
     * Filled in onCreate. ejercicio0Name is spoken when going back to M3, and ejercicioName is
     * spoken when moving on to M4.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Private preference file holding subscription booleans keyed by the SubsActivity item ids. It
     * is separate from the default preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on each call, so a change must be committed on the same editor it was
     * made on.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        return getPreferenceObject().getBoolean(item_id, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        getPreferenceEditObject().putBoolean(item_id, value).commit();
    }

    //Temporizador
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every onTick; setting this or isCanceled makes the running timer cancel itself on
     * its next tick, within about 100 ms, instead of being cancelled directly.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue handler starts a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // Pauses the GIF and the countdown before showing the info dialog; the countdown stays
        // paused until continuar is pressed.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //stop animation
                isPaused = true; //PAUSA TEMPORIZADOR
                new DialogInfoClases8Nivel3(P4.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView. If the asset cannot be opened,
            // the IOException is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); //ACA PONES EL GIF
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //Ejercicios
        ImageView image5 = (ImageView)findViewById(R.id.ejer4);
        image5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour while keeping its alpha.
        image5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //image
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_07);


        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif   = ejercicioGif;
        final String video = ejercicioVideo;
        //GOT TO DETAIL ACK
        LinearLayout button = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, the same way the other interrupting
        // buttons do.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); //stop animation
                isPaused = true; //PAUSA TEMPORIZADOR
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only repeat the same GONE setting. Otherwise the banner is
        // loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
        {
            setUpBottomBanner();
        }

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        //Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; both the timer length and the progress scale derive from
        // it.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, computed as an int and widened to long.
        long timerDuration = duration * 1000;

        // Ticks every 100 ms and starts as soon as onCreate runs, while the "preparate" text is
        // shown.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the tick, so the value of the last
                // unpaused tick stays in timeRemaining.
                if(isPaused || isCanceled)
                {
                    cancel();
                }
                else {
                    // Integer division truncates, so 39950 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration*10 is 400 for 40 s, which maps the 40000 ms span onto 0–100: 40000
                    // gives 100, 20000 gives 50, and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; //Guarda cuando le en Play tenga el tiempo restante
                }
            }

            // On completion it plays the whistle and speaks the exercise name when the "pito" and
            // "voz" settings allow (both default to true). It then opens M4 without a transition
            // animation.
            public void onFinish() {
                if ( sharedPref.getBoolean("pito", true) == true ) { SoundPool.playWhistle(getApplicationContext()); }
                if ( sharedPref.getBoolean("voz", true) == true ) {
                    String  speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so
                // going back from M4 does not return here.
                finishAffinity();
            }
        }.start();


        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses. Dismissing the dialog leaves the countdown
                // paused.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation(); //stop animation
                isPaused = true; //PAUSA TEMPORIZADOR
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); //stop animation
                isPaused = true; //PAUSA TEMPORIZADOR
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //EFECTO PLAY
        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase if voice is on, restarts the GIF and clears both flags
                // so ticks update the display again.
                if ( sharedPref.getBoolean("voz", true) == true ) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                final String nombre = ejercicioName;
                gifImageView.startAnimation(); //start animation
                isPaused = false; //CONTINUA TEMPORIZADOR
                isCanceled = false; //CONTINUA TEMPORIZADOR
                // Cancels the previous timer object so that two timers never tick at once on this
                // screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, for example 23400 ms after a pause at
                // that point. Progress still divides by duration*10, so the bar resumes at 58
                // rather than refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { //Comienza con los ms que le quedaron y los resta
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //Guarda cuando le en Play tenga el tiempo restante
                        }
                    }

                    // nombre was captured at click time and holds ejercicioName.
                    public void onFinish() {
                        if ( sharedPref.getBoolean("pito", true) == true ) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = nombre;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P4.this, M4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //EFECTO PAUSA
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // Pause only sets the flag; the running timer cancels itself on its next tick.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //stop animation
                isPaused = true; //PAUSA TEMPORIZADOR
                if ( sharedPref.getBoolean("voz", true) == true ) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });


        //BACK
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Setting both flags stops the running timer on its next tick. Then M3 opens and only
            // this activity finishes, unlike completion, which uses finishAffinity.
            public void onClick(View v) {
                isPaused  = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true) == true ) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent i = new Intent(P4.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //NEXT
        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the countdown and goes to M4, finishing only this activity.
            public void onClick(View v) {
                isPaused  = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true) == true ) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another is requested so one is loading for the next
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // The first load happens here so an ad can be ready by the time the exit dialog's leave
        // button is pressed.
        requestNewInterstitial();
    }

    /**
     * Resumes by simulating a click on continuar, so the same restart code and spoken cue run as
     * for a manual resume.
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
     * Only a countdown that is running when the screen stops is marked for resumption; one the
     * user had already paused stays paused on return.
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
     * The back key shows the exit dialog and pauses instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation(); //stop animation
        isPaused = true; //PAUSA TEMPORIZADOR
    }


    /**
     * Loads the banner with a request carrying the test device id; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    /**
     * Forwards the activity's resume to the banner view, as onPause and onDestroy do for pause and
     * destroy.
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
     * Builds a fresh request with the test device id on each call: once at startup and after every
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }


    /**
     * Builds and shows its dialog when constructed; callers create it only for this effect and
     * keep no reference.
     */
    private class DialogCerrarRutina{

        /**
         * Cancelable means back or an outside tap closes the dialog. Like the close icon, this
         * only dismisses it and leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            //Requerir que el Dialog no tenga titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Darle el modo en que se puede cerrar (click estaticamente o con boton back)
            dialog.setCancelable(true);

            //Hacer background transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Hace referencia al layout personalizado que le daremos
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //CERRAR
            final ImageView cerrarDialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            cerrarDialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            final Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clears this task's activities, then opens C8ActN3 from the application
                    // context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN3.class));

                    // When the monthly flag is false, the interstitial is shown, mirroring the
                    // banner check in onCreate.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else
                    {
                        mInterstitialAd.show();
                    }
                    // Sets the cancel flag so that any further tick stops the timer and onStop
                    // skips its resume path.
                    isCanceled = true;
                }
            });

            final Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Only dismisses the dialog; the countdown resumes when the user presses continuar.
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            // Showing happens inside the constructor, so creating the object is enough to display
            // the dialog.
            dialog.show(); }
    }
}
