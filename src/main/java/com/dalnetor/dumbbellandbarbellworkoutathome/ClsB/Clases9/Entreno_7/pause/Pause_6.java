/*
 * Runs a 60-second rest countdown between two exercises of a workout, showing the upcoming
 * exercise's title, looping GIF and a detail link, then opens the next exercise screen when time
 * runs out. onCreate builds the screen and starts the first timer. The click handlers and
 * lifecycle callbacks steer that timer only through the shared isPaused, isCanceled and
 * timeRemaining fields: a running timer cancels itself on its next tick once either flag is set,
 * and "continue" replaces it with a fresh timer for the remaining time. Banner and interstitial
 * ads are loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the whistle and
     * voice settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to both the banner and interstitial ad requests as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Spoken when the user steps back to the previous exercise, while ejercicioName is spoken on
     * finish or step forward; onCreate fills both from the same string resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Pause and cancel flags are the only channel from the handlers to the running timer; each
     * tick checks them and the timer cancels itself if either is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick, used as the start value when the countdown is
     * resumed; stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can restart it automatically.
     */
    private boolean resumeOnStart = false;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Rest length in seconds; also the divisor base for the progress bar percentage.
     */
    private int duration;





    /**
     * Returns false for any item id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";



        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view; an IOException is
        // swallowed, leaving the view without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }



        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);

        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Setting isPaused before leaving stops the timer on its next tick and keeps onStop from
        // arming the auto-resume, so the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);

                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true and loaded only when it is false;
        // the biyearly and yearly checks are only reached when monthly is already true, so they
        // never change the outcome.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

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


        TextView textPausa = (TextView) findViewById(R.id.textPausa);

        textPausa.setText(R.string.preparate);




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 60 seconds, which becomes 60000 ms for the timer below.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);

        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000; the multiplication is done in int and then widened to long.
        long milliseconds =(duration*1000);

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno7 dialog = new DialogInfoClase9Entreno7(Pause_6.this);



            }
        });



        //// contador
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(milliseconds, 100)


        {

            // Each tick either updates the display or, once paused or canceled, cancels this timer
            // so onFinish never runs for it.
            public void onTick(long millisUntilFinished)

            {

                if (!isPaused && !isCanceled) {

                    // display remaining seconds on text view

                    textView.setText("" + millisUntilFinished / 1000);


                    // Converts remaining ms to a 0–100 percentage: the divisor is 60 * 10 = 600,
                    // so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration*10));

                    progressBar.setProgress(progress);

                    // Saved only while running, so a paused countdown keeps the value from its
                    // last active tick.
                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();

                }

            }

            // Runs only if no tick saw a pause or cancel, then moves on to the next exercise.
            public void onFinish()

            {

                // Whistle and voice default to on when the "pito" or "voz" settings have never
                // been saved.
                if (sharedPref.getBoolean("pito",true)){

                    com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz",true)){

                        String text =ejercicioName;

                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);


                Intent mainIntent = new Intent(Pause_6.this, MainActivity6.class);

                startActivity(mainIntent);

                overridePendingTransition(0, 0);

                // finishAffinity closes this activity together with the ones below it in the task,
                // so back from the next screen does not return here.
                finishAffinity();



            }

        }.start();






        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // Close both pauses the countdown and asks for confirmation through the exit dialog.
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });


        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);

        // Resumes from timeRemaining: announces the resume phrase if voice is on, clears both
        // flags and starts a new timer, since a canceled one is not restarted.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz",true)){

                    String text =getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                ///segundo contador

                long milliseconds =timeRemaining;


                // Cancelling the previous timer first keeps two timers from ticking together and
                // both reaching onFinish, which would open the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(milliseconds, 100)

                {

                    public void onTick(long millisUntilFinished)

                    {


                        if (!isPaused && !isCanceled) {

                            // display remaining seconds on text view

                            textView.setText("" + millisUntilFinished / 1000);


                            // The divisor still uses the full duration, so the bar continues where
                            // it stopped: 25000 ms left gives 25000 / 600 = 41.
                            int progress = (int) (millisUntilFinished / (duration*10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();

                        }

                    }

                    public void onFinish()



                    {

                        if (sharedPref.getBoolean("pito",true)){
                            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz",true)){

                            String text = ejercicioName;

                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);


                        Intent mainIntent = new Intent(Pause_6.this, MainActivity6.class);

                        startActivity(mainIntent);

                        overridePendingTransition(0, 0);

                        finishAffinity();



                    }

                }.start();


            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);

        // Pausing only sets the flag; the timer stops on its next tick and timeRemaining keeps
        // that point for continue.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){

                    String text =getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);

        // isCanceled stops the timer on its next tick and keeps onStop from arming the auto-resume
        // while this screen is finished and the previous exercise (MainActivity5) opens.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){

                    String text = ejercicio0Name;

                    ttsManager.initQueue(text);
                }

                /// ir al ejercicio anterior


                Intent mainIntent = new Intent(Pause_6.this, MainActivity5.class);

                startActivity(mainIntent);

                overridePendingTransition(0, 0);

                finish();





            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);

        // Skips the rest of the pause and goes straight to MainActivity6, the same target the
        // timer opens on finish, but with finish rather than finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){

                        String text = ejercicioName;

                    ttsManager.initQueue(text);
                }


                /// ir al siguiente ejercicio

                Intent mainIntent = new Intent(Pause_6.this, MainActivity6.class);

                startActivity(mainIntent);

                overridePendingTransition(0, 0);

                finish();



            }


        });







        // The interstitial is prepared here and shown only from the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Requesting a new ad after each close keeps one loading for the next show call.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        }



    /**
     * onStart runs after onCreate as well, restarting the GIF; resumeOnStart is cleared before the
     * click so the auto-resume happens once per stop.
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
     * Only a running countdown is paused here; if the user had already paused or canceled, nothing
     * is changed and no auto-resume is scheduled.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Back does not leave the screen directly; it pauses and shows the exit confirmation dialog.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Building an instance creates, wires and shows the dialog from the constructor; callers do
     * not keep the object.
     */
    private class DialogCerrarRutina  {

        private DialogCerrarRutina (final Context context) {


            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Being cancelable lets a tap outside or back dismiss it like the close and continue
            // buttons, all leaving the countdown paused.
            dialog.setCancelable(true);

            // ColorDrawable(0) is fully transparent, so only the layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick (View v) {

                    dialog.dismiss();

                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick (View v) {

                    // Opens the routine screen through the application context of the passed-in
                    // activity.
                    context.startActivity(new Intent(context.getApplicationContext(), Clase9ActivityEntreno7.class));

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true no ad is shown whatever the other flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {



                            }

                        }

                    } else {

                        mInterstitialAd.show();

                    }
                    // Marking the countdown canceled stops the timer and prevents onStop from
                    // scheduling a resume while this activity finishes.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }



            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick (View v) {

                    dialog.dismiss();

                }

            });

            dialog.show();

        }

    }






    /**
     * Builds a fresh request with the test device id and starts loading the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);


    }




    /**
     * Loads the banner with the same test device request; the listener's callbacks are empty.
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
        // The banner's pause, resume and destroy calls follow the activity lifecycle; each is
        // guarded in case the view was not found.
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
