/*
 * Runs one timed exercise step of a workout: it shows the exercise's looping GIF and title, counts
 * down 20 seconds with a progress bar and spoken cues, then opens the next step, P4. The countdown
 * is driven by one CountDownTimer at a time, which reads the shared flags isPaused and isCanceled
 * on every 100 ms tick. Pausing, navigating or opening a dialog therefore only sets a flag, and
 * the timer cancels itself on its next tick. The resume control rebuilds a timer from
 * timeRemaining, and onStop and onStart reuse that control to carry a running countdown across
 * backgrounding. Banner and interstitial ads are shown only when the monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.C5N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.DialogInfoClases5Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Length of the step in seconds; it is multiplied by 1000 for the timer length and by 10 for
     * the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by the pause control, the info and close paths, the share button and back press; a
     * running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this step, so neither a ticking timer nor onStop treats the
     * countdown as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as reported by the most recent tick; it stays 0 until the first tick and
     * is the length used when the countdown is resumed.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart then resumes it once and
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in this private preferences file (mode 0), separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM) {
        return getPreferenceObject().getBoolean(ITEM, false);
    }

    /**
     * commit writes synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String ITEM, boolean value) {
        getPreferenceEditObject().putBoolean(ITEM, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Bloquear Orientación
        setContentView(R.layout.activity_clase_ejercicio_tabata);




        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Establecer un observador de clic en la imagen
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog freezes the GIF and pauses the countdown; dismissing the
                // dialog does not resume it, so the user must tap the resume control.
                gifImageView.stopAnimation();

                isPaused = true;

                //Evento Clic
                new DialogInfoClases5Nivel1Entreno3(M3.this);


            }
        });




        // Exercise data for this step: the GIF is read from assets by file name, and the next
        // exercise's name is used in the spoken cue before moving on.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);


        ImageView rutinaActual = (ImageView)findViewById(R.id.image);
        rutinaActual.setImageResource(R.drawable.clases_05);



        TextView tituloRutina = (TextView)findViewById(R.id.titulo);
        tituloRutina.setText(ejercicioName);




        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // loading asset gif file
        final InputStream inputStream;
        // The whole GIF asset is read into memory before playback. If the asset cannot be opened,
        // the view stays empty and the rest of the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }




        // Final copies so the info click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        ImageView imgInfo = (ImageView)findViewById(R.id.ejer3);

        imgInfo.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // The detail screen receives the title, description, GIF file name and video id as
                // string extras under these keys.
                Intent intent=new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);

            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives duration its value of 20 seconds.
        duration = Integer.parseInt("20");




        mBottomBanner = (com.google.android.gms.ads.AdView) this.findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is true the banner is hidden,
        // otherwise an ad is requested.
        boolean isBuyedItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (isBuyedItem == true) {
            // to hide banner
            mBottomBanner.setVisibility(View.GONE);

            boolean isBuyedItem2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (isBuyedItem2 == true) {
                // to hide banner
                mBottomBanner.setVisibility(View.GONE);

                boolean isBuyedItem3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (isBuyedItem3 == true) {
                    // to hide banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // to show the banner
            setUpBottomBanner();
        }




        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // This view is the resume control.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                //Evento Clic

                long timerDuration = timeRemaining;

                // The old timer is cancelled first. Because the flags were just cleared, an old
                // timer left alive would keep ticking and could call onCountdownFinish a second
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled){

                            cancel();

                        }else{

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 0–100 scale: with duration 20 the
                            // divisor is 200, so 20000 ms gives 100, 10000 ms gives 50 and 199 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }


                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();

                    }

                }.start();

                // Spoken cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Evento Clic

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Only the flag is set; the timer stops on its next tick, and timeRemaining keeps
                // the value from the tick before.
                isPaused = true;




            }
        });


        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from scheduling a resume for
                // a screen that is being left.
                isPaused = true;
                isCanceled = true;
                //Evento Clic
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }


                // Opens the previous step without an animation and finishes this one, so back
                // navigation does not return here.
                Intent i = new Intent(M3.this, P3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });



        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                //Evento Clic
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(text + name);
                }

                // The next step is opened the same way the countdown does when it ends.
                Intent i = new Intent(M3.this, P4.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });




        // Closing asks for confirmation through a dialog and pauses the countdown while the dialog
        // is shown.
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Evento Clic
                new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();

                isPaused = true;


            }
        });



        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                //Evento Clic

                gifImageView.stopAnimation();

                isPaused = true;



                // Shares a fixed text through the system chooser; the countdown stays paused
                // afterwards.
                Intent sharingIntent=new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent,"Share with"));


            }
        });





        // These views are looked up after the listeners are built but before the first timer
        // starts, because every tick writes to both.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);





        (ttsManager = new TTSManager()).init(this);

        // 20 seconds times 1000 gives a 20000 ms countdown.
        long timerDuration = duration * 1000;

        // The first countdown starts as soon as the screen is created, with the same tick logic as
        // the resume control.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled){

                    cancel();

                }else{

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
        }.start();




        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of isLoaded is not used.
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so later close dialogs have
        // one to show.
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
        // The GIF animation follows onStart and onStop. A countdown running when the activity goes
        // to the background is paused by onStop and resumes here.
        gifImageView.startAnimation();

        // onStart also runs on first launch, but the flag is false then. performClick reuses the
        // resume path, which includes its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resumption; an
        // already paused or cancelled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back press does not leave at once; it opens the close dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;


    }


    /**
     * Confirmation dialog with three controls. Two of them only dismiss it and leave the countdown
     * paused, and one leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by tapping outside also just dismisses the dialog; the countdown stays
            // paused because the caller already set isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonMenu = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //CLOSE DIALOG
            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //Evento Clic
                    dialog.dismiss();

                }

            });

            //HOME CLASS
            buttonMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //Evento Clic
                    finishAffinity();
                    // finishAffinity closes this task's activities before the routine screen is
                    // started fresh.
                    Intent intent = new Intent(M3.this.getApplicationContext(), C5N1E3.class);
                    startActivity(intent);




                    // Only the monthly flag decides here as well: the interstitial is shown only
                    // when it is false.
                    boolean isBuyedItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isBuyedItem == true) {

                        boolean isBuyedItem2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBuyedItem2 == true) {

                            boolean isBuyedItem3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isBuyedItem3 == true) {
                            }
                        }
                    } else {
                        // not subscribed: show the interstitial
                        mInterstitialAd.show();

                    }


                    // Marks the countdown cancelled so a timer that ticks during the exit does
                    // nothing and onStop does not schedule a resume.
                    isCanceled = true;



                }

            });


            //CONTINUAR RUTINA
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //Evento Clic
                    dialog.dismiss();

                }

            });



            dialog.show();

        }
    }



    /**
     * Called from the timer's onFinish. It empties the bar, plays the whistle and announces the
     * next exercise if those settings are on, then replaces this step with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle is on unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String text = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(text + name);
        }

        Intent intent = new Intent(this, P4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }


    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device with the ads library.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);

        // Optional: To know about the ad status
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow this activity's lifecycle; the null checks
        // guard against the view not being found.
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
     * Loads a fresh interstitial. It is called once in onCreate and again after each interstitial
     * is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }



}
