/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from assets and a 40-second countdown, then opens M8 when time runs out. A
 * CountDownTimer ticking every 100 ms drives the seconds text and the progress bar. The shared
 * flags isPaused and isCanceled let the pause, skip, dialog and lifecycle handlers stop it,
 * because each tick cancels the timer once either flag is set. timeRemaining keeps the last ticked
 * value so the resume button can start a fresh timer from that point, and onStop/onStart use
 * resumeOnStart to pause and resume while the screen is hidden. Subscription flags in a private
 * preference file decide whether the banner and the exit interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.Clase6Nivel3Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by every handler that interrupts the exercise; a running timer only notices it on its
     * next tick and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left or right buttons or the exit dialog; the resume handler
     * clears it again together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the resume handler
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running timer, so that onStart resumes it; a timer the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags are kept in the private file PREF_FILE, which is separate from the
     * default preferences that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and raises isPaused, so the countdown cancels on its next tick and
                // stays stopped until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(P8.this);
            }
        });

        // Spoken when the user steps back to M7 with the left button.
        ejercicio0Name = getResources().getString(R.string.z49); //name of exercise from before rest
        ejercicioName = getResources().getString(R.string.z74); //name of exercise
        ejercicioDesc = getResources().getString(R.string.Desc_z74); //description of exercise
        ejercicioGif = "z74.gif"; //name of gif
        ejercicioVideo = "RbeZLKiAk50";  //id of the video

        TextView titulo = (TextView) findViewById(R.id.titulo);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the sequence indicators ejer11 to ejer15.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gifInputStream = null;
        try {
            // The whole GIF is read into a byte array for the view; if the asset cannot be opened,
            // no animation is shown but the countdown still runs.
            gifInputStream = getAssets().open(ejercicioGif); //name of the gif
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView rutina8 = (ImageView) findViewById(R.id.ejer8);
        rutina8.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer8 indicator with the red colour resource.
        rutina8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);   //name of clases image

        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout exer = (LinearLayout) findViewById(R.id.info);
        exer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isPaused is already true when onStop runs, onStop leaves resumeOnStart
                // false, so on return from the detail screen the timer stays paused until resume
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P8.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        // ***********************************
        // *** BOTTOM Banner Integration**
        //************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden whatever the other
        // two flags hold, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is fixed at 40 seconds.
        String timerValue = ("40");
        duration = Integer.parseInt(timerValue);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value shrink from the
        // opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // TTSManager initializing
        ttsManager = new TTSManager();
        ttsManager.init(P8.this);

        //Start Timer
        long durationLong = duration * 1000;

        // 40 s gives durationLong = 40000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(durationLong, 100) {

            //When timer is running
            @Override
            public void onTick(long millis) {
                // Once pause, skip or exit has set a flag, the tick cancels this timer instead of
                // updating the UI, which leaves timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millis / 1000));
                    // Divides by duration*10 to map the remaining time onto 100..0; for example
                    // 40000/400 = 100 at the start and 20000/400 = 50 halfway.
                    progressBar.setProgress((int) (millis / (duration * 10)));
                    timeRemaining = millis;
                }
                else
                    this.cancel();
            }

            public void onFinish() {
                // "pito" (whistle) and "voz" (voice) are read from default preferences and count
                // as enabled unless they were stored as false.
                if (sharedPref.getBoolean("pito", true)){
                    //play whistle sound
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    //Get exercise or rest name
                    String name = ejercicioName;
                    //Text to Speech
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
            //Go to next exercise
                Intent start = new Intent(P8.this, M8.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M8
                // becomes the only screen left.
                finishAffinity();
            }
        }.start();

        //close button
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog shows it; the timer is paused right after so it stops on
                // its next tick.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing comes first so the countdown does not run out while the system chooser
                // shares the fixed text.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Resume Button
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The resume phrase is spoken on every resume, including the one triggered from
                // onStart.
                if (sharedPref.getBoolean("voz", true)){
                    //Get resume phrase
                    String name = getResources().getString(R.string.sn_weiter);
                    //Text to Speech
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded tick value instead of the full 40 seconds.
                long durationLong =  timeRemaining;

                // Cancels any earlier timer so that two timers never tick together and both reach
                // onFinish and open M8.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationLong, 100) {

                    //When timer is running
                    @Override
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis / 1000));
                            progressBar.setProgress((int) (millis / (duration * 10)));
                            timeRemaining = millis;
                        }
                        else
                            this.cancel();
                    }

                    // Same ending as the first timer: optional whistle and spoken name, then M8
                    // with the task cleared.
                    public void onFinish() {
                        //Get exercise or rest name
                        String name = ejercicioName;
                        //Text to Speech
                        if (sharedPref.getBoolean("pito", true)){
                            //play whistle sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        //Go to next exercise
                        Intent start = new Intent(P8.this, M8.class);
                        startActivity(start);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pause Button, VoiceOver and Timer
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only raises the flag and stops the GIF; the timer cancels itself on its next tick,
        // keeping timeRemaining for resume.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    //Get pause phrase
                    String name = getResources().getString(R.string.sn_pause);
                    //Text to Speech
                    ttsManager.initQueue(name);
                }
            }
        });

        //Exercise on the right
        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Raising both flags makes the old timer cancel on its next tick instead of later
                // reaching onFinish and opening M8 a second time.
                isPaused = true;
                isCanceled = true;
                //VoiceOver
                if (sharedPref.getBoolean("voz", true)){
                    //Get exercise or rest name
                    String name = ejercicioName;
                    //Text to Speech
                    ttsManager.initQueue(name);
                }

                Intent nextClase = new Intent(P8.this, M8.class);
                startActivity(nextClase);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity, so only this screen is closed.
                finish();
            }
        });

        //Exercise on the left
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                //VoiceOver
                if (sharedPref.getBoolean("voz", true)){
                    //Get previous exercise name
                    String name = ejercicio0Name;
                    //Text to Speech
                    ttsManager.initQueue(name);
                }

                // Steps back to the previous screen, M7, announcing the earlier exercise.
                Intent nextClase = new Intent(P8.this, M7.class);
                startActivity(nextClase);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //INTERSTITIAL ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new interstitial is requested after each one is closed, so one is ready for the next
        // exit.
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
        // The GIF restarts on every start, including the first, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, which restarts the countdown from timeRemaining
            // and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; this cancels it directly because no
        // further tick may arrive while the screen is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so Back never leaves the screen directly; it opens the exit dialog and
     * pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shows the exit dialog as soon as it is constructed; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by Back or an outside tap, like the close and continue buttons, only
            // closes the dialog and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the whole task and then opens the class overview screen for this
                    // plan.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class));

                    // As with the banner, the interstitial is skipped only when the monthly flag
                    // is true.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {

                        mInterstitialAd.show();

                    }

                    // Marks the countdown as canceled so it stops on its next tick and cannot open
                    // M8 after leaving.
                    isCanceled = true;
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Builds a request with the test device and loads it into the shared interstitial; onCreate
     * calls this once and the close listener calls it again.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest1);
    }

    //Banner
    private void setUpBottomBanner() {

        // Only reached for users without the monthly flag.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call the base implementation.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the banner.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
