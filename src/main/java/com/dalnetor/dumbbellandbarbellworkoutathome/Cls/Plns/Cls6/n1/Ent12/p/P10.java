/*
 * Runs one timed step of a workout sequence. It shows an exercise title and GIF and counts down 65
 * seconds with a text readout and a progress bar; when the count ends it opens M10 and finishes
 * the task's activities. The flags isPaused and isCanceled are shared by every button and
 * lifecycle callback. The timer checks them on each tick and cancels itself when either is set.
 * timeRemaining keeps the last running tick, so the continue button, also triggered from onStart,
 * can rebuild the timer from there. Subscription flags in a private preference file decide whether
 * ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate. The progress formula divides by
     * duration*10, so the bar value runs from 100 at the start down to 0.
     */
    private int duration;
    /**
     * While true, ticks stop updating the screen and the next tick cancels the timer. Only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown must not resume by itself. It is set when leaving through the left
     * icon, the right icon or the exit button, and cleared only by continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It is 0 until such a tick happens and
     * becomes the length of the rebuilt timer when continue is pressed.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown. onStart then resumes that case
     * and leaves a user's own pause in place.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey,false);
    }
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        // commit writes the change synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the running timer cancel on its next
                // tick. The dialog does not resume it; only continue does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(P10.this);
            }
        });

        // ejercicio0Name is spoken when jumping back to M9, while ejercicioName titles this screen
        // and is spoken on finish or when moving forward.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        // Final copies so the info listener below can capture them.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        TextView textExercise = findViewById(R.id.titulo);
        textExercise.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        byte[] bytes;
        // If the GIF asset fails to load, the view stays empty and the rest of onCreate still
        // runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageEquipment = findViewById(R.id.ejer10);
        imageEquipment.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon with the red color and keeps the icon's
        // transparency.
        imageEquipment.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClass = findViewById(R.id.image);
        imageClass.setImageResource(R.drawable.clases_06);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent openInfo = new Intent(P10.this, DetailActCls.class);
                openInfo.putExtra("titulo", titulo);
                openInfo.putExtra("desc", desc);
                openInfo.putExtra("gif", gif);
                openInfo.putExtra("video", video);
                startActivity(openInfo);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the outcome: if it is true the banner is hidden, and the
        // nested checks set the same GONE state again. Otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }}}else { setUpBottomBanner(); }

        // descanso

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // The "pito" and "voz" flags are read with a default of true, so the whistle and speech
        // play unless they have been turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing "65" gives durationSecs = 65, which is also stored in duration for the progress
        // formula.
        String dur = "65";
        int durationSecs = Integer.parseInt(dur);
        duration = durationSecs;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it fills from the side opposite its default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Text-to-speech is set up once here, and every later initQueue call queues a phrase on
        // this one manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 65 * 1000L = 65000 ms of countdown with a 100 ms tick argument. The long literal keeps
        // the product in long arithmetic.
        countDownTimer = new CountDownTimer(durationSecs * 1000L, 100L) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled)
                {
                    // The readout uses integer division, so 64999 ms shows as 64.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // per = ms / (65*10) = ms / 650: 65000 gives 100, 32500 gives 50 and anything
                    // under 650 gives 0. The bar therefore shows the percentage of the full length
                    // that is left.
                    int per = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(per);
                    timeRemaining = millisUntilFinished;
                }

                else {
                    // The timer stops itself on the first tick after a pause or cancel.
                    // timeRemaining keeps the last unpaused value for continue to use.
                    cancel();
                }
            }

            // On finish it plays the whistle and speaks the next exercise name if enabled, then
            // clears the bar and opens M10 with no transition. finishAffinity also finishes the
            // activities below this one in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz",true)) {
                    String ejName = ejercicioName;
                    ttsManager.initQueue(ejName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm dialog and pauses the count. The dialog's continue and close
                // buttons only dismiss it, so the count stays paused until the screen's continue
                // icon is tapped.
                new DialogCerrarRutina(P10.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView i_continue = (ImageView) findViewById(R.id.continuar);
        i_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks its phrase, restarts the GIF and clears both flags. It then
                // cancels any old timer so two timers never drive the same views, and builds a new
                // one from timeRemaining. Tapping it while the count is running restarts from the
                // last tick's value.
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same body as the first timer. Because duration is still 65, the bar stays
                // relative to the full length: resuming at 30000 ms shows 30000 / 650 = 46.
                countDownTimer = new CountDownTimer(timeRemaining, 100L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int per = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(per);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejName = ejercicioName;
                            ttsManager.initQueue(ejName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P10.this, M10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count stops on the timer's next tick, within about one 100 ms interval.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView iconEjerc0 = (ImageView) findViewById(R.id.left);
        iconEjerc0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes the still-running timer cancel on its next tick and
                // keeps onStop from setting resumeOnStart. finish closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String descanso0 = ejercicio0Name;
                    ttsManager.initQueue(descanso0);
                }
                Intent i = new Intent(P10.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Mirrors the left icon but goes forward to M10 and speaks ejercicioName.
        ImageView iconEjerc1 = (ImageView) findViewById(R.id.right);
        iconEjerc1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejerc1 = ejercicioName;
                    ttsManager.initQueue(ejerc1);
                }
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded once here, and onAdClosed loads a new one after each showing.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * This inner class is not static, so it calls the activity's finishAffinity, startActivity and
     * preference helpers and writes isCanceled directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit finishes the task's activities and starts Clase6Nivel1Entreno12. The
                    // interstitial is shown only when the monthlyId flag is false. isCanceled is
                    // set so a later onStop does not set resumeOnStart.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                    // Show INTERSTITIAL Ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else { mInterstitialAd.show(); }
                    isCanceled = true;
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown the close button paused stays
                    // paused.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown is
        // paused; a countdown that onStop paused is resumed.
        gifImageView.startAnimation();
        // performClick runs the continue listener exactly as a tap would, including the spoken
        // phrase, and rebuilds the timer from timeRemaining. The flag is cleared first so one stop
        // leads to one resume. On the first onStart after onCreate the flag is false.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is interrupted. The timer is cancelled so it does not
        // keep ticking while the screen is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same confirm dialog and pauses the count.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Load BANNER Ad
    private void setUpBottomBanner() {
        // The banner request carries the test device id, and both listener callbacks are empty.
        AdRequest adBRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // These callbacks forward the activity lifecycle to the banner so it pauses, resumes and
        // is destroyed along with the screen.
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


    // Load INTERSTITIAL Ad
    private void requestNewInterstitial() {
        // A new request is built on each call, once from onCreate and again after every
        // interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
