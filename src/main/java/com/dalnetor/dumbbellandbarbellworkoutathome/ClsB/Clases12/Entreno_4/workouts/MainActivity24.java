/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from the app assets and a 35-second countdown with a progress bar, plus optional spoken cues and
 * a whistle at the end. The countdown and the buttons share the isPaused, isCanceled and
 * timeRemaining fields. Buttons set the flags, the next timer tick sees them and cancels itself,
 * and the play button starts a fresh timer from the last remembered time. Voice and whistle
 * switches are read from the default shared preferences, while subscription flags live in a
 * separate private preference file and decide whether banner and interstitial ads are shown.
 * Leaving goes either to a pause screen or, through a confirmation dialog, to the workout class
 * screen, and either way this activity is finished.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {


    /**
     * Exercise data set in onCreate and passed on to the detail screen; ejercicioGif is an asset
     * file name.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Default shared preferences, read for the "voz" and "pito" switches. Both default to true
     * when unset, so cues are on unless turned off.
     */
    private SharedPreferences sharedPref;
    /**
     * Name of the private file holding one boolean per subscription id, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    //DEVICE ID Test
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 35 in onCreate; it is also the base of the divisor for
     * the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the buttons that interrupt the exercise. The running timer only notices it on its
     * next tick and cancels itself, so the countdown stops within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; only the play button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and play restarts the countdown
     * from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * The current timer. Play replaces it rather than reusing it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;


    //Subsciption
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file belongs to this app only.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemID) {
        return getPreferenceObject().getBoolean(subscribeItemID, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemID, boolean itemValue) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(subscribeItemID, itemValue).commit();
    }
    //Fin Subscription

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicio
            ejercicioName = getResources().getString(R.string.barra_m9_12);
            ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_12);
            ejercicioGif = "barra_m9_12.gif";
            ejercicioVideo = "UpeQDYAVK2s";
            ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
            ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            InputStream inputStream = null;
            try {
                inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
                // the GIF stays empty if the asset cannot be read
            }
            final String titu, des, g, v;
            titu = ejercicioName;
            des = ejercicioDesc;
            g = ejercicioGif;
            v = ejercicioVideo;
            final LinearLayout info = (LinearLayout) findViewById(R.id.info);
            // Opening the detail screen pauses the countdown, which keeps its place in
            // timeRemaining and resumes only when play is pressed. The extras keys titulo, desc,
            // gif and video carry the copied exercise data.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                    isPaused = true;
                    Intent intent =new Intent(MainActivity24.this, DetailActCls.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video",v);
                    startActivity(intent);
                }
            });

            ((ImageView) findViewById(R.id.ejer24)).setImageResource(R.drawable.ic_tool_8);


            // Assigned here so sharedPref is set before any timer callback or button uses it; the
            // info listener assigns the same object again.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);



    //Fin Ejercicio

        //INFORMACIÓN DE LA CLASE
             duration = Integer.parseInt("35");
            ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
            // The class information dialog pauses the exercise in the same way as the detail
            // screen.
            info2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClase9Entreno11(MainActivity24.this);
                }
            });

    //FIN DE INFORMACIÓN DE LA CLASE

        //Ads Suscription
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }
        //Ads Suscription

   //Botones
        final ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resumes the exercise. Cancelling the old timer first keeps two timers from ticking at
        // once if play is pressed while the countdown is still running, which would let both write
        // timeRemaining.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The previous timer is cancelled and a new one is made for the time left.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick body matches the one in onCreate. For example, after pausing at 20400
                // ms, the new timer counts from 20400 and shows 20 with progress 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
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
                };
                countDownTimer.start();
                // Speaks the resume phrase only when the voice switch is on.
                if( sharedPref.getBoolean("voz", true)==true) {
                    String mySnWeiter =getResources().getString(R.string.sn_weiter);
                    String phraseToSpeech = mySnWeiter;
                    ttsManager.initQueue(phraseToSpeech);
                }
            }
        });
        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Stops the GIF and speaks the pause phrase before setting isPaused, so the timer cancels
        // on its next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if( sharedPref.getBoolean("voz", true)==true) {
                    String mySnPause =getResources().getString(R.string.sn_pause);
                    String phraseToSpeech = mySnPause;
                    ttsManager.initQueue(phraseToSpeech);
                }
                isPaused = true;
            }
        });
        final ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the pause screen. Both flags stop the timer, and the spoken phrase is the
        // pause word directly followed by the exercise name with no space added.
        // overridePendingTransition(0,0) skips the switch animation, and finish removes this
        // screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean("voz", true)==true) {
                    String myPause =getResources().getString(R.string.pausa);
                    String myEjercicio = ejercicioName;
                    String phraseToSpeech = myPause + myEjercicio;
                    ttsManager.initQueue(phraseToSpeech);
                }
                Intent atras =new Intent(MainActivity24.this, Pause_24.class);
                startActivity(atras);
                overridePendingTransition(0,0);
                finish();
            }
        });
        final ImageView right = (ImageView) findViewById(R.id.right);
        // This screen has no next-exercise button, so the view is hidden.
        right.setVisibility(View.GONE);
       //Botón cerrar
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Close and the back key both show the exit dialog and pause the countdown.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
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
                // Shares the app's store page address as plain text, offered through a chooser.
                String getPackageName ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getPackageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn mirrored, which makes the falling progress value
        // drain from the other end.
        progressBar.setRotation(180);

        // progressBar and textView must be assigned before the timer starts at the end of this
        // block, because its ticks write to both.
        textView = (TextView) findViewById(R.id.timer);

        // ttsManager is created after the listeners that use it, which works because none of those
        // listeners can run before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity24.this);

        // Duration 35 gives 35000 ms, counted down in 100 ms ticks.
        long milisInMinute = duration*1000;
        countDownTimer = new CountDownTimer(milisInMinute, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds left, truncated: 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 this is millisUntilFinished / 350 in integer division:
                    // 35000 ms gives 100, 17500 gives 50, and anything under 350 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        //fn botones




        // Pubblicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created once here and reloaded after each close, so the exit button
        // has a fresh one to show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();


        // Requests a new ad as soon as the shown one is dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });


        requestNewInterstitial();
        // Fin publicidad




    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, regardless of isPaused; the
        // countdown is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    //Botón atras
    @Override
    public void onBackPressed() {
        // The back key does not leave directly; the exit dialog decides.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    //Fin botón atras
    //Cuadro de dialogo parar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a titleless exit dialog with a transparent window background, so only
         * the layout's own shape is visible.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            // Being cancelable lets the back key dismiss the dialog, with the same effect as
            // continuing.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing and continuing only dismiss the dialog. isPaused stays true, so the
            // countdown remains stopped until play is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the workout class screen, shows the interstitial to non-subscribers,
                    // marks the exercise cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                    // subscribers see no interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Fin cuadro dialogo para rutina
    private void onCountdownFinish() {
        // Reached when the timer runs out. Progress and label go to their end state and the GIF
        // stops; the whistle and the spoken end phrase then follow their own preference switches,
        // each on by default.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if( sharedPref.getBoolean("pito", true)==true) {
            SoundPool.playWhistle(getApplicationContext()); // tono final
        }
        if( sharedPref.getBoolean("voz", true)==true) {
            //tts end
            String myEnd =getResources().getString(R.string.end);
            String phraseToSpeech = myEnd;
            ttsManager.initQueue(phraseToSpeech);
            //fin tts end
        }
    }

    private void requestNewInterstitial() {
        // Each request is built fresh with the test device id added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    // Configura publicidad Suscription
    private void setUpBottomBanner() {
        // Loads a banner for non-subscribers only; the listener callbacks are empty.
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
    // Fin publicidad

    //Método del Banner Suscription
    @Override
    public void onResume(){
        super.onResume();
        // Forwards the activity's resume, pause and destroy to the banner; the null checks cover a
        // banner view that was never found.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the countdown so no further tick or finish callback runs after the screen is gone.
        countDownTimer.cancel();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

}
