/*
 * Runs a 40-second countdown screen for one exercise in a workout sequence. The screen shows an
 * animated GIF, a progress bar and the remaining seconds, and can whistle and speak through
 * text-to-speech. When the timer ends, or the user presses Right, it moves on to M4; pressing Left
 * goes to M3. Pausing, the info screen, sharing, closing and Back all stop the timer by setting
 * isPaused or isCanceled, which the next tick reads. Continue starts a fresh timer from the saved
 * time. onStop and onStart use the same pause and Continue path to hold the timer while the screen
 * is hidden. Banner and interstitial ads are shown unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Created in onCreate; every spoken prompt goes through its initQueue, and only when the "voz"
     * setting is on.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Total length in seconds. It sets the first timer's length and is also the divisor that turns
     * milliseconds into the progress value, including after a resume.
     */
    private int duration;
    /**
     * Set by any action that should stop the countdown without leaving the screen; the next tick
     * sees it and cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or closing the routine, so a tick still pending stops
     * the timer as well.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds from the last tick that ran, and the starting length of the timer that Continue
     * creates. It stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so onStart resumes only that case and
     * not one the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both read with
     * a default of true. This is a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;


    /**
     * Name of the preference file that stores the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored subscription sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit() writes synchronously and returns a success flag, which is not checked here.
        editor.commit();
    }
    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The five exercise fields below are filled once in onCreate and then captured by the click
     * handlers and timer callbacks.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name spoken when the user steps back to the previous exercise with Left.
        ejercicio0Name = this.getResources().getString(R.string.z56);
        ejercicioName = this.getResources().getString(R.string.z59);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);
                gifImageView = (GifImageView) findViewById(R.id.gifImageView);
                try {
                    // Reads the whole asset into memory because GifImageView takes raw bytes
                    // rather than a stream.
                    byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                    gifImageView.setBytes(bytes);
                    gifImageView.startAnimation();
                } catch (IOException ex) {
                    // ignored: the screen works without the animation
                }

                ImageView imgEjercicios = (ImageView) findViewById(R.id.ejer4);
                imgEjercicios.setImageResource(R.drawable.ic_ejercicios);
                // SRC_IN keeps the icon's shape and replaces its colour with the tint.
                imgEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

                ImageView imgClase = (ImageView) findViewById(R.id.image);
                imgClase.setImageResource(R.drawable.clases_01);

                /** CARGA INFO GIF ACTUAL*/
                final String title = ejercicioName;
                final String description = ejercicioDesc;
                final String gifName = ejercicioGif;
                final String videoId = ejercicioVideo;

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
                // Pauses before opening the detail screen. onStop then sees isPaused already true
                // and does not set resumeOnStart, so after returning the user must press Continue
                // to go on.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(P4.this, DetailActCls.class);
                        intent.putExtra("titulo", title);
                        intent.putExtra("desc", description);
                        intent.putExtra("gif", gifName);
                        intent.putExtra("video", videoId);
                        startActivity(intent);
                    }
                });

        /** ANUNCIOS **/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides the outcome. If it is set, the banner is hidden whatever
        // the inner checks return; if it is not, the banner is loaded.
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
        /*************/

        TextView titulo = (TextView) findViewById(R.id.textPausa);
        titulo.setText(R.string.preparate);

        //Prepares ProgressBar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration becomes 40, so milliseconds below is 40000.
        String value = "40";
            duration = Integer.parseInt(value);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);

            ttsManager = new TTSManager();
            ttsManager.init(this);

            final long milliseconds = duration * 1000;
        /** BOTON INFO INICIO RUTINA**/
        ImageView imageView2 = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info button pauses the countdown and animation before building the routine-info
        // dialog.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                DC1ActM2 dialogo = new DC1ActM2(P4.this);
            }


        });

            // Ticks every 100 ms, so a pause takes effect within about one interval.
            countDownTimer = new CountDownTimer(milliseconds, 100) {
                @Override
                public void onTick(long ms) {

                    // The pause is detected here, inside the timer's own callback, rather than by
                    // cancelling the timer from the buttons.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Integer division floors the value, so 39999 ms shows "39".
                        textView.setText(String.valueOf(ms / 1000));

                        // Turns the remaining time into the fraction of the full duration left.
                        // With duration 40 the divisor is 400: 40000 ms gives 100 and 20000 ms
                        // gives 50. The bar is rotated 180 degrees in onCreate, so it empties from
                        // the other side.
                        int i = (int) (ms / (duration * 10));

                        progressBar.setProgress(i);

                        timeRemaining = ms;
                    }
                }

                @Override
                public void onFinish() {

                    // The whistle and the voice each follow their own setting and can sound
                    // together.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());

                    }

                    if (sharedPref.getBoolean("voz", true)) {
                        // Speaks the name of the exercise shown on this screen as the screen hands
                        // over to M4.
                        String value = ejercicioName;
                                ttsManager.initQueue(value);

                    }

                    progressBar.setProgress(0);
                    Intent resultIntent = new Intent(P4.this, M4.class);
                    startActivity(resultIntent);
                    overridePendingTransition(0, 0);
                    // finishAffinity also finishes the activities below this one in the same task,
                    // unlike Left and Right, which call finish().
                    finishAffinity();
                }
            }.start();

            /** CIERRA LA RUTINA **/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm dialog, then pauses. The timer stops on its next tick while
                // the dialog is open.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /** COMPARTE **/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text message carrying the app's store
                // page.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /** CONTINUA **/
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a second tap cannot start a second
                // timer.
                if (!isPaused && !isCanceled) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken before the timer restarts, including when onStart triggers this
                    // handler by performClick.
                    String value = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(value);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is started from the time saved by the previous one. The old timer is
                // cancelled first and not reused.
                final long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long ms) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(ms / 1000));

                            // Still divides by the original duration, so the bar continues from
                            // the same point. Resuming at 15000 ms gives 15000 / 400 = 37.
                            int i = (int) (ms / (duration * 10));

                            progressBar.setProgress(i);

                            timeRemaining = ms;
                        }
                    }

                    @Override
                    public void onFinish() {

                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());

                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String value = ejercicioName;
                                ttsManager.initQueue(value);
                            }

                        progressBar.setProgress(0);
                        Intent resultIntent = new Intent(P4.this, M4.class);
                        startActivity(resultIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /** PAUSA **/
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag. The running timer cancels itself on its next tick, and timeRemaining
        // keeps the value of the last completed tick.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String value = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(value);
                }

            }
        });

        /** BOTON IZQ**/

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so a pending tick stops the timer before this screen
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String value = ejercicio0Name;
                        ttsManager.initQueue(value);
                }
                // M3 is the exercise before this one in the sequence.
                Intent resultIntent = new Intent(P4.this, M3.class);
                startActivity(resultIntent);
                overridePendingTransition(0, 0);
                P4.this.finish();
            }
        });

        /** BOTON DER **/
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. The navigation matches onFinish, except that
                // there is no whistle and only this screen is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String value = ejercicioName;
                        ttsManager.initQueue(value);
                }
                Intent resultIntent = new Intent(P4.this, M4.class);
                startActivity(resultIntent);
                overridePendingTransition(0, 0);
                P4.this.finish();
            }
        });
        /*************************ADMOB*******************************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The returned value is not used.
        mInterstitialAd.isLoaded();

        // Loads a new ad each time one is closed, so a later show has content to display.
        mInterstitialAd.setAdListener(new AdListener() {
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
        // The GIF restarts whenever the screen becomes visible again. A countdown paused by onStop
        // resumes; one the user paused stays paused until Continue is pressed.
        gifImageView.startAnimation();
        // Runs after onCreate on the first launch as well, when the flag is still false. Resuming
        // goes through Continue, so its guard, voice prompt and timer creation are reused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. The timer is cancelled
        // directly because no tick will run to do it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same confirm dialog as the close button instead of leaving at once.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A non-static inner class whose constructor builds and shows the dialog at once. It relies on
     * the outer activity for startActivity, finish, the ad and the flags.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back dismisses the dialog like the close icon does. The
            // countdown stays paused either way until Continue is pressed on the screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The close icon and the Continue button both only dismiss the dialog; only
            // buttonSalir leaves the routine.
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // CERRAR DIALOGO NO CANCELY
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // CANCELA LA RUTINA TOTAL
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C1ActM2 before finishing this screen, and shows the interstitial
                    // unless the monthly flag is stored.
                    startActivity(new Intent(getApplicationContext(), C1ActM2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // These nested reads do not change what happens; the interstitial is
                        // skipped whenever the monthly flag is true.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        /** LLAMA A ADMOB **/
                        mInterstitialAd.show();
                    }
                    // Stops the running timer on its next tick, then dismisses the dialog and
                    // finishes this screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // CONTINUA LA RUTINA
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does not restart the timer; the user resumes it with the screen's own
                    // Continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


    }
    /** INICIA ADMOB **/
    private void setUpBottomBanner() {
        // The listener is attached after loadAd, and both of its callbacks are empty.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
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
        // Guards against findViewById having returned null. The banner's pause, resume and destroy
        // follow the activity's lifecycle.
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
     * Builds a new request each time; it is called once from onCreate and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInter);
    }
}
