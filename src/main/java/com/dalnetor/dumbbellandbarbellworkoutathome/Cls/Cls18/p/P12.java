/*
 * Runs one timed exercise screen in a workout sequence. It loads the exercise text and an asset
 * GIF, then counts down 40 seconds in 100 ms ticks, updating a number and a progress bar. When the
 * count ends, or when the forward or back arrow is pressed, it speaks a name if enabled and opens
 * M12 or M11. Pause, info, share, close and back only set isPaused, which makes the next tick
 * cancel the timer. The continue button rebuilds the timer from timeRemaining, and onStop and
 * onStart reuse that path to pause and resume automatically. Ads are loaded unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {
    /**
     * Name spoken when the back arrow leads to the previous step (M11); the other strings below
     * describe this screen's own exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Added as a test device by both ad request builders in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding the subscription booleans; the sound and voice settings come
     * from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Every call opens a new editor on the same file, so a change must be committed through the
     * editor returned by that call.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref;
    }

    /**
     * A key that was never stored reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }



    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds; it also sets the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;


    /**
     * Set by every control that should stop the countdown; the running timer stops itself on its
     * next tick when it sees the flag.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown abandoned by leaving the screen, so onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a live countdown was interrupted, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // z02 is the previous exercise's name, used by the back arrow; z03 is this screen's
        // exercise.
        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z03);
        ejercicioDesc = getResources().getString(R.string.Desc_z03);

        // File name inside the app's assets folder; it is read whole into memory so the GIF view
        // can decode it.
        ejercicioGif = "z03.gif";
        ejercicioVideo = "x08sjIS7Q-Y";

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the screen runs without the animation and the timer still
        // starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageimageView = findViewById(R.id.image);
        imageimageView.setImageResource(R.drawable.clases_18);


        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with this exercise's title,
        // description, GIF and video id as extras.
        info.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick (View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is set the banner is hidden, and the
        // biyearly and yearly checks, reached only then, also leave it hidden. Otherwise a banner
        // ad is requested.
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

        TextView textViewtextPausa = findViewById(R.id.textPausa);
        textViewtextPausa.setText(R.string.preparate);

        // Holds the user's "pito" (whistle) and "voz" (voice) settings, and both default to on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it shrink from the other side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P12.this);

        // 40 * 1000 gives 40000 ms. The int product is widened to long only after the
        // multiplication.
        long totalTimeInMillis = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases18NoEquip(P12.this);

            }
        });


        // Ticks every 100 ms. This first timer covers the full duration, and later timers are
        // built by the continue button.
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. Whichever tick comes first after
                // isPaused or isCanceled is set cancels it, so timeRemaining keeps the value from
                // the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms left shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and values under 400 ms give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                //sonido

                if (sharedPref.getBoolean("pito", true)) {
                    // Runs when the count reaches zero. The whistle and the spoken name are each
                    // skipped if their setting is off.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //audio

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones beneath it in the task with the
                // same affinity, unlike the arrow buttons, which call finish() on this screen
                // alone.
                finishAffinity(); // sale de esta pantalla
            }
        };
        countDownTimer.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // Pauses before the dialog appears. Dismissing the dialog does not resume the
                // count; only the continue button does.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // Pauses the count and then offers a fixed plain-text message through the system
                // share chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){

                // The same handler serves the user's tap and the automatic resume from onStart, so
                // both speak the continue message when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(message);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before the old timer is cancelled; the new timer runs only for what was
                // left, for example 23400 ms.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The body repeats the first timer's tick and finish logic, so any change to one
                // must be made to the other.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        //audio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();// sale de esta pantalla

                    }
                };
                // Both flags were cleared above, so the new timer's ticks pass the check and
                // update the views again.
                countDownTimer.start();
            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){

                gifImageView.stopAnimation();
                // Sets isPaused only; the running timer cancels itself on its next tick, at most
                // about 100 ms later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);;
                    ttsManager.initQueue(message);
                }
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the running timer at its next tick and stops onStop
                // from arranging a resume, because this screen is being left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural finish, this closes only this screen.
                finish();
            }

        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, since the back arrow leads to M11.
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Created once. After each close the listener requests a new ad, so later show() calls
        // have one loading or ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();




    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Skips the first start after onCreate, when the flag is still false, so the fresh timer
        // is not restarted.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a tap, so resuming goes through the same timer rebuild as the continue
            // button.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a user pause stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The animation is stopped on every stop, even when the timer was already paused, and
        // onStart starts it again.
        gifImageView.stopAnimation();
    }




    @Override
    public void onBackPressed() {

        // Back does not leave at once: it opens the confirm-exit dialog and pauses, just as the
        // close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a fresh request each time, since the listener reloads after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so banner events have no effect on this screen.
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
        // The banner is looked up in onCreate, and the null checks here and below skip the ad
        // lifecycle calls when the layout has no such view.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }



    /**
     * Builds and shows a confirm-exit dialog as soon as it is constructed; callers create it only
     * for that effect and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button both just dismiss the dialog, leaving
            // isPaused true until the screen's own continue button is pressed.
            close.setOnClickListener( new View.OnClickListener() {
                public void onClick (View view){
                    dialog.dismiss();
                }
            });

            // Opens Cl18Act, shows the interstitial unless the monthly flag is stored, then ends
            // this screen.
            exit.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick (View view){



                    Intent intent = new Intent(getApplicationContext(), Cl18Act.class);
                    startActivity(intent);

                    // The nested checks do nothing, so only the monthly flag decides whether the
                    // interstitial is shown.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set so that onStop, which follows finish(), does not arrange a resume for
                    // this screen.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener( new View.OnClickListener() {
                public void onClick (View view){
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }



}
