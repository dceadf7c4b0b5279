/*
 * Shows a 70-second rest countdown before the next exercise of a workout, with the upcoming
 * exercise's title, looping GIF, info shortcuts and an ad banner for users without a stored
 * monthly subscription. One CountDownTimer drives the on-screen seconds and progress bar; pausing
 * sets isPaused so the next tick cancels the timer, and timeRemaining keeps the last tick so
 * continuar can build a new timer from that point. onStop and onStart pause and resume a running
 * countdown the same way, through resumeOnStart and a simulated continuar click. When the
 * countdown ends, or the right arrow is tapped, the screen moves on to MainActivity7; the left
 * arrow goes back to MainActivity6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for the rest screen; the exercise texts, GIF and video id are fixed in onCreate instead
 * of being read from the launching intent.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds one boolean purchase flag per subscription
     * item id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * The next exercise's name, description, GIF asset and video id, plus ejercicio0Name, the
     * exercise spoken when going back with the left arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every pause, info, share and close action; the next timer tick sees it and cancels
     * the countdown instead of updating the view.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left, so ticks cancel the timer and onStop does not arrange
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused; continuar restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 opens PREF_FILE as a private file of this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Get Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get Shared data for Subscribers & purchases
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Items never saved read as false, so the ad banner shows by default.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }

    //Save Shared data for Subscribers & purchases
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously and returns only after the value is stored.
        editor.putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Both texts come from string resources so speech and the title follow the device
        // language.
        ejercicio0Name = getResources().getString(R.string.man_m1_22);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // The GIF asset is read fully into a byte array for GifImageView; if the asset cannot be
        // read the exception is swallowed and the view stays without animation.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_01);

        final ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final String title =ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen with title, description, GIF and video id as extras,
        // pausing the countdown first so it does not run on behind it.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the inner biyearly and yearly
        // checks just repeat GONE, so a biyearly or yearly flag alone still loads the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){ mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){ mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){ mBottomBanner.setVisibility(View.GONE); }}}
        else{ setUpBottomBanner();}


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it also scales the progress math in every onTick.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors the direction in which it fills and drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The text-to-speech helper is set up here, before any button or timer callback asks it to
        // speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 seconds give 70000 ms for the first timer.
        long durationMillis = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the giant-set info dialog after pausing the GIF and the countdown.
                new DialogInfoGiantSet(Pause_7.this);}
        });

        // Countdown with 100 ms interval
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // While paused or canceled the timer cancels itself, so the time shown and
                // timeRemaining stay frozen at the last value shown.
                if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // millisUntilFinished divided by duration*10 gives the share of time left out of
                // 100: with duration 70 the divisor is 700, so 70000 ms gives 100, 35000 ms gives
                // 50 and 699 ms gives 0; the seconds text truncates the same way, so 69999 ms
                // shows 69.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }}

            @Override
            public void onFinish() {
                // The default preferences decide whether the whistle (pito) and the spoken name
                // (voz) play; both are on when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);}

                progressBar.setProgress(0);

                // A zero transition makes the change to the exercise screen instant, and
                // finishAffinity closes this activity and the others below it in the task.
                Intent intent1 = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent1);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }});

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resumes by announcing it, restarting the GIF and clearing both flags, so the new
                // timer's ticks update the view again.
                if (sharedPref.getBoolean("voz", true)) {
                    String preparate = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(preparate);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Any old timer is canceled before a new one is made from the last remaining time,
                // so only one timer updates the view; for example, pausing at 42500 ms restarts a
                // 42500 ms countdown.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same progress math as the first timer, still divided by the full
                            // duration, so the bar continues from where it stopped instead of
                            // refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent1 = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent1);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }});

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF and raises isPaused; the timer itself is canceled on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String preparate = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(preparate);
                }
            }});

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised so a tick that arrives before this activity ends cancels
                // the timer, and onStop does not set resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Unlike onFinish, the arrows call only finish(), so the activities below this one
                // stay in the task.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }});


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to MainActivity7, announcing
                // the upcoming exercise if speech is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }});
    }


    @Override
    protected void onStart() { super.onStart(); gifImageView.startAnimation();
        // A countdown interrupted by onStop resumes through the continuar handler, which rebuilds
        // the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() { super.onStop(); gifImageView.stopAnimation();
        // Only a countdown that is still running gets paused and marked for resume; one paused by
        // the user stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close-routine dialog.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Set up Bottom Banner
    private void setUpBottomBanner(){
        // The request is built with DEVICE_ID registered as a test device, and the listener
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}});
    }

    @Override
    public void onResume() {
        super.onResume();
        //Resume Ads
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        //Pause Ads
        if (mBottomBanner != null) {mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Destroy Adds
        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }

// DIALOGO CERRAR RUTINA
//----------------------------------------------------------------------------------------------/
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog at once; the close icon and continue button only
         * dismiss it, so the countdown stays paused until continuar is tapped.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by tapping outside it or pressing back,
            // with the same paused result.
            dialog.setCancelable(true);
            (dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { dialog.dismiss(); }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Exiting sets isCanceled so late ticks stop the timer, closes this screen and
                // opens Clase8ActivityEntreno6.
                public void onClick(View v) { isCanceled=true; Pause_7.this.finish();
                    Intent i = new Intent(getApplicationContext(), Clase8ActivityEntreno6.class);
                    startActivity(i); }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();}});
            dialog.show();
        }
    }
//----------------------------------------------------------------------------------------------/
}
