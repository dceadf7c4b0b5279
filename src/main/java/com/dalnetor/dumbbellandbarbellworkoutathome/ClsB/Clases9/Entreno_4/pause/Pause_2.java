/*
 * Runs a 60-second rest screen before the next exercise of this workout. It shows that exercise's
 * title, GIF and picture, then counts down with a number and a progress bar. When the count ends
 * it plays a whistle, speaks the exercise name and opens MainActivity2. The buttons and lifecycle
 * callbacks never stop the timer directly. They set the shared isPaused and isCanceled flags,
 * which each tick reads, and Play builds a new timer from the saved timeRemaining. Banner and
 * interstitial ads are used only when the monthly subscription flag in the PREF_FILE preferences
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * clase9
 * PAUSA A POST
 */

public class Pause_2 extends AppCompatActivity {

    /**
     * Added as a test device to every AdRequest built in this class, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The exercise that follows this rest. All these fields are filled in onCreate from resources
     * and an asset file name. The info button forwards them to DetailActCls.
     */
    String ejercicioName;
    /**
     * Spoken by the backward button. It is set to the same string resource as ejercicioName here.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds. It also sets the progress scale: millis / (duration * 10) maps the
     * full 60,000 ms to 100 and 0 ms to 0.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and onStop. A running timer sees it on its next tick
     * and cancels itself; only Play clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through backward, forward or the exit dialog. Because the running check
     * needs both flags false, this also keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused. Play starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was still running. onStart then clears it and replays a
     * Play click.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences holding the user's "pito" (whistle) and "voz" (voice) switches. Both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * A separate preference file that holds subscription booleans keyed by the product ids from
     * SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never stored, so ads stay on by default.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        //----------------------------titulo----------------------------------------------
        TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);
        //----------------------------gif----------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The GIF is read from assets as raw bytes. If opening or reading fails, the exception is
        // swallowed and the rest of onCreate still runs with the view left empty.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // File not found?
        }

        //---------------------------EJERCICIOS  ICONO ----------------------------------------------
        ImageView ejer2Image = findViewById(R.id.ejer2);
        ejer2Image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red colour.
        ejer2Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //---------------------------imagen ----------------------------------------------
        ImageView imagenImage = findViewById(R.id.image);
        imagenImage.setImageResource(R.drawable.clases_b_09);

        //---------------------------EJERCICIO ----------------------------------------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayoutinfo = findViewById(R.id.info);
        // Opening the detail screen sets isPaused first. Its later onStop therefore does not arm
        // resumeOnStart, and on return the timer stays paused until Play is pressed.
        linearLayoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });
        //---------------------------	 ADMOB----------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When it is true, the view is
        // hidden whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // setup bottom banner
            setUpBottomBanner();
        }

        //---------------------------PAUSA----------------------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        // Shows the "get ready" label above the countdown.
        textPausa.setText(R.string.preparate);

        //---------------------------PITO Y VOZ----------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //---------------------------COUNT DOWN TIMER----------------------------------------------
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Turned upside down so the bar drains in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 gives 60,000 ms for the first timer, which ticks every 100 ms.
        final long length = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The class info dialog pauses the countdown the same way as the Pause button, but it
        // speaks nothing.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno4(Pause_2.this);

            }
        });


        countDownTimer = new CountDownTimer(length, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause buttons only set these flags, and the timer cancels itself on its next
                // tick, up to 100 ms later. timeRemaining is written only while running, so after
                // a pause it holds the last tick's value for Play to resume from.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59,950 ms shows "59" and anything under 1,000
                    // ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 30,000 / (60 * 10) = 50, so the bar is half full midway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On a normal finish the whistle and the voice announcement each depend on their
                // own preference switch.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String  text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                //-------------------finish--------------------------------

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from the next exercise cannot return to this rest screen.
                finishAffinity();

            }
        }.start();
        //---------------------------boton Cerrar----------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Closing pauses the countdown and asks for confirmation through DialogCerrarRutina.
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new DialogCerrarRutina(Pause_2.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        //-------------------------boton compartir app ---------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown before the system chooser covers the screen.
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(i, "Share with"));
                    }
                });

        //---------------------------Boton Play ----------------------------------------------
        ImageView continuarImageView = findViewById(R.id.continuar);
        // The same handler serves user taps and the simulated click from onStart after the app
        // returns to the foreground.
        continuarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Play starts a fresh timer from the saved timeRemaining rather than restarting
                // the full duration; the old timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, not timeRemaining, so the
                            // bar continues from where it stopped. For example, resuming at 30,000
                            // ms shows 50 rather than 100.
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
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        // Same ending as the first timer: sounds, then MainActivity2, then
                        // finishAffinity.
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //---------------------------Boton Pausa  ----------------------------------------------
        ImageView pausaImageView = findViewById(R.id.pausa);
        // Pause only stops the GIF and sets the flag. The timer cancels itself on its next tick,
        // and timeRemaining keeps the last running value.
        pausaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });
        //---------------------------boton backward------------------------------------------
        ImageView leftImageView = findViewById(R.id.left);
        // Backward goes to MainActivity1, the exercise before this rest. Both flags are set so the
        // timer stops on its next tick, and onStop does not schedule a resume.
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---------------------------boton forward -------------------------------------------
        ImageView rightImageView = findViewById(R.id.right);
        // Forward skips the rest of the pause and jumps straight to MainActivity2. Unlike onFinish
        // it plays no whistle and uses finish, not finishAffinity.
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //---------------------------INTERSTITIAL ----------------------------------------------

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean loaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog's Salir button calls show.
        requestNewInterstitial();
    }
    /**
     * Restarts the GIF on every return to the foreground. The countdown resumes only if onStop
     * paused a running timer.
     */
    @Override
    protected void onStart(){
        super.onStart();
        // The activity is about to become visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a timer that was running is stopped here, and it is cancelled at once rather than
        // on the next tick. A timer the user had already paused stays paused after the app
        // returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The activity is no longer visible (it is now "stopped")
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly. It pauses the countdown and shows the same exit dialog as the
     * close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //-------------------------------------   interstitial  --------------------------------

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads the bottom banner. The attached listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // Forwards the activity lifecycle to the AdView so it can resume its work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's activity while this screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //---------------------------DIALOG -------------------------------------------------------

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it, just like the close icon and Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Salir opens the workout's main screen and shows the interstitial only when the
            // monthly flag is false. It then marks the countdown canceled and finishes this
            // activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno4.class));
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
            // Continuar only dismisses the dialog and does not restart the timer.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
