/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, image and a
 * GIF loaded from assets, counts down a fixed 30 seconds while updating a text label and a
 * progress bar, and then moves on to the next screen. Two flags, isPaused and isCanceled, are
 * shared by the buttons, the close dialog and both countdown objects; controls only set them, and
 * a running countdown checks them on its next tick and cancels itself. Resuming builds a fresh
 * countdown from timeRemaining, the last value a tick recorded, and onStop and onStart reuse that
 * path to pause and resume when the screen leaves and returns to view. Voice prompts and a whistle
 * depend on the "voz" and "pito" settings, and the bottom banner ad is requested only when no
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    //Prefrences
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a product id that was never stored, so a user with no saved flag is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    //Timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress value, since millisUntilFinished /
     * (duration * 10) maps the full time to 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should halt the countdown; timers are not stopped here directly but
     * cancel themselves on the next tick that sees it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good; unlike isPaused alone, it keeps onStop from arranging
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the play button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    //Gif
    private GifImageView gifImageView;

    /**
     * Filled once in onCreate; ejercicioGif is an asset file name and ejercicioNext is the name
     * spoken when advancing to the next exercise.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    //GoogleAds
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Builds the screen and wires every control, then starts the first countdown last, after
     * progressBar, textView and ttsManager are assigned, because the tick and finish callbacks use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses without resuming; the user has to press play, which restarts from
                // timeRemaining.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases8Nivel1(M6.this);
            }
        });


        //Mapeo nombre ejercicios
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z78);

        //Imagen ejercicio
        ImageView mImageView;
        mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_07);

        //Nombre ejercicio
        TextView mTitulo = (TextView) findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        // The whole GIF is read into memory with IOUtils; if the asset cannot be opened, the
        // IOException is caught and no bytes are set, so no animation starts.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Anonymous listeners can only capture effectively final locals, so the values are copied
        // as they stand at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Instrucciones
        ImageView imageEjer6;
        imageEjer6 = findViewById(R.id.ejer6);
        imageEjer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutDesc = findViewById(R.id.info);
        linearLayoutDesc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent vd = new Intent(M6.this, DetailActCls.class);
                vd.putExtra("titulo", titu);
                vd.putExtra("desc", des);
                vd.putExtra("gif", g);
                vd.putExtra("video", v);
                startActivity(vd);
            }
        });


        //Get preferences for Time Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed rather than read from sharedPref: "30" parses to 30, so the first
        // countdown runs 30 × 1000 = 30000 ms.
        String timerStr = "30";
        duration = Integer.parseInt(timerStr);

        //AdMobControl
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the monthly, biyearly or yearly flags is true; an ad
        // request is made only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags before creating the new timer, because a timer that saw either
                // flag set would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                long time = timeRemaining;
                // Aquí se puede modificar el tiempo que se espera la cuenta regresiva.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A cancelled timer is not restarted; a new one is built from timeRemaining with
                // the same tick and finish logic as the first countdown.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Esto es lo que se hará se a presionado pausar.
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            // Esto es lo que se hará en cada momento de la cuenta regresiva
                            textView.setText("" + millisUntilFinished / 1000);
                            // Example: with duration 30, 15000 ms left gives 15000 / 300 = 50, and
                            // the full 30000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // Esto es lo que debe hacer al terminar la cuenta regresiva
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so prompts are spoken unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing takes effect on the running timer's next tick; timeRemaining keeps the
                // value from the last tick it completed.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well, so onStop, which runs as this screen goes away, does
                // not mark the countdown for resume.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String mNombre = ejercicioName;
                    ttsManager.initQueue(texto+mNombre);
                }
                // Goes back to P6 with no transition animation; finish() removes this screen so it
                // does not remain behind the new one.
                Intent intent1 = new Intent(M6.this, P6.class);
                startActivity(intent1);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to P7, the same screen the countdown opens when it finishes.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String mNombreNext = ejercicioNext;
                    ttsManager.initQueue(texto+mNombreNext);
                }
                Intent intent1 = new Intent(M6.this, P7.class);
                startActivity(intent1);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until play is pressed.
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise, then opens a system chooser to send a plain-text link to
                // the app's store page.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(whatsappIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the filled part is drawn from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed as an int and widened to long; at 30 seconds it is 30000.
        long time = duration*1000;
        // Aquí se puede modificar el tiempo que se espera la cuenta regresiva.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // Esto es lo que se hará se a presionado pausar.
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    // Esto es lo que se hará en cada momento de la cuenta regresiva
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Esto es lo que debe hacer al terminar la cuenta regresiva
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * onStart also runs right after onCreate, when resumeOnStart is still false, so only the GIF
     * restarts; after onStop interrupted a countdown, performClick reuses the play handler to
     * resume from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running, with neither flag set, is marked for resume;
        // it is cancelled directly rather than waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The dialog is built and shown entirely in the constructor, so creating an instance is what
     * displays it; the Context parameter is named dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context dialog) {
            final Dialog mDialog = new Dialog(dialog);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            // Replaces the window's default background with a transparent one, so only the
            // layout's own content is drawn.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the timer cancel itself on its next tick and keeps onStop
                    // from scheduling a resume; finishAffinity closes this activity and those
                    // below it in the task before C8ActN1 is started.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C8ActN1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }

    /**
     * super is not called, so Back never leaves the screen directly; it only pauses and asks for
     * confirmation through the dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Resets the bar, plays the whistle if "pito" is on, announces the next exercise if "voz" is
     * on, then opens P7 with no transition animation and finishes this screen.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String mNombreNext = ejercicioNext;
            ttsManager.initQueue(texto+mNombreNext);
        }
        Intent i = new Intent(this, P7.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Called only when no subscription flag is set; the listener callbacks are empty, so loading
     * and closing the ad trigger nothing in this screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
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
}
