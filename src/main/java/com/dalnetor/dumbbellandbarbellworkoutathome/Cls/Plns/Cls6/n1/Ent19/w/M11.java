/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, a GIF read
 * from assets, and a 35-second countdown with a progress bar and a seconds label, then moves on to
 * P12 when the countdown finishes. The pause, info, detail, share and close actions set isPaused,
 * and the timer's onTick checks that flag to cancel itself. Resume builds a fresh timer from
 * timeRemaining, the value the last uncancelled tick stored. onStop and onStart use resumeOnStart
 * to halt a running countdown and restart it later. Voice prompts and a whistle follow
 * default-preference flags, and the banner and exit interstitial are shown only while the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds: the timer runs for duration * 1000 ms, and the progress value
     * divides the remaining milliseconds by 10 * duration.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick; once true, the next tick cancels the running timer, so timeRemaining
     * keeps the last value written before the pause.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left (previous, next, or exit from the dialog); it stops ticks like
     * isPaused and also keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled; continuar restarts from here,
     * and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart restarts it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Private preference file that holds only the subscription flags; voice and whistle settings
     * come from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * A key that was never saved reads as false, so a missing subscription record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){

        SharedPreferences pref = getPreferenceObject() ;
        return pref.getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously, and its success result is not checked.
        editor.commit();

    }

    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity in the middle of
        // a countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused so the countdown halts before the info dialog
                // appears; continuar resumes both.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno19 dialogInfo = new DialogInfoClases6Nivel1Entreno19(M11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        // Asset file name, used both to load the animation below and as an extra passed to the
        // detail screen.
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_06);

        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        byte[] bytes;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the view is left without an
        // animation while the countdown still runs.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies are captured by the detail click listener, fixing the values that go into
        // the intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView VideoString = (ImageView) this.findViewById(R.id.ejer11);
        VideoString.setImageResource(R.drawable.ic_tool_8);

        LinearLayout toDetail = findViewById(R.id.info);
        toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF name and video id as
                // string extras; this screen stays paused underneath until continuar is pressed.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo );
                intent.putExtra("desc", desc );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches; both count as
        // on when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the countdown lasts 35 000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the inner checks only hide
        // it again; when the monthly flag is false, the banner is requested and shown.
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


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume restarts the animation, clears both stop flags and replaces any old timer
                // with one that counts down from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long currentTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The 100 ms interval refreshes the label and bar ten times a second; onFinish
                // then leads to the next exercise, as the first timer does.
                countDownTimer = new CountDownTimer(currentTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For example, with duration 35 and 17 500 ms left, 17 500 / 350 gives
                            // 50; at the start, 35 000 / 350 gives 100.
                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued after the timer starts, so the cue never delays the
                // countdown.
                if(sharedPref.getBoolean("voz", true)) {
                    String wort1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wort1);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String wort1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wort1);
                }
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself.
                isPaused = true;

            }
        });

        ImageView previo = findViewById(R.id.left);
        previo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops on its next tick and onStop will not
                // arm a resume for a screen that is being finished.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String wort1 = getResources().getString(R.string.pausa);
                    String wort2 = ejercicioName;
                    ttsManager.initQueue(wort1 + wort2);
                }
                // Goes to P11 with no transition animation, and finish removes this screen from
                // the back stack.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String wort1 = getResources().getString(R.string.pausa);
                    String wort2 = ejercicioNext;
                    ttsManager.initQueue(wort1 + wort2);
                }
                // Skipping forward goes to the same P12 screen that onCountdownFinish opens,
                // announcing the next exercise's name.
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Opens the exit confirmation and pauses, the same as the back button.
               DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M11.this);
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
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls from 100.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so onCountdownFinish and the button handlers can
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35 000 ms for the first run; later runs start from timeRemaining instead.
        long duracion = duration * 1000;
        countDownTimer = new CountDownTimer( duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, another is requested, so a later exit can show a
        // fresh one.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler, so the usual restart logic runs and the
            // resume cue is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused here; one the user paused or
        // cancelled stays as it was when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown finishes: it clears the bar, plays the whistle and the next-exercise
     * cue when enabled, then replaces this screen with P12.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String wort1 = getResources().getString(R.string.pausa);
            String wort2 = ejercicioNext;
            ttsManager.initQueue(wort1 + wort2);
        }
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        // Every banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed, paused and destroyed along
        // with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds and shows the exit confirmation from its constructor, so creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back simply dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the class overview, shows the interstitial only when the monthly
                    // flag is false, sets isCanceled so no tick restarts anything, and finishes
                    // this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }
                        }
                    } else {

                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused until continuar
                    // is pressed on the screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the next interstitial with the same test-device request used for the banner; it is
     * called once at creation and after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
