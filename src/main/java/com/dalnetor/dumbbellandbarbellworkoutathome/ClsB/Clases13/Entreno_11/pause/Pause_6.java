/*
 * A rest screen between two exercises that shows the next exercise's animated GIF and runs a 60
 * second countdown, then moves on to MainActivity6. The countdown updates the seconds text, the
 * progress bar and timeRemaining on each tick. Pausing only raises isPaused, and the running timer
 * cancels itself on its next tick. Continuing builds a new timer from timeRemaining. onStop and
 * onStart reuse that same path, so the countdown survives the screen being hidden. Banner and
 * interstitial ads run only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It also sets the progress scale used by every timer,
     * including resumed ones.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Shared by every click handler and both timers: a timer only updates the screen while both
     * flags are false. isCanceled is set only when leaving the screen, so continuing after it has
     * been set clears it again.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * The last millisecond count a running tick saw. Continuing restarts from it, so it must not
     * be reset when pausing.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a live countdown was interrupted, so that onStart resumes it. A
     * countdown paused by the user stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name and ejercicioName both come from the same string resource, so the back and
     * next buttons speak the same text.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Subscription flags live in the private file PREF_FILE. This is a different store from the
     * default preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns false when the key was never written, so a user with no stored purchase is treated
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a flag saved here can be read back at once by
     * getSubscribeItemValueFromPref.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked before the layout is inflated, so the screen is only ever built in
        // portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_15);
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the view as bytes. If opening or
        // reading fails, the GIF area stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //IMAGEN
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //INFO
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // These finals let the info listener below send the exact values read above to the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising isPaused makes the timer cancel itself on its next tick. When the detail
                // screen covers this one, onStop then sees the pause and leaves resumeOnStart
                // false, so the user has to press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent activity = new Intent(Pause_6.this, DetailActCls.class);
                activity.putExtra("titulo", title);
                activity.putExtra("desc", desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);

            }
        }));


        ////Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides what happens. When it is true the banner is hidden, and
        // the nested checks just hide it again. Otherwise a banner ad is requested.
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


        //BARRA INFERIOR
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // "pito" and "voz" are read from the default preferences, and both default to true when
        // unset.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 60, so the first timer below runs for 60 * 1000 = 60000 ms.
        this.duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Initialised once here, before any handler or timer can ask it to speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // it counts from counter * 1000 to 0
        final long duration = this.duration * 1000;

        ///INFO CLASES///------------------------------------------------------------
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                // The dialog shows itself from its own constructor, so the reference is not kept.
                DialogInfoClase9Entreno4 dialogInfoClase9Entreno4 = new DialogInfoClase9Entreno4(Pause_6.this);

            }
        }));

        ///TIMER///------------------------------------------------------------
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or canceled state makes the timer call cancel() on itself instead of
                // updating. timeRemaining then keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration * 10 = 600 maps milliseconds onto 0 to 100. For
                    // example, 59900 ms gives 99 and 30000 ms gives 50. The seconds text above
                    // uses integer division, so 59900 shows as 59.
                    int progress = (int) (millisUntilFinished / (Pause_6.this.duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }


            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name of the next exercise each depend on their own
                // preference, and both are on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    final String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                progressBar.setProgress(0);

                Intent activity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(activity);
                Pause_6.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so the
                // next exercise does not return here on back. The back and next buttons use
                // finish() only.
                Pause_6.this.finishAffinity();
            }
        };

        // The timer starts at once, so the countdown runs even before onStart.
        countDownTimer.start();


        ///EXIT///--
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The routine is paused behind the exit dialog. Dismissing the dialog does not
                // resume it; only the continue button does.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        }));

        //SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers plain text through the system chooser so the user can
                // pick an app.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ////CONTINUAR////--------------------------------------------------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onStart also reaches this handler via performClick, so the continue phrase is
                // spoken after returning to the screen too.
                if (sharedPref.getBoolean("voz", true)) {

                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // This shadows the duration field. The new timer runs only for the time that was
                // left, while the field keeps the full 60 seconds for the progress scale.
                long duration = timeRemaining;


                // The old timer is cancelled before being replaced, so two timers never update the
                // screen at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The scale still uses the full 60 seconds. Resuming at 30000 ms
                            // therefore continues the bar from 50, not from 100.
                            int progress = (int) (millisUntilFinished / (Pause_6.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer, the resumed timer checks "pito" and "voz" on finishing.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent activity = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(activity);
                        Pause_6.this.overridePendingTransition(0, 0);
                        Pause_6.this.finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        }));

        //PAUSA///--------------------------------------------------------------------
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Pausing does not cancel the timer directly. The flag is picked up on the next
                // tick, within about 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
            }
        });

        ////BACK////--------------------------------------------------------------------
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops any running timer on its next tick before this activity
                // goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }
                // Goes back to the previous exercise screen. Only this activity is finished, and
                // none beneath it.
                Intent activity = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(activity);
                Pause_6.this.overridePendingTransition(0, 0);
                Pause_6.this.finish();


            }
        }));
        ///NEXT////--------------------------------------------------------------------
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                // Skips the rest of the pause and opens the next exercise at once, without the
                // whistle.
                Intent activity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(activity);
                Pause_6.this.overridePendingTransition(0, 0);
                Pause_6.this.finish();


            }
        }));

        ///AD//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial closes, a new one is loaded, so a later show() has a fresh ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial is loaded here, so it can already be shown when the user exits
        // through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on first launch too, where the GIF was already started in onCreate and
        // resumeOnStart is false.
        gifImageView.startAnimation();

        // The flag is cleared before the click, so a later onStart does not resume a second time.
        // The click rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is remembered. The timer is cancelled here
        // directly, because no further tick may arrive while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen straight away. It opens the exit dialog and pauses the
        // countdown until the user chooses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private InterstitialAd mInterstitialAd;


    /**
     * Passed to every AdRequest built here, which marks that device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /*****
     * AdMob
     * ****/
    private void requestNewInterstitial() {
        // Called once from onCreate and again after every closed interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    ////ANUNCIOS
    private AdView mBottomBanner;

    /**
     * Only called when the monthly flag is false. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    private class DialogCerrarRutina {

        /**
         * Builds the dialog and shows it in one step. The caller needs no reference, and each call
         * creates a new dialog.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside touch, with the same
            // result as the close icon: the routine stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView _buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button _buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button _buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            _buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            _buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine screen and marks the timer canceled, then dismisses the
                    // dialog and finishes this activity.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno11.class);
                    startActivity(i);

                    // As with the banner, only the monthly flag matters. When it is true nothing
                    // is shown, and otherwise the interstitial is shown.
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
            _buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown last, after all three listeners are attached.
            dialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate whether or not an ad is loaded. The null check
        // guards against a layout without that view.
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
}
