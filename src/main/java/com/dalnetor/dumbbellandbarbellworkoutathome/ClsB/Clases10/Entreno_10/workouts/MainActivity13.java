/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise name and a looping
 * GIF from assets, counts down 35 seconds on a label and a progress bar, and can speak cues and
 * play a whistle depending on default preferences. Play, pause, the lifecycle callbacks and each
 * timer tick coordinate through the shared flags isPaused and isCanceled and the field
 * timeRemaining; every resume builds a fresh CountDownTimer from the last remaining time. When the
 * countdown ends or the right arrow is tapped the screen moves to Pause_14, the left arrow moves
 * to Pause_13, and leaving through the exit dialog opens Clase10ActivityEntreno10. Banner and
 * interstitial ads are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {



    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets both the initial timer length and the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts or leaves the screen; a running timer reads it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good, so neither a tick nor onStop treats the
     * timer as still running.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a running tick; play restarts from it, so a resumed
     * timer continues from the last tick before the pause was noticed.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes timers the system
     * stopped but not ones the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise data assigned once in onCreate and read later by the click listeners and
     * onCountdownFinish.
     */
    String ejercicioName;		String ejercicioDesc;
    String ejercicioGif;		String ejercicioVideo;
    String ejercicioNext;



//--------------------------------------------------------

    public  static  final   String  DEVICE_ID =             "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the store that holds the subscription flags, kept apart from the default preferences
     * that hold the sound settings.
     */
    public  static  final String PREF_FILE =                "MyPrfDB";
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
     * An absent key reads as false, so a user with no stored flag is treated as not subscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false); //false is default
    }
    /**
     * commit writes synchronously; its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    //--------------------------------------------------------
    private AdView mBottomBanner;
    /**
     * Created and first loaded in onCreate, and shown from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    //------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set the screen orientation at OnCreate in Java
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before any findViewById call below, or they would return null.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicio actual
        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";
        ejercicioNext = getResources().getString(R.string.man_m9_3);

        //FOTO grupos
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        //NOMBRE
        TextView textViewTitulo = (TextView)findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try{
            // The whole GIF asset is read into memory; if opening it throws IOException the view
            // stays empty and the rest of the screen still works.
            byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }
        //Ir det_ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imageView13 = (ImageView)findViewById(R.id.ejer13);
        imageView13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer cancels on its next tick, and
        // because isPaused is already true onStop will not set resumeOnStart; on return the user
        // must press play.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent startMain = new Intent(MainActivity13.this, DetailActCls.class);
                startMain.putExtra("titulo",title);
                startMain.putExtra("desc",desc);
                startMain.putExtra("gif", gif);
                startMain.putExtra("video", video);
                startActivity(startMain);
            }
        });

        //Sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Datos

        duration = Integer.parseInt("35");

        //Info Clase
        ImageView imageView45 = (ImageView)findViewById(R.id.buttonInfoClases);
        // Halts the animation and the timer before constructing DialogInfoClase9Entreno6 with this
        // activity.
        imageView45.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno6 cuadro = new DialogInfoClase9Entreno6(MainActivity13.this);
            }
        });



        //Banner inferior, oculto para suscriptores
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is set to GONE, the inner
        // biyearly and yearly checks only set GONE again, and otherwise the banner ad is loaded.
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

        //PLAY
        ImageView imageView19= (ImageView)findViewById(R.id.continuar);
        // Play cancels any previous timer first so two timers never tick at once, then starts a
        // new one from timeRemaining; for example, pausing with 12300 ms left restarts a 12300 ms
        // timer whose label first shows 12.
        imageView19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining; // resume with the remaining time

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Each tick checks the flags and cancels itself, so pausing takes effect
                        // within about 100 ms.
                        if (!isPaused && !isCanceled) {
                            // Update UI with new remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining share of the full length in percent: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                //VOZ
                if (sharedPref.getBoolean("voz",true)){
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }
            }
        });

        //PAUSA

        ImageView imageView20= (ImageView)findViewById(R.id.pausa);
        // Pause only raises the flag; the timer stops itself on its next tick and timeRemaining
        // keeps the last recorded value for the next play.
        imageView20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //VOZ
                if (sharedPref.getBoolean("voz",true)){
                    String ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ready);
                }
                isPaused = true;
            }
        });

///-----------------------------------------

        ImageView imageView8 = (ImageView)findViewById(R.id.left);
        // Setting both flags before leaving keeps any pending tick and onStop from treating the
        // timer as running; finish removes this screen so back does not return to it.
        imageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String ready = getResources().getString(R.string.pausa);
                   String nombre_ejercicio =  ejercicioName;
                    ttsManager.initQueue(ready+nombre_ejercicio);
                }

                Intent startMain = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(startMain);
                overridePendingTransition(0,0);
                finish();
            }
        });



///----------------------------------------------
        ImageView imageView30 = (ImageView)findViewById(R.id.right);
        // Same as the left arrow, but it announces ejercicioNext and opens Pause_14, the screen
        // the countdown's end also leads to.
        imageView30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String ready = getResources().getString(R.string.pausa);
                    String nombre_ejercicio =  ejercicioNext;
                    ttsManager.initQueue(ready+nombre_ejercicio);
                }

                Intent startMain = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(startMain);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //-----------------------------------------------


        ImageView imageView26 = (ImageView)findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; if the user then chooses to continue, the timer stays
        // paused until play is pressed.
        imageView26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cuadro = new  DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageView29 = (ImageView)findViewById(R.id.buttonShare);
        imageView29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                // Add data to the intent, the receiving app will decide
                // what to do with it.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        //-----------------------------------------------
        //Progress botton
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end as progress
        // falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);



        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Start a countdown timer

        long millisInFuture = (duration*1000); // 35 seconds

        // Initial timer with the same tick logic as the play button's, so pause and cancel behave
        // the same before and after any resume.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update UI with new remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();





        //--------------------------------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // First load, so an ad can be ready by the time the user leaves through the exit dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // A running timer is paused and cancelled here and marked for resumption, so it does not
        // count down while the screen is hidden.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadro = new  DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
//-----------------------------------------------------------------




    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Do something when the countdown finishes
        //PITO
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }


        //VOZ
        if (sharedPref.getBoolean("voz",true)){
            String ready = getResources().getString(R.string.pausa);
            String nombre_ejercicio =  ejercicioNext;
            ttsManager.initQueue(ready+nombre_ejercicio);
        }
        //------
        Intent myIntent = new Intent(MainActivity13.this,  Pause_14.class);
        startActivity(myIntent);
        overridePendingTransition(0,0);
        finish();

    }

    /**
     * The request registers DEVICE_ID as a test device; the listener overrides are empty and
     * change nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }





//-----------------------------------

    private void requestNewInterstitial() {
        // A fresh request is built on every load, each registering the same test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }




    /**
     * Builds and shows the exit dialog entirely in its constructor, so creating an instance is
     * what displays it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            // No title bar and a transparent window background, so only the dialog layout itself
            // is drawn.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it, just like the close icon and
            // the continue button, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView imageView34 = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button texto = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            imageView34.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });




            //---------------------------------------------------------------------------------------
            //Main
            texto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen. isCanceled is set for the timer below, and this
                    // activity is then finished.
                    Intent startMain = new Intent(getApplicationContext(), Clase10ActivityEntreno10.class);
                    startActivity(startMain);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {

                        mInterstitialAd.show();

                    }

                    // Marks the screen as canceled so onStop does not schedule a resume while the
                    // activity is finishing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            //---------------------------------------------------------------------------------------

            //---------------------------------------------------------------------------------------
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //---------------------------------------------------------------------------------------

            dialog.show();
        }
    }

}
