/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF from the
 * app assets, and a 40-second countdown with a progress bar. The countdown, the pause and continue
 * buttons and the lifecycle callbacks share the isPaused, isCanceled and timeRemaining fields.
 * Nothing stops a timer from outside: a running timer cancels itself on its next tick once a flag
 * is set, and continuing builds a fresh timer from the saved time. When the countdown ends, or an
 * arrow is pressed, the activity can whistle and speak through the TTS helper, then starts P8 or
 * P7 and finishes itself. Banner and interstitial ads run only while the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.C8ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.DialogInfoClases8Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity{

    /**
     * Passed as the test device identifier to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It also scales the progress bar, so
     * changing it keeps the bar on its 0 to 100 range.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;

    /**
     * These two flags are read on every tick. Setting either one makes the running timer cancel
     * itself within 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick. The continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes that
     * countdown and leaves a countdown the user paused still paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Exercise data filled in onCreate and used for the title, the GIF asset, the detail screen
     * and the spoken name of the next step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Private preference file that holds the subscription flags. The sound options live in the
     * default preferences instead, read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription counts as bought only if its flag was stored as true. A missing key reads as
     * false.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        // commit writes to disk before it returns, so a read right after this call sees the new
        // value.
        getPreferenceEditObject().putBoolean(itemName,value).commit();
    }

    @Override
    protected void onCreate (Bundle savedInstanceSatate) {
        super.onCreate(savedInstanceSatate);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused halts the countdown while the info
                // dialog is open. The user resumes it with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel2(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z93);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be read, the
            // view is left without frames and the screen carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These locals hold the values for the detail-screen listener below, which passes them on
        // as extras.
        String titulo7 = ejercicioName;
        String desc7 = ejercicioDesc;
        String gif7 = ejercicioGif;
        String video7 = ejercicioVideo;

        ImageView ejer7Image = (ImageView) findViewById(R.id.ejer7);
        ejer7Image.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoClases = new Intent(M7.this, DetailActCls.class);
                infoClases.putExtra("titulo", titulo7);
                infoClases.putExtra("desc", desc7);
                infoClases.putExtra("gif", gif7);
                infoClases.putExtra("video", video7);
                startActivity(infoClases);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It is multiplied by 1000 for the timer and by 10 for the
        // progress divisor.
        duration = Integer.parseInt("40");

        // bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result here. Every nested branch hides the banner in
        // the same way, and the banner loads an ad only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //User purchased the monthly subscription - HIDE AD
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //User purchased the biyearly subscription - HIDE AD
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //User purchased the yearly subscription - HIDE AD
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //User has not purchased the monthly subscription - SHOW AD
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the countdown from the time saved on the last running tick. Both flags
                // are cleared first, or the new timer would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemaining = M7.this.timeRemaining;

                // The old timer is cancelled so two timers can never tick and update the same
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works only through these flags. The timer stops on the first tick
                        // after a flag is set, up to 100 ms later, and resumes from the time saved
                        // on the last running tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds, rounded down. At 39,999 ms left the display
                            // reads 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration times 10. With 40 s that is 400, so 40,000
                            // ms gives 100, 20,000 ms gives 50, and the bar runs from 100 down to
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Keep the remaining time so the countdown can be resumed
                            M7.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                // The flag is only set here. The timer notices it on its next tick and cancels
                // itself, keeping the last saved timeRemaining.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown cancels on its next tick, before this
                // activity finishes and the previous step, P7, opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioName;
                    String voz = voz1 + voz2;
                    ttsManager.initQueue(voz);
                }
                Intent left = new Intent(M7.this, P7.class);
                startActivity(left);
                // A zero animation makes the switch between exercise screens instant. finish()
                // keeps the steps from piling up on the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips forward to P8, the same screen the countdown opens when it ends, and
                // speaks the name of the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioNext;
                    String voz = voz1 + voz2;
                    ttsManager.initQueue(voz);
                }
                Intent right = new Intent(M7.this, P8.class);
                startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses the countdown. Choosing to continue in the
                // dialog only dismisses it, so the user must press continue to resume.
                new DialogCerrarRutina(M7.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as its progress falls from 100 it empties in the
        // opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS helper is created after the listeners are set up. Those listeners only run after
        // onCreate returns, so it is ready by the time they use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run lasts the full 40,000 ms. textView and progressBar are assigned above this
        // line, so the first tick can safely use them.
        long duration2 = duration * 1000;
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    M7.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Full Banner
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // A new listener requests the next interstitial after each one is closed, so one ad is
        // loading or ready for the next exit.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial while the exercise is still running.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF. The countdown resumes here only if onStop interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its restart logic, which builds a new timer from
            // the saved timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resuming. This
        // keeps a user's pause through a stop and restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the step. It opens the exit dialog and pauses the countdown, just
        // like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It optionally whistles, depending on "pito", and
     * speaks, depending on "voz" (both default to on), then opens P8 and finishes this step.
     */
    private void onCountdownFinish() {
        // Countdown finished: announce the next exercise and move on to it
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz1 = getResources().getString(R.string.pausa);
            String voz2 = ejercicioNext;
            String voz = voz1 + voz2;
            ttsManager.initQueue(voz);
        }

        Intent nextActivityIntent = new Intent(M7.this, P8.class);
        startActivity(nextActivityIntent);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit dialog from its constructor, so creating an instance is all a
     * caller needs to do. The close and continue buttons only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity. The routine's parent screen, C8ActN2, is then started
                    // fresh.
                    finishAffinity();

                    Intent backIntent = new Intent(getApplicationContext(), C8ActN2.class);
                    startActivity(backIntent);

                    // The interstitial is shown only when the monthly flag is false. The nested
                    // checks here do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //User purchased the monthly subscription - HIDE AD
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        //User has not purchased the monthly subscription - SHOW AD
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled, so a timer still running stops on its next
                    // tick instead of going on to P8.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Bottom Banner
    private void setUpBottomBanner() {
        // The banner loads an ad only from this method, which onCreate calls when the monthly
        // subscription flag is false.
        AdRequest adRequestNewGames = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestNewGames);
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
        // The banner field is assigned in onCreate before any of these lifecycle calls. It is
        // passed each pause, resume and destroy so it follows the activity's state.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Full Banner
    private void requestNewInterstitial() {
        // Builds a request marked for the same test device as the banner and loads it into the
        // shared interstitial. onCreate calls this first, and the listener calls it again after
        // each ad is closed.
        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInter);
    }
}
