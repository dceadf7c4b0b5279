/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, then counts down 40 seconds on a text view and a progress bar. When
 * the countdown ends, or the right arrow is tapped, it opens M5; the left arrow opens M4, and the
 * exit dialog returns to Clase6Nivel1Entreno17. Pausing works through the shared isPaused and
 * isCanceled flags: the running CountDownTimer checks them on each tick and cancels itself.
 * Resuming builds a new timer from timeRemaining, and onStop/onStart use the same path to resume
 * automatically. A bottom banner ad loads only when none of three subscription flags is set in the
 * PREF_FILE preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Preferences file that holds only the subscription flags; the "pito" and "voz" sound settings
     * are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice for every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 40 in onCreate; both timers also divide by it to scale
     * the progress bar, even when resuming with less time left.
     */
    private int duration;
    /**
     * Set by the pause, info, share, close and back actions; the timer does not stop at once but
     * cancels itself on its next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen on purpose (arrows or exit), so onStop does not
     * schedule an automatic resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;
    private TextView textView;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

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
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the dialog is built from this activity and the
                // countdown stays paused until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno17 mSliderDialog = new DialogInfoClases6Nivel1Entreno17(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z59);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name loaded below and also passed to DetailActCls as the "gif" extra.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // Hides the progress icons 11 to 15, which this exercise does not use.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView txt = findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the view. If the asset cannot
            // be read, the view gets no frames and the countdown still starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon for this step with colorRojo, replacing its own colours (SRC_IN).
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copies of the field values taken now, sent as extras when the info panel is tapped.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout InfoEjercicio = findViewById(R.id.info);
        InfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner.........................................................................................................

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner stays hidden when any of the monthly, biyearly or yearly flags is true; only
        // when all three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);

                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textaccion = findViewById(R.id.textPausa);
        textaccion.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40, so duration1 below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // initialize text to speech manager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // initialize countdown timer with a tick of every 100 milliseconds.

        long duration1 = duration * 1000;

        // Ticks every 100 ms; the view shows whole seconds, so l = 39950 displays 39.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long l) {
                // A paused or cancelled tick leaves timeRemaining at its last value, so a later
                // resume starts from that point.
                if (!isPaused && !isCanceled) {
                    // set the current timer value to the text view
                    textView.setText(String.valueOf(l / 1000));
                    // remaining time as a percentage of the full duration
                    int value = (int) (l / (duration * 10));
                    // Example: l = 20000 with duration 40 gives 20000 / 400 = 50; the first tick
                    // near 40000 gives 100.
                    progressBar.setProgress(value);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both the whistle and the spoken name are on unless the user has stored false for
                // "pito" or "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);

                }

                progressBar.setProgress(0);

                Intent intent2 = new Intent(P5.this, M5.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so the next
                // exercise starts with no back stack to this one.
                finishAffinity();

            }
        };

        // Starts right after setup; onStart also runs next but leaves it alone because
        // resumeOnStart is still false.
        countDownTimer.start();


        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Building the dialog also shows it; pausing follows, so the countdown halts while
                // the dialog is open.
                DialogCerrarRutina mSliderDialog = new DialogCerrarRutina(P5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a fixed store-page text through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }

                //Continuar.....................................................................................

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from the last recorded tick, not from the full 40 seconds.
                long duration1 = timeRemaining;

                // Cancels any earlier timer so two countdowns never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but the progress still divides by
                // the full duration, so resuming with 20000 ms left shows 50 at once.
                countDownTimer = new CountDownTimer(duration1, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // set the current timer value to the text view
                            textView.setText(String.valueOf(l / 1000));
                            // remaining time as a percentage of the full duration
                            int value = (int) (l / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = l;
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
                            String ttsText = ejercicioName;
                            ttsManager.initQueue(ttsText);
                        }

                        progressBar.setProgress(0);

                        Intent intent2 = new Intent(P5.this, M5.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };

                countDownTimer.start();

            }
        });
        //pausa

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer stops on its next tick when it sees this flag.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }

            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both flags are set before leaving so the old timer cancels itself and onStop
                // does not try to resume it.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicio0Name;
                    ttsManager.initQueue(ttsText);
                }

                // Goes back to M4 and speaks the name loaded from z59; finish() closes only this
                // activity, unlike the finish path, which uses finishAffinity.
                Intent intent2 = new Intent(P5.this, M4.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);

                }

                // Skips ahead to M5 like the countdown's onFinish does, but without the whistle
                // and with finish() instead of finishAffinity.
                Intent intent2 = new Intent(P5.this, M5.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar click handler, so the resume also speaks the continue prompt
            // when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resuming; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it opens the exit dialog and pauses, like the
        // close button.
        DialogCerrarRutina mSliderDialog = new DialogCerrarRutina(P5.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back only dismisses it; the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown
            // resumes only when the screen's continuar view is tapped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Marks the stop as intended so onStop does not arm resumeOnStart while this
                    // activity finishes.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    //BANNER

    private AdView mBottomBanner;

    /**
     * Called only when no subscription flag is set, which is the only path that loads an ad.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();
        // The listener added after loadAd has empty callbacks, so load and close events do
        // nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    public void onResume() {
        super.onResume();

        // mBottomBanner is assigned in onCreate even for subscribers, so the hidden banner is
        // still resumed, paused and destroyed here.
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }


}
