/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF, then
 * counts 35 seconds down on a text readout and a progress bar before moving to the next pause
 * screen. The flags isPaused and isCanceled are shared by every button and lifecycle callback; the
 * running timer checks them on each tick and cancels itself, while timeRemaining keeps the last
 * ticked value so the continue button can restart from there. Spoken cues and a whistle depend on
 * the "voz" and "pito" default preferences. Banner and interstitial ads appear unless the monthly
 * subscription flag in a separate preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

        /**
         * Created and loaded in onCreate, reloaded each time it is closed, and shown only from the
         * exit dialog's leave button for users without the monthly flag.
         */
        private InterstitialAd mInterstitialAd;

        /**
         * Name of the private preference file (mode 0) that holds the subscription booleans; it is
         * separate from the default preferences read into sharedPref.
         */
        public static final String PREF_FILE = "MyPrfDB";
        private SharedPreferences.Editor getPreferenceEditObject(){
            SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
            return pref.edit();
        }
        private SharedPreferences getPreferenceObject(){
            SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
            return pref;
        }
        /**
         * Returns false when the key has never been stored, so a missing subscription entry counts
         * as not subscribed.
         */
        public boolean getSubscribeItemValueFromPref(String inSubscribeItem )
        {
            return getPreferenceObject().getBoolean(inSubscribeItem, false  );
        }
        public void saveSubscribeItemValueToPref(String inSubscribeItem, boolean value  )
        {
            // commit() writes synchronously, so the value is on disk when this returns.
            getPreferenceEditObject().putBoolean(inSubscribeItem, value).commit();
        }

    private AdView mBottomBanner;

    /**
     * Sent as the test device on both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;
    /**
     * Stays null until near the end of onCreate; the click handlers that speak rely on it being
     * created by then.
     */
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick of whichever timer ran; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to restart it automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds; the timer length and the progress scale are both derived from
     * it.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, so a rotation never recreates the activity and restarts the
        // 35-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
        // Must be the exact name of a file in the app's assets, since it is opened with
        // getAssets().open below.
        ejercicioGif = "barra_m1_10.gif";
        ejercicioVideo = "yeTtpNDL0k8";
        ejercicioNext = getResources().getString(R.string.barra_m1_10);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = this.findViewById(R.id.gifImageView);

        // The whole GIF is read into memory as bytes because GifImageView takes a byte array, not
        // a stream.
        try {
            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        LinearLayout buttonInfo = findViewById(R.id.info);
        // Final copies are needed so the anonymous click listener below can read the values.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer13= findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);


        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick; because
                // the flag is then true, onStop will not mark a resume, so the user must press
                // continue on returning.
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationPref = "35";
        // Parses to 35, so the timer lasts 35 seconds unless this string changes.
        duration = Integer.parseInt(durationPref);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The DialogInfoWeider constructor is called only for its side effects; the
                // instance is not kept.
                new DialogInfoWeider( MainActivity13.this);

            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. When it is false the banner is loaded.
        if(getSubscribeItemValueFromPref( SubsActivity.monthlyId ) == true){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref( SubsActivity.biyearlyId ) == true){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref( SubsActivity.yearlyId ) == true){
                    mBottomBanner.setVisibility(View.GONE);


                }
            }
        }else{
            setUpBottomBanner();

        }

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // This local shadows the field of the same name, which is why the progress line
                // below uses MainActivity13.this.duration.
                final long duration = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from updating the same views
                    // and calling onCountdownFinish twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing does not stop a timer directly; this check cancels it at the
                        // next tick, about 100 ms later.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining milliseconds onto 0 to 100: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 0 ms
                            // gives 0.
                            int progress = (int)(millisUntilFinished / (MainActivity13.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on by default when "voz" has never been set.
                if(sharedPref.getBoolean("voz", true)) {

                    String sn_weiter = MainActivity13.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {

                    String sn_pause = MainActivity13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled keeps onStop, which runs as this activity finishes, from recording a
                // resume and cancelling the timer again.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {

                    String pausa = MainActivity13.this.getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);
                }

                // The left arrow goes back to the Pause_13 screen, while the right arrow and the
                // end of the countdown both lead to Pause_14.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() removes this screen from the back stack, so Back on the pause screen
                // does not return to a stale timer.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {

                    String pausa = MainActivity13.this.getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is only flagged as paused here; choosing close or continue in the
                // dialog just dismisses it, so the countdown stays stopped until the continue
                // button is pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system share chooser after pausing the
                // exercise.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts so that a finish or button press can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms, ticking every 100 ms.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scaling as the continue button's timer: 35000 ms left gives 100, and
                    // 3500 ms left gives 10.
                    int progress = (int)(millisUntilFinished / (MainActivity13.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        // Uses the application context rather than the activity, so the ad object does not keep a
        // reference to this screen.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                // Loads the next ad as soon as one is closed, so a later exit can show a fresh
                // one.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // The flag is cleared before the click, which restarts the countdown from timeRemaining,
        // so that later starts do not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resume; a countdown the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the exercise and asks for confirmation through
        // the exit dialog.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer: it empties the bar, plays the whistle and speech if
     * enabled, then opens the Pause_14 screen and closes this one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle is on by default when "pito" has never been set.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {

            String pausa = MainActivity13.this.getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa +  ejercicio);
        }

        startActivity(new Intent(MainActivity13.this, Pause_14.class));
        overridePendingTransition(0,0);
        finish();
    }


    /**
     * Loads the bottom banner; it is called only when the monthly flag is false.
     */
    private void setUpBottomBanner(){

            //setup the banner ad
            AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(bannerRequest);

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
     * The three overrides below forward lifecycle changes to the banner; the null checks cover a
     * failed layout lookup.
     */
    @Override public void onResume(){
        super.onResume();
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override public void onPause(){
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed; it is an inner
     * class so its buttons can reach the activity's flags, ads and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with Back or an outside tap, which leaves
            // the exercise paused exactly like the close buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView botonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button bsalir = dialog.findViewById(R.id.buttonSalir);
            final Button bcontinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog does not resume the timer; isPaused stays true until the continue
            // button is pressed.
            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            bsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started before the interstitial is shown, so the ad
                    // appears over the new screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno12.class));

                    //Check if user has subscribed to remove ads - if not then display the interstitial
                    if(getSubscribeItemValueFromPref( SubsActivity.monthlyId ) == true){
                        //user has subscribed so don't display the interstitial

                        //check if user has subscribed to 6 months
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                            //user has subscribed so don't display the interstitial

                            //check if user has subscribed to 12 months
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                                //user has subscribed so don't display the interstitial

                            }

                        }
                    }else{
                        //user has NOT subscribed so display the interstitial
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes onStop skip its resume logic as this activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown and the GIF stay stopped until the user
            // presses continue.
            bcontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request marked with the test device and loads it into the shared interstitial; it
     * runs once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
