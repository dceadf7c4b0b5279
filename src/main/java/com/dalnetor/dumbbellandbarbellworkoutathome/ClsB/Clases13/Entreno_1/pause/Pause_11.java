/*
 * Runs a ten-second "get ready" countdown before an exercise, showing the exercise title, an
 * animated GIF loaded from assets, a shrinking progress bar and the seconds left, with buttons to
 * pause, resume, share, open details, jump to the previous or next screen, or leave the routine.
 * The countdown is a CountDownTimer ticking every 100 ms. The click handlers, onStop and the timer
 * callbacks all share the isPaused and isCanceled flags, and timeRemaining carries the position
 * from a stopped timer to the one built on resume. When the countdown ends it plays a whistle and
 * speaks the exercise name, each only if its setting allows, then opens MainActivity11 and closes
 * this task's activities. A banner ad loads only when none of three subscription flags stored in a
 * private preference file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Name of the private preference file holding subscription flags as booleans keyed by product
     * id; the "pito" and "voz" sound settings are read from the default shared preferences
     * instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner ad is requested.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Setting either flag makes the running timer cancel itself on its next tick; onStop also
     * reads both to tell whether a countdown is still running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    /**
     * Last millisecond value shown by a running tick, and the starting length of the timer that
     * the resume button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also sets the progress scale, where millis divided by
     * duration*10 gives the bar value.
     */
    private int duration;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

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
     * Returns false when the product id has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes the change synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken when the left button opens the previous screen, and
        // ejercicioName is used for the title and spoken when the countdown ends or the right
        // button is pressed.
        ejercicio0Name = getResources().getString(R.string.barra_m1_2);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from the app assets; if opening or reading fails, the
        // exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer = (ImageView) findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView itemDia = (ImageView) findViewById(R.id.image);
        itemDia.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag, so the timer stops on its next tick; because isPaused is
                // then true, onStop will not arrange an automatic resume, and the countdown waits
                // for the resume button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_11.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);

            }
        });

        /////////BANNER//////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            this.setUpBottomBanner();
        }
        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_11.this);

        // 10 * 1000 = 10000 ms; the multiplication is done in int and then widened to long.
        long millisInFuture = duration * 1000; //milliseconds

        //////////INFO CLASES/////////
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown while the info dialog is shown; closing the dialog does not
                // restart it here.
                new DialogInfoGiantSet(Pause_11.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millis) {

                // Pause and cancel only set flags, and the timer cancels itself on its next tick,
                // up to 100 ms later. timeRemaining keeps the last value it saw so a resume can
                // pick up from there.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 7400 ms shows "7" and the display reads 10
                    // only at exactly 10000 ms.
                    textView.setText(String.valueOf(millis / 1000));

                    // With duration 10 the divisor is 100, so 7400 ms remaining gives progress 74
                    // and 10000 ms gives 100.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millis;
                }
            }

            public void onFinish() {
                // Both sound settings count as on when the key is absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String terms = ejercicioName;
                    ttsManager.initQueue(terms);
                }

                progressBar.setProgress(0);

                // The next screen opens with no transition animation, and finishAffinity closes
                // this activity together with those below it in the task that share its affinity.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //////////CERRAR RUTINA//////////////
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final Context context = Pause_11.this;
                // The dialog shows itself from its constructor, so the unused local does not need
                // to be kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(context);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //////////////COMPARTIR ////////////////
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Wraps the plain-text send intent in a chooser, so the user always picks the
                // target app.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //////////CONTINUAR///////////////////
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the resume phrase before restarting; this also happens when onStart
                // triggers the button on return.
                if (sharedPref.getBoolean("voz", true)) {
                    final String terms = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(terms);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value rather than from the full duration, for
                // example 4300 ms left when paused.
                long millisInFuture = timeRemaining;

                // Cancelling the previous timer first means only one timer drives the display and
                // the finish path.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millis) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millis / 1000));
                            // The divisor still uses the full duration, so the bar keeps the same
                            // scale: 4300 ms left gives progress 43.
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millis;
                        }
                    }

                    // Like the first timer, this finish path follows the "pito" and "voz" settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String terms = ejercicioName;
                            ttsManager.initQueue(terms);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //////PAUSAR////////////////
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer cancels itself within 100 ms and keeps the
                // last timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String terms = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(terms);
                }
            }
        });

        //IR A EJERCICIO ANTERIOR O SIGUIENTE///////////////////
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the timer stops on its next tick and onStop does not
                // schedule a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String terms = ejercicio0Name;
                    ttsManager.initQueue(terms);
                }

                Intent intent1 = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the countdown's finish path, which
                // calls finishAffinity.
                finish();

            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String terms = ejercicioName;
                    ttsManager.initQueue(terms);
                }

                Intent intent1 = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation every time the screen becomes visible, including while the
        // countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the resume button's handler, which builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets paused and marked for resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, since the activity is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press does not leave right away; it shows the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing here.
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
        // The null checks guard the banner lifecycle calls, because they run through the banner
        // field.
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
     * Building an instance shows the exit dialog at once; the object is not kept, and the dialog's
     * listeners capture the dialog itself.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside touch, which
            // leaves the countdown paused.
            dialog2.setCancelable(true);
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog2.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog; the countdown
            // stays paused until the resume button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled makes any live timer cancel on its next tick, so it
                    // cannot finish and open the next exercise after leaving.
                    isCanceled = true;

                    // This activity is finished before the routine screen is started from the
                    // application context.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            dialog2.show();
        }
    }

}
