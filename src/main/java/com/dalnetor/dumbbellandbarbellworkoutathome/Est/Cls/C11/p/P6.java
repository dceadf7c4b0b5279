/*
 * Runs a timed 30-second rest screen for one exercise: it shows the exercise title and an animated
 * GIF from assets, and counts down with a text and a progress bar. When the count reaches zero it
 * may whistle and speak the exercise name, then replaces itself and its affinity stack with M6.
 * Pause, info, share, close and back set the shared isPaused flag, and the running timer cancels
 * itself on its next tick when it sees it. Continue rebuilds a timer from the last recorded
 * timeRemaining, and the arrows also set isCanceled and jump to M5 or M6. onStop and onStart pause
 * and later resume a running countdown, and ads are used only while the monthly subscription flag
 * in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.C11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Test device id added to every ad request built in this class, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private preferences file holding the subscription booleans; it is separate from the default
     * preferences read for the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken by the left arrow; ejercicioName titles the screen and is spoken
     * when the pause ends or the right arrow is pressed; the last three are passed to the detail
     * screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription counts as inactive until true has been saved
     * under its id.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_74);
        ejercicioName = getResources().getString(R.string.est_45);
        ejercicioDesc = getResources().getString(R.string.Desc_est_45);
        // Asset file name, opened below through getAssets and also handed to the detail screen.
        ejercicioGif = "est_45.gif";
        ejercicioVideo = "THWOmmaZbug";

        // Slots ejer8 through ejer15 of the shared layout are hidden for this screen.
        ejer8 = findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and given to the view as bytes; if the asset can't be
        // opened or read, the exception is swallowed and the view stays without an animation while
        // the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's visible pixels with the colorRojo color while keeping its
        // shape.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.est_clases_12);

        // Final copies of the values as they stand at this point, captured by the info listener
        // below.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isPaused does not stop the timer at once; its next tick, at most 100 ms
                // later, cancels it. After returning from the detail screen the countdown stays
                // paused until continue is pressed, because onStop only schedules a resume when
                // isPaused was false.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // adView
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only hide it again; when monthly is false the banner is loaded whatever
        // the other two flags hold.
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

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Inicializar preferencias y obtener la duración de la pausa
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds; all timer and progress math below derives from it.
        duration = Integer.parseInt("30");

        // Configurar la barra de progreso y el texto de la pausa
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el motor TTS
        ttsManager = new TTSManager();
        // Initialised once here and reused by every speech call in the handlers and timers.
        ttsManager.init(this);

        // Configurar el contador de tiempo para la pausa
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing and abandoning both work through these flags: the timer stops itself
                // from inside its tick rather than being cancelled by each button.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 29999 ms shows 29 and the last 999 ms shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 300, so 30000 ms gives 100, 15000 ms gives 50 and 299 ms
                    // gives 0.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);
                    // Last remaining time seen by a tick; continue restarts from this value, so
                    // time that passed after the last tick is counted again.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                boolean isWhistleEnabled = sharedPref.getBoolean("pito", true); // especifica "true" como valor predeterminado de la preferencia de sonido
                if (isWhistleEnabled) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean isTextToSpeechEnabled = sharedPref.getBoolean("voz", true); // especifica "true" como valor predeterminado de la preferencia de TTS
                if (isTextToSpeechEnabled) {
                    String text = ejercicioName;
                    // La finalización de la pausa indica que el ejercicio ha comenzado
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0); // resetea la barra de progreso cuando el tiempo de la pausa ha terminado
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from M6 does not return to this pause screen or the
                // screens before it.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        // Boton cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog class builds and shows the dialog; the reference is not
                // used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the pause button, and the share target is
                // picked from a system chooser.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // Boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isTextToSpeechEnabled = sharedPref.getBoolean("voz", true); // especifica "true" como valor predeterminado de la preferencia de TTS
                if (isTextToSpeechEnabled) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer exists so its first tick does not
                // cancel it. The old timer is cancelled explicitly because it is still running if
                // continue is tapped without a pause.
                isPaused = false;
                isCanceled = false;
                long remainingTimeInMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement runs only the remaining time but still computes progress against
                // the full duration, so resuming at 15000 ms starts the bar at 50 rather than 100.
                countDownTimer = new CountDownTimer(remainingTimeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same ending as the first timer: whistle and speech follow the "pito" and
                        // "voz" switches, then M6 replaces this screen and its affinity stack.
                        String text = ejercicioName;
                        // La finalización de la pausa indica que el ejercicio ha comenzado
                        boolean isWhistleEnabled = sharedPref.getBoolean("pito", true); // especifica "true" como valor predeterminado de la preferencia de sonido
                        if (isWhistleEnabled) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0); // resetea la barra de progreso cuando el tiempo de la pausa ha terminado
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the value continue will resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean isTextToSpeechEnabled = sharedPref.getBoolean("voz", true); // especifica "true" como valor predeterminado de la preferencia de TTS
                if (isTextToSpeechEnabled) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Boton left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled marks the countdown as abandoned, so onStop will not schedule a
                // resume for it.
                isPaused = true;
                isCanceled = true;

                boolean isTextToSpeechEnabled = sharedPref.getBoolean("voz", true); // especifica "true" como valor predeterminado de la preferencia de TTS
                if (isTextToSpeechEnabled) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Plain finish here, unlike the end of the countdown, so only this activity is
                // closed before M5 opens.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean isTextToSpeechEnabled = sharedPref.getBoolean("voz", true); // especifica "true" como valor predeterminado de la preferencia de TTS
                if (isTextToSpeechEnabled) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the pause and opens M6 at once, ending only this activity.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //reklaminterstitial
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so the next exit from the dialog has one loading
        // or loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first ad as soon as the screen is created.
        requestNewInterstitial();

    }

    //gif
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including a return from the detail or share screen,
        // even while the countdown stays paused.
        gifImageView.startAnimation();
        // resumeOnStart is set only by onStop when the countdown was running. Clicking continue in
        // code reuses its logic to rebuild the timer from timeRemaining, and it also speaks its
        // announcement when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and flagged for resumption here, and the timer is
        // cancelled directly instead of waiting for a tick. A countdown that was already paused or
        // abandoned is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the countdown and shows the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //reklaminterstitial
    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {

        // Each load builds a fresh request tagged with DEVICE_ID.
        AdRequest.Builder builder1 = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        AdRequest adRequest = builder1.build();
        mInterstitialAd.loadAd(adRequest);

    }

    // reklambaner
    private AdView mBottomBanner;

    /**
     * Called from onCreate only when the monthly subscription flag is false; both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        // setupBanners
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // ad event handling
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //reklam
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate whether the banner is shown or hidden, so it
        // receives these lifecycle calls in both cases.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the confirmation dialog in one step, so creating an instance is
         * what displays it; context is the activity passed by the caller.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own background visible
            // around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X button, like the continue button below, only dismisses the dialog; the
            // countdown stays paused until the screen's own continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // C11Act is started first; only the monthly flag decides whether the
                    // interstitial is shown.
                    startActivity(new Intent(getApplicationContext(), C11Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled keeps onStop from scheduling a resume while this activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is cancelable, so tapping outside it or pressing back also dismisses it
            // with the countdown still paused.
            dialog.show();
        }

    }

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private int duration;

    // TTS
    private TTSManager ttsManager = null;

    // Pause
    private boolean isPaused = false;
    /**
     * isCanceled marks a pause left through an arrow or the exit dialog; continue clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;

}
