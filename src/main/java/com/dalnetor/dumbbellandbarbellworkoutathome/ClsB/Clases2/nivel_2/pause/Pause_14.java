/*
 * Runs the rest countdown shown before a workout exercise: the exercise title, an animated GIF
 * read from assets, a seconds counter and a progress bar that drains over 10 seconds. When the
 * countdown ends it whistles and speaks the exercise name, depending on preference flags, then
 * opens MainActivity14 and finishes this screen's task. The countdown never stops itself directly;
 * the isPaused and isCanceled flags are read on every tick, and timeRemaining keeps the last
 * ticked value so the continue button can build a fresh timer from there. onStop and onStart use
 * resumeOnStart to pause and resume around the screen going to the background. Banner and
 * interstitial ads load unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A user-set pause always wins over lifecycle resume, because onStop arms resumeOnStart only while
 * the timer is actually running.
 */
public class Pause_14 extends AppCompatActivity {


    /**
     * Countdown length in seconds; it also scales the progress value in each onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private GifImageView gifImageView;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Read by every timer tick; setting it true stops the running timer on its next tick, within
     * about 100 ms, rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, and the start value for the timer the continue
     * button builds. It stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when it
     * resumes that countdown.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    public static final String DEVICE_ID ="89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Name of the private file holding the subscription booleans, written with putBoolean and read
     * back with a false default.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String iteName) {
        return getPreferenceObject().getBoolean(iteName, false);
    }
    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String iteName, boolean subValue) {
        getPreferenceEditObject().putBoolean(iteName, subValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Title of the previous exercise, spoken when the left arrow goes back to MainActivity13.
        this.ejercicio0Name = this.getResources().getString(R.string.barra_m2_15);

        // Each chained assignment fills both a field and a final local; the locals are what the
        // info click listener captures for its intent extras.
        final String titulo = this.ejercicioName =this.getResources().getString(R.string.man_m2_1);
        final String desc = this.ejercicioDesc =this.getResources().getString(R.string.Desc_man_m2_1);
        final String gif = this.ejercicioGif ="man_m2_1.gif";
        final String video =this.ejercicioVideo ="EsdA3JnQwq8";
        final TextView textView = (TextView) findViewById(R.id.titulo);
        textView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // If the asset cannot be opened, the exception is swallowed and the screen runs on without
        // an animation.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        ImageView ejer6 =(ImageView)findViewById(R.id.ejer14);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image =(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);
        LinearLayout  info =(LinearLayout) findViewById(R.id.info);


        // Opening the detail screen sets isPaused, so the countdown halts there and resumes only
        // when continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo",  titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here; the nested checks set the same GONE state, and any
        // other case loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);


            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            //bottom banner

            setUpBottomBanner();

        }


        TextView ejecucion = (TextView) findViewById(R.id.textPausa);
        ejecucion.setText(R.string.preparate);



        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches; both
        // default to true, so sound plays unless a user turned it off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, giving a 10-second rest.
        this.duration = Integer.parseInt("10");


        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half turn makes the bar drain from the opposite side as progress falls.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 10 seconds × 1000 = 10000 ms.
        final long millisInFuture = this.duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the timer and GIF before the superset info dialog appears.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet infoSuperSet =new DialogInfoSuperSet(Pause_14.this);
            }
        });

        // Ticks every 100 ms. The same tick and finish logic is repeated in the timer the continue
        // button creates, so a change to one must be made in both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause is noticed here, and the timer cancels itself; timeRemaining keeps the
                // value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();


                } else {
                    // Integer division floors the seconds: at 9999 ms left the label shows 9, and
                    // it reads 0 through the last second.
                    Pause_14.this.textView.setText("" + millisUntilFinished / 1000);
                    // duration × 10 is 100, so 10000 ms left gives 100, 5000 ms gives 50, and the
                    // bar shrinks toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    Pause_14.this.progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice are independent: either, both or neither may play before
                // moving on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Pause_14.this.progressBar.setProgress(0);

                // Moving to MainActivity14 starts the next exercise with no transition animation.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from the next screen does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Pauses the countdown while the exit confirmation is shown; dismissing the dialog leaves
        // it paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                DialogCerrarRutina dialogCerrarRutina =new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;



            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before the share chooser opens, so the rest time does not run down while the user
        // is sharing.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonCountinue = (ImageView) findViewById(R.id.continuar);
        // Resumes by replacing the timer instead of restarting the old one. It also runs from
        // onStart through performClick, so it must work when the timer was stopped by onStop.
        buttonCountinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }


                gifImageView.startAnimation();


                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;

                // The paused timer cancels only on a tick, so it is cancelled here first to keep
                // one timer driving the label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            Pause_14.this.textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (Pause_14.this.duration * 10));
                            Pause_14.this.progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        Pause_14.this.progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only raises the flag and announces the pause; the running timer cancels itself on its
        // next tick.
        ImageView pausa= (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        // isCanceled keeps onStop from arming a resume, and finish() leaves earlier activities on
        // the stack, unlike the finishAffinity used when the timer ends.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio =  ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and opens the same exercise the timer would reach,
        // announcing its name first.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio =  ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is requested now so it has time to load before the exit dialog may show
        // it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading again after each close gives a later exit an ad ready to show.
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
        // Restarts the animation and resumes a countdown paused by onStop. One the user paused
        // stays paused until continue is pressed.
        gifImageView.startAnimation();

        // Clicking continue reuses its whole resume path, including the spoken continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one already paused or cancelled stays as it is
        // and is not resumed in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
       gifImageView.stopAnimation();

    }

    /**
     * Back no longer leaves directly; it pauses the timer and asks for confirmation through the
     * exit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina =new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request marked for the test device and loads it into the shared interstitial;
     * onAdClosed calls this again after each display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; called only when the monthly subscription flag is false. Its
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {


            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {


            }

        });
    }

    /**
     * Passes the activity lifecycle to the banner so the AdView pauses, resumes and is destroyed
     * along with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the exit confirmation at once; callers keep no reference to
     * it. Callers pause the countdown, and only the exit button ends the screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button both just dismiss, leaving the countdown
            // paused until the on-screen continue is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the class list and finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_2.class);
                    startActivity(intent);

                    // The interstitial shows only when the monthly flag is false; the nested reads
                    // decide nothing else.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {



                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {


                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }


                   // Marking the screen cancelled makes the onStop that follows finish() leave
                   // resumeOnStart false.
                   isCanceled = true;
                   dialog.dismiss();
                   finish();
                }
            });

            // Closes the dialog only; the countdown still needs the continue button to restart.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
