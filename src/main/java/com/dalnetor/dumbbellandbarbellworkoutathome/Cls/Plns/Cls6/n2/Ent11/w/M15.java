/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF loaded from assets, counts
 * down 40 seconds with a number, a progress bar and optional spoken cues, and lets the user pause,
 * resume, open details, share, step back to P15, or quit through a confirmation dialog. One
 * countDownTimer field is replaced on each resume. Pausing works by setting isPaused or
 * isCanceled; the running timer checks these in onTick and cancels itself, and timeRemaining
 * carries the last tick's milliseconds into the next timer. Subscription flags from the MyPrfDB
 * file decide whether ads load or show, while the voice and whistle settings come from the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Private preference file that holds only subscription flags, kept apart from the default
     * preferences read for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as a test device id to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read by the timers' onTick, and either one being true makes the running timer
     * cancel itself, so handlers stop the countdown just by setting a flag.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display; it starts at 0 and becomes the
     * start value of the timer built on resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds, also used as the progress divisor base, so it is set before the
     * first timer starts.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Opens the subscription file in private mode (0) on every call rather than caching an
     * instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored when the method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Sets up every button before building the first timer; gifImageView, progressBar, textView
     * and ttsManager are all assigned before onCreate returns, which is before any click or tick
     * can use them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set the screen to vertical orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases=(ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the animation and countdown, then opens the info dialog; closing it does not
        // resume, so the continue button is needed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel2Entreno11(M15.this);
            }
        });

        ejercicioName=getResources().getString(R.string.z38);
        ejercicioDesc=getResources().getString(R.string.Desc_z38);
        ejercicioGif="z38.gif";
        ejercicioVideo="8XToAM3I8YE";

        TextView textViewTitulo= (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        ImageView ejercicioCirculo=(ImageView) findViewById(R.id.image);
        ejercicioCirculo.setImageResource(R.drawable.clases_06);
        gifImageView = findViewById(R.id.gifImageView);


        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the animation
            // is simply never started.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // set gif image in ImageView
            gifImageView.setBytes(bytes);
            // start animation
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies let the anonymous Info listener capture the current values.
        final String nombre=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            // Pauses before opening the detail screen, so the remaining time is kept and counting
            // continues only via the continue button.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent detailActivity = new Intent(M15.this, DetailActCls.class);
                detailActivity.putExtra("titulo",nombre);
                detailActivity.putExtra("desc",desc);
                detailActivity.putExtra("gif",gif);
                detailActivity.putExtra("video",video);
                M15.this.startActivity(detailActivity);

            }
        });

        ImageView ejercicioCirculo1=(ImageView) findViewById(R.id.ejer15);
        ejercicioCirculo1.setImageResource(R.drawable.ic_tool_8);




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //Get an instance of the settings





        // 40 seconds, so the first timer below runs 40000 ms.
        duration =  Integer.parseInt("40"); //Duration in seconds

        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded even if biyearly or
        // yearly is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume builds a fresh timer from timeRemaining, cancelling the previous one
                // first so two timers never update the views at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeleft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeleft, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds: 39950 ms displays 39.
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000
                            // gives 50 and anything under 400 gives 0, a percentage of the full
                            // exercise.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                // After the timer starts, the resume cue is queued only when "voz" is on, which
                // defaults to true if never set.
                countDownTimer.start();

                //Read the text only if the user enable the voice
                if (sharedPref.getBoolean("voz", true)) {
                    //the voice over
                    String hi = getResources().getString(R.string.sn_weiter);

                    //Add the "hi" text to the queue
                    ttsManager.initQueue(hi);
                }


            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF, speaks and sets the flag; the timer stops at its next
                // onTick, leaving timeRemaining at the last displayed value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    //the voice over
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    //Add the pause text to the queue
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the timer stops itself, speaks the pausa text followed by the
                // exercise name, then replaces this screen with P15 without a transition animation
                // and finishes.
                isPaused=true;
                isCanceled = true;


                //Read the text only if the user enable the voice
                if (sharedPref.getBoolean("voz", true)) {

                    //the voice over
                    String parrafo1 = getResources().getString(R.string.pausa);
                    String namePausa=ejercicioName;
                    String parrafo = parrafo1+namePausa;

                    //Add the text to the queue
                    ttsManager.initQueue(parrafo);
                }


                Intent t = new Intent(M15.this, P15.class);
                M15.this.startActivity(t);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // The forward button is hidden, so this screen offers no step ahead.
        right.setVisibility(View.GONE);


        /*
         * When the ImageView pressed, show the
         * dialog to cancel the workout
         */
        ImageView buttonClose=(ImageView) findViewById(R.id.buttonClose);
        // Opens the quit dialog and pauses; choosing continue in that dialog only dismisses it,
        // leaving the countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();   // stop animation
                isPaused = true;
            }
        });


         // When the ImageView clicked, share the app link

        ImageView buttonShare=(ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing a plain-text app link to the system share chooser.
                gifImageView.stopAnimation();   // stop animation
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                M15.this.startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the other side as the progress value falls.
        progressBar.setRotation(180); //Rotating the progressbar (180 degrees)

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech helper is created here, after the listeners are registered, which still
        // precedes any click because clicks are dispatched only after onCreate returns.
        ttsManager.init(this);




        // 1000 * 40 = 40000 ms, computed in int before widening to long.
        final long millis= 1000*duration;

        // Same tick logic as the resume timer, ticking every 100 ms and ending in
        // onCountdownFinish.
        countDownTimer = new CountDownTimer(millis, 100) {



            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Loads an interstitial now so one can be ready when the user quits; onAdClosed requests
        // the next one after each close.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded=mInterstitialAd.isLoaded();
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
        // Restarts only the GIF when the screen becomes visible; the countdown stays paused if a
        // flag was set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF; the timer keeps its own state.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: confirmation dialog plus pause.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();   // stop animation
        isPaused = true;
    }

    /*
     * Work to be done when the countdown timer
     * finished
     */
    private void onCountdownFinish() {
        // Empties the bar and replaces the number with the end text once the countdown completes.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();   // stop animation
        // The whistle setting "pito" defaults to true when never saved.
        if (sharedPref.getBoolean("pito", true)) //Check if the whistle is enable or disable (in the settings)
            SoundPool.playWhistle(getApplicationContext()); //Play the whistle

        //Check if the voice is enable or disable (in the settings)
        if (sharedPref.getBoolean("voz", true)) {
            // The end announcement is queued only when "voz" is on.
            String end = getResources().getString(R.string.end);


            //Add the text to the queue
            ttsManager.initQueue(end);
        }

    }


    /**
     * Builds and shows the quit dialog entirely in its constructor, so callers create it just for
     * that effect.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button  buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button  buttonContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);


            //handle clicks on the dialog buttons

            final View.OnClickListener listener= new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves all three buttons by switching on the clicked view's id.
                    switch(v.getId()){
                        case R.id.buttonCerrar:
                            dialog.dismiss();
                            break;
                        case R.id.buttonSalir:
                            // Quit opens the plan screen, shows the interstitial unless the
                            // monthly flag is true (only that flag affects this), marks the timer
                            // canceled, then dismisses the dialog and finishes this activity.
                            startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno11.class));
                            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                }
                            }else{
                                mInterstitialAd.show();
                            }
                            isCanceled = true; // set the flag to stop the timer
                            dialog.dismiss();
                            finish();
                            break;
                        case R.id.buttonContinuar:
                            dialog.dismiss();
                            break;

                    }

                }
            };

            buttonCerrar.setOnClickListener(listener);
            buttonSalir.setOnClickListener(listener);
            buttonContinuar.setOnClickListener(listener);

            dialog.show();
        }
    }


    /**
     * Builds a request marked with DEVICE_ID and loads it into the interstitial; called at start
     * and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener's callbacks are empty, so a loaded or closed banner triggers no further
        // work.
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


    public void onResume(){
        super.onResume();
        // Forwards resume to the banner so its ads follow the screen's lifecycle, including when
        // it was hidden and never loaded.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            // Pauses the banner alongside the activity.
            mBottomBanner.pause();
        }
    }

    public void onDestroy(){
        super.onDestroy();
        // Cancels whichever timer is current so it stops calling into the destroyed views.
        countDownTimer.cancel();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
