/*
 * Runs one timed exercise screen inside a workout routine. It shows the exercise name and an
 * animated GIF read from the app assets, then counts down 50 seconds on a text view and a progress
 * bar. When the countdown ends it can play a whistle and speak the exercise name, and then it
 * opens M2. Two shared flags drive the timer: isPaused stops the timer at its next tick, and
 * isCanceled marks that the screen is leaving. The Continuar button restarts the countdown from
 * timeRemaining, and onStop and onStart use resumeOnStart to pause and resume around the activity
 * going to the background. Ads are shown only when the monthly subscription flag in the "MyPrfDB"
 * preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    /**
     * Created in onCreate from the GIF bytes; every pause, dialog and navigation handler stops its
     * animation.
     */
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * The countdown length in seconds. Ticks also use it to turn remaining milliseconds into a
     * 0–100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Each tick checks this flag, and a tick that finds it true cancels the timer. Pause, the info
     * and share buttons, the close dialog and onStop set it, and only Continuar clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that was not paused. Continuar starts a new timer
     * with this value, so the countdown resumes where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the timer was running. onStart reads it so that the countdown resumes
     * just for a stop the user did not ask for.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is private mode, and the file name matches PREF_FILE. These two helpers read and edit
     * the store that holds the subscription flags.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();

    }
    /**
     * Returns false for any key that was never saved, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes to disk synchronously before it returns, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    String
            ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;

    //Anuncios
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Same file name that getPreferenceObject and getPreferenceEditObject open as literals.
     */
    public static final String PREF_FILE = "MyPrfDB";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait means rotation does not recreate the activity, so the running timer is
        // not restarted.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown. Closing the dialog does not resume it; the
        // user must press Continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName=getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // The asset file name. The catch below also swallows the IOException when this file is
        // missing.
        ejercicioGif="z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        TextView planTitle = findViewById(R.id.titulo);
        planTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try{
            // IOUtils reads the whole asset stream into memory because GifImageView takes the GIF
            // as a byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException iOEx){
            // Without the asset the GIF view simply stays empty
        }

        // SRC_IN replaces the icon's colors with the red tint and keeps the icon's own
        // transparency, so it shows as a solid red shape.
        ImageView indicator = findViewById(R.id.ejer2);
        indicator.setImageResource(R.drawable.ic_ejercicios);
        indicator.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoButton = findViewById(R.id.info);
        // The four values are copied into final locals so the anonymous listener can capture them.
        // They are passed to DetailActCls as extras, and the countdown is paused first.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // The layout holds indicators up to ejer15. This routine hides the last five.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        /*---------------Opcion de remover/Habilitar anuncios-----------------------*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner stays hidden, whatever the
        // biyearly and yearly flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        }else{
            setUpBottomBanner();
        }
        /*---------------Opcion de remover/Habilitar anuncios-----------------------*/
        //---------------Mostar rutina inicia en del ejercicio Preparate-----------------------
        TextView textPrepare = findViewById(R.id.textPausa);
        textPrepare.setText(R.string.preparate);
        //--------------------INICIO TIMER----------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds gives millisInFuture = 50 * 1000 = 50000 ms, counted down in 100 ms ticks.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar's fill from the opposite end, so the bar shrinks
        // as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag. The timer then cancels itself here, up to 100 ms
                // later, without updating the display or timeRemaining.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns milliseconds into a percentage. With
                    // duration 50 the divisor is 500, so 25000 ms left gives progress 50 and the
                    // text shows 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }


            }

            public void onFinish() {
                // Both sound settings default to true, so the whistle and the voice play until a
                // setting turns them off.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the ones below it in the task with the
                // same affinity. M2 becomes the new base screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog opens before the timer is paused. Both happen in the same click, so the timer
        // cannot tick between them.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown first because the chooser takes the user away from the
        // screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Continuar is also called from onStart through performClick, so it speaks the resume
        // prompt after an automatic resume as well.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any old timer is cancelled first, so two timers never both update the bar and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for timeRemaining, but progress is still divided by the full
                // duration. With 20000 ms left it starts at 20000 / 500 = 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Does the same as the first timer's onFinish, so the routine moves on to M2
                    // whether or not it was ever paused.
                    public void onFinish() {
                        String text = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pausing leaves timeRemaining at the last tick's value, which Continuar uses to resume.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        /*------------------------Botones de Ejercicio Izquierda y Derecha--------------------*/

        ImageView left = findViewById(R.id.left);
        // Setting isCanceled as well as isPaused means onStop will not flag this screen for
        // resuming. finish() closes only this screen, unlike the finishAffinity() used when the
        // countdown ends.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M1.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips ahead to M2 without waiting for the countdown and speaks this exercise's name, as
        // onFinish does.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /**----------------------Anuncios Interstitial----------------------------------*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial closes, a new one is loaded, so a later show() has a fresh ad.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);


        /**----------------------Anuncios Interstitial----------------------------------*/
        requestNewInterstitial();

    }

    /*---------------------------DialogCerrarRutina----------------------------*/
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog at once; callers only construct it and keep no
         * reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable(true) lets back or an outside tap dismiss the dialog. Like the close
            // and continue buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Leaving ends the routine: it clears the task back to C5N2E2 and sets isCanceled so
            // the paused timer is not resumed.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E2.class);

                    startActivity(intent);
                    // Only the monthly flag matters here. When it is false the interstitial is
                    // shown; the inner checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                }
            });


            // Closes the dialog without resuming; the countdown restarts only through the
            // Continuar button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }
    //------------------------------------INICIO PLANTILLA GIF-------------------------------------------------
    @Override
    protected void onStart(){
        // Runs on first launch too. There resumeOnStart is still false, so only the animation
        // starts.
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click because the click handler resets isPaused and
        // starts the new timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // A timer that the user paused or cancelled is left as it is, so returning to the screen
        // does not restart it by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer at once instead of waiting for the next tick to see
            // isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //------------------------------------FIN PLANTILLA GIF-------------------------------------------------
    @Override
    public void onBackPressed () {
        // Back does not leave the screen directly. It opens the same confirmation dialog as the
        // close button and pauses the countdown.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /*---------------------------Inicio Anuncios----------------------------*/
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Every banner request is marked as coming from DEVICE_ID through addTestDevice. The listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAdRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called after this activity has been paused through the Android activity lifecycle.
     */
    @Override
    public void onResume() {
        // mBottomBanner is found in onCreate even when the banner is hidden, so this forwards the
        // lifecycle to a hidden view too.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when this activity pauses in the Android activity lifecycle.
     */
    @Override
    public void onPause() {
        // Pauses the banner whenever the activity leaves the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when this activity is destroyed in the Android activity lifecycle.
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources before the activity is gone.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*---------------------------Fin Anuncios----------------------------*/
    /**---------------------------Inicio Anuncio Interstitial---------------------**/
    private void requestNewInterstitial() {
        // Uses the same test-device marking as the banner request. It is called once from onCreate
        // and again each time an interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**---------------------------Fin Anuncio Interstitial---------------------**/
}
