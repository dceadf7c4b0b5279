/*
 * Runs one timed exercise step. It loops a GIF from the assets and counts 35 seconds down on a
 * progress bar and a seconds label. When the time is up it whistles, speaks the next exercise and
 * opens P2. The countdown state lives in isPaused, isCanceled and timeRemaining. Buttons and
 * lifecycle callbacks set the flags, each tick cancels the timer when either flag is set, and
 * continuar starts a fresh timer from the saved remaining time. Subscription flags in a private
 * preference file decide whether ads load or show, while the sound and voice settings come from
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.DialogInfoClases6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {


    /**
     * Opens the PREF_FILE store with mode 0, which is private to the app; the subscription flags
     * live here, in a different store from the one sharedPref reads.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences.Editor pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return pref;
    }

    /**
     * Returns false for any product ID that was never saved, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId)
    {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String productId ,boolean value)
    {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11,ejer12,ejer13,ejer14,ejer15;
    private SharedPreferences sharedPref;
    private int duration;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioName, ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Setting either isPaused or isCanceled makes the running timer cancel itself on its next
     * tick, so a pause takes effect within one tick interval of the tap.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as saved by the last tick; continuar restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can resume it; a pause by the
     * user leaves it false.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused halts the countdown at its next tick;
                // nothing in this handler resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno21(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name, loaded below by name and also passed on to the detail screen.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z63);

        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Slots ejer8 to ejer15 of the shared layout are hidden, and only ejer1 gets an icon
        // further down.
        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view; on IOException the
        // exception is dropped and setBytes and startAnimation are skipped.
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies, so the anonymous listener below can capture them for the intent extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                M1.this.startActivity(i);
            }
        });

        // The default preferences hold the "voz" and "pito" settings.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; with 35 the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result. When it is true the banner is hidden whatever
        // the biyearly and yearly flags hold, because every inner branch only hides it again. When
        // it is false the banner request is sent.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        }
        else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copies the time that the last tick saved; the previous timer is cancelled before
                // the new one starts.
                long timeRemaining = M1.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // 100 means, onTick function will be called at every 100 milliseconds

                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms left shows 34.
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            // Maps the remaining time onto 0 to 100. For 35 s the divisor
                            // duration*10 is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349
                            // ms gives 0.
                            int progress = (int) (leftTimeInMilliseconds / (duration*10));
                            progressBar.setProgress(progress);
                            M1.this.timeRemaining = leftTimeInMilliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so speech stays on until the setting is saved as false.
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String weiter = M1.this.getResources().getString(R.string.sn_weiter);
                    String utteranceId = weiter;
                    // The localized text itself is passed as the utterance ID to the TTS queue.
                    M1.this.ttsManager.initQueue(utteranceId);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    final String pause = M1.this.getResources().getString(R.string.sn_pause);
                    String utteranceId = pause;
                    M1.this.ttsManager.initQueue(utteranceId);
                }

                // The timer stops on its next tick, and timeRemaining keeps the value that tick
                // saved, ready for continuar.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isCanceled as well keeps onStop from arming resumeOnStart, so the
                // countdown stays stopped even if the dialog is simply dismissed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Skips to P2. Both flags stop the running timer on its next tick. Unlike
                // onCountdownFinish, this handler does not finish the activity, so it stays on the
                // back stack.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                String siguiente = ejercicioNext;
                if (voz) {
                    String pause = M1.this.getResources().getString(R.string.pausa);
                    String utteranceId = pause + siguiente;
                    M1.this.ttsManager.initQueue(utteranceId);
                }

                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                // Passing 0, 0 turns off the enter and exit animations for the switch.
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only isPaused is set here, so continuar can resume from the saved timeRemaining.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed store-listing text through the system chooser, after pausing the
                // GIF and the timer.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M1.this.startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains from the other side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //This is Text to Speech Manager
        ttsManager = new TTSManager();
        // Set up after the listeners are registered; those listeners use it only on a click, which
        // cannot arrive before onCreate returns.
        ttsManager.init(this);

        // Computed in int arithmetic, 35 * 1000 = 35000, and then widened to long.
        long timer = duration * 1000; // Converting to milliseconds because Android uses milliseconds

        // First countdown, started as soon as the screen is created; its tick logic matches the
        // continuar copy.
        countDownTimer = new CountDownTimer(timer, 100) {
            // 100 means, onTick function will be called at every 100 milliseconds

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    int progress = (int) (leftTimeInMilliseconds / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Built with the application context; the listener loads a new ad after each close, so the
        // next show has one requested.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(mInterstitialAd.isLoaded()){

        };
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * The gif restarts here, and a countdown that onStop paused resumes; one the user paused stays
     * paused until continuar is tapped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar handler, which builds a new timer from timeRemaining
            // and, with voice on, speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here, and cancel stops it at once rather than on the
        // next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the leave dialog and pauses, the same
        // as the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick may have left a small nonzero value.
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless the setting is saved as false.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito){
            SoundPool.playWhistle(this.getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        String siguiente = ejercicioNext;
        if (voz) {
            final String pause = M1.this.getResources().getString(R.string.pausa);
            // The spoken text is the pause phrase followed directly by the next exercise name.
            String utteranceId = pause + siguiente;
            ttsManager.initQueue(utteranceId);
        }

        Intent i = new Intent(M1.this, P2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // finish removes this screen, so pressing back in P2 does not return to a finished
        // countdown.
        finish();
    }

    /**
     * Creating an instance shows the dialog; the object is never kept and is used only for what
     * its constructor does.
     */
    private class DialogCerrarRutina {
        private  DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside dismisses it without
            // leaving, like the close and continue buttons.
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
                    // Leaves the routine. It opens the class overview screen and shows the
                    // interstitial only when the monthly flag is false, the same rule as the
                    // banner. Then it marks the countdown canceled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno21.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the countdown; the user taps continuar on the
                    // screen to resume from timeRemaining.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        // Every banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume on to the banner view; its pause and destroy are passed on
        // the same way below.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a fresh interstitial. It is called once from onCreate and again by the listener after
     * each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
