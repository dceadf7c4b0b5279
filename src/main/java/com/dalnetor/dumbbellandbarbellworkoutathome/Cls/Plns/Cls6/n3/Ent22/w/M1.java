/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts down 35 seconds on a progress bar and a text view, and then moves on to P2. A
 * CountDownTimer ticks every 100 ms and cancels itself once the shared isPaused or isCanceled
 * flags are set. The continue button builds a new timer from the last recorded timeRemaining, and
 * onStop/onStart reuse that button to suspend and resume. Voice cues through TTSManager and a
 * whistle follow the 'voz' and 'pito' settings, and ads appear only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise. It is left when the countdown finishes, when the next button is
 * pressed, or through the close dialog's exit button.
 */
public class M1 extends AppCompatActivity {

    /**
     * Progress bar
     */
    private ProgressBar progressBar;

    /**
     * Text view
     */
    private TextView textView;

    /**
     * Admob
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Settings (voice, whistle)
     **/
    private SharedPreferences sharedPref;

    /**
     * TTS
     **/
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and navigation actions. The running timer checks
     * it on each tick and cancels itself, so the countdown stops within about 100 ms rather than
     * at once.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by next, previous or the dialog's exit. Like isPaused, it
     * is cleared only by the continue button.
     */
    private boolean isCanceled = false;

    /**
     * Timer
     **/
    private long timeRemaining = 0;
    /**
     * Replaced rather than restarted on each continue, and the previous instance is cancelled
     * first. timeRemaining, above, holds the milliseconds of the last active tick and is the start
     * value for the next timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown. onStart then clears it and clicks
     * continue once.
     */
    private boolean resumeOnStart = false;

    /**
     * Variable(s)
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Exercise length in seconds. It also scales the progress value, so progress reads 100 at the
     * start.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Preferences for Subscription
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Bottom banner
     */
    private AdView mBottomBanner;

    /**
     * Opens the subscription preferences file in private mode (0). Flags written by
     * saveSubscribeItemValueToPref are read back from here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key never stored, so a device with no saved flag counts as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String _sub_key) {
        boolean _flag = getPreferenceObject().getBoolean(_sub_key, false);
        return _flag;
    }

    /**
     * commit applies the change before returning, so a following read sees the new value.
     */
    public void saveSubscribeItemValueToPref(String _sub_key, boolean _flag_value) {
        getPreferenceEditObject().putBoolean(_sub_key, _flag_value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so that rotation does not recreate the activity, which would start a
        // fresh 35-second countdown in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /**
         * DialogInfoClases6Nivel1Entreno22
         */
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and opens the info dialog. Nothing here restarts the countdown, so
        // the user resumes it with the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno22 clase24Nivel1Entreno6 =new DialogInfoClases6Nivel1Entreno22(M1.this);
            }
        });

        /**
         * VARIABLE(s)
         */
        ejercicioName = getResources().getString(R.string.z63);                // NOMBRE DEL EJERCICIO
        ejercicioDesc = getResources().getString(R.string.Desc_z63);           // DESCRIPCION
        ejercicioGif = "z63.gif";                                              // GIF DEL EJERCICIO
        ejercicioVideo = "W-whbDygCLM";                                        // VIDEO DEL EJERCICIO
        ejercicioNext = getResources().getString(R.string.z28);                // NOMBRE DE EL SIGUENTE EJERCICIO

        /**
         * IMAGEN / TITULO
         */
        ImageView imageImagen = (ImageView) findViewById(R.id.image);
        imageImagen.setImageResource(R.drawable.clases_06);
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        /**
         * Gif Animation
         */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Create an input stream to read the byte[]
        InputStream inputStream;
        //Reads the bytes of your gif file
        try {
            // The whole GIF is read into a byte array because GifImageView plays from bytes. If
            // the asset can't be opened, the view stays empty and the timer still runs.
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Sets the source bytes to the GifImageView
            gifImageView.setBytes(bytes);
            //Starts the animation
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the gif the exercise runs with no animation
        }

        /**
         * INFO
         */
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ejer1Permanente = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown, then opens the detail screen with the title, description, GIF
        // asset name and video id under the extras titulo, desc, gif and video. The final copies
        // above let the listener capture these values.
        ejer1Permanente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Initialize settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Set timer
        duration = Integer.parseInt("35");

        /**
         * Banner
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner) ;
        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same state. When it is false the banner loads,
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else
        {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining: it clears both flags, cancels any old timer and starts a new
        // one with the same tick logic as the first. For example, paused at a tick with 20,300 ms
        // left, the new timer starts at 20,300 ms, showing 20 with progress 58.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls from 100 to 0 because millis is divided by
                            // duration*10. For example, 35,000/350 = 100 and 17,500/350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // update the remaining time
                        } else {
                            // A paused or cancelled tick leaves timeRemaining alone, so the saved
                            // value is from the last active tick, at most about 100 ms old.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //Sound
                if (sharedPref.getBoolean("voz", true)) {
                String sn_weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView bStop = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag, and the timer cancels itself on its next tick. The spoken cue
        // depends on the 'voz' setting, which defaults to on.
        bStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Sound
                if (sharedPref.getBoolean("voz", true)) {
                String sn_pause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView bPrevio = (ImageView) findViewById(R.id.left);
        // Opens the close dialog and marks the countdown cancelled. The dialog's Continue button
        // only dismisses it, so the timer stays stopped until continue is pressed.
        bPrevio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina =new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView bNext = (ImageView) findViewById(R.id.right);
        // Stops this countdown and starts P2 without finishing, so this activity stays on the back
        // stack. Because isPaused is now set, onStop won't mark it for resuming.
        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Sound
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String nextEj = ejercicioNext;
                    ttsManager.initQueue(sn_pause + nextEj);
                }
                Intent next = new Intent(M1.this, P2.class);
                startActivity(next);
                overridePendingTransition(0, 0);
            }
        });

        //Close
        ImageView iClose = (ImageView) findViewById(R.id.buttonClose);
        // Unlike the previous button, this only pauses and leaves isCanceled as it was.
        iClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina =new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown and sends a plain-text store link through the system chooser. The
        // countdown stays paused on return.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /**
         * Progress Bar
         */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills and empties from the opposite end.
        progressBar.setRotation (180);
        textView = (TextView) findViewById(R.id.timer);

        /**
         * Text-To-Speech
         */
        ttsManager = new TTSManager();
        // Set up before any listener can run, since the listeners only call initQueue on a click.
        ttsManager.init(this);

        /**
         * Countdown
         */
        long timeLeft = duration * 1000;
        // First countdown: 35 × 1000 = 35,000 ms, with a tick every 100 ms. On a natural end,
        // onCountdownFinish moves to the next screen.
        countDownTimer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // update the remaining time
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        /**
         * InterstitialAd
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new interstitial is requested each time one is closed, so another one is loading for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial up front so it may be ready when the user exits through the
        // dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, when resumeOnStart is false, so only the GIF restarts
        // then. After an interrupted stop it replays the continue button, which restarts the timer
        // from timeRemaining and speaks the resume cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user already paused or
        // cancelled stays stopped when the activity returns. The timer is cancelled here at once
        // instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it opens the close dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina =new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the timer runs out. It zeroes the bar, plays the whistle if 'pito' is on and
     * speaks the next exercise if 'voz' is on (both default to true). It then replaces this screen
     * with P2, with no transition animation.
     */
    private void onCountdownFinish() {
        // on finish
        progressBar.setProgress(0);
        //Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Sound
        if (sharedPref.getBoolean("voz", true)) {
            String sn_pause = getResources().getString(R.string.pausa);
            String nextEj = ejercicioNext;
            ttsManager.initQueue(sn_pause + nextEj);
        }
        Intent i = new Intent(M1.this, P2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Admob SetUp Bottom
     */
    private void setUpBottomBanner() {

        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest56j = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest56j);

        // Both callbacks are empty, so load and close events change nothing.
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Admob
     */
    @Override
    public void onResume() {
        // Forwards the activity's resume, pause and destroy to the banner so its ad lifecycle
        // follows the screen.
        super.onResume();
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

    /**
     * Admob Interstitial
     */
    private void requestNewInterstitial() {
        // Like the banner request, this one names DEVICE_ID as a test device.
        AdRequest adRequest86 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest86);
    }

    /**
     * Dialog Cerrar
     */
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog, so callers only need to create it.
         * Exit leaves the routine, while the close icon and Continue only dismiss the dialog.
         */
        private DialogCerrarRutina(Context context) {
        final Dialog dialog56 = new Dialog(context);

        //Quitando el titulo
        dialog56.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        dialog56.setCancelable(true);
        // A transparent window background lets the layout's own shape show.
        dialog56.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //Seteamos la vista desde un Layout
        dialog56.setContentView(R.layout.dialog_cerrar_rutina);

        ImageView cerrar = (ImageView) dialog56.findViewById(R.id.buttonCerrar);
        Button    btnSalir = (Button) dialog56.findViewById(R.id.buttonSalir);
        Button   btnContinuar = (Button) dialog56.findViewById(R.id.buttonContinuar);

        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                dialog56.dismiss();
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                Intent DesActiv = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                startActivity(DesActiv);

                // The interstitial is shown only when the monthly flag is false. When it is true,
                // the nested checks show nothing, whatever the other flags hold.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }

                } else {
                    mInterstitialAd.show();
                }
                //Stop the countdown
                isCanceled = true;
                dialog56.dismiss();
                // Finishing after starting the routine screen means going back from there doesn't
                // return to this exercise.
                finish();
            }
        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
            // Only dismisses the dialog; the countdown stays paused until the continue button is
            // pressed.
            dialog56.dismiss();
            }
        });
        dialog56.show();
    }
}
}
