/*
 * Runs a ten-second "get ready" countdown before a giant-set exercise, showing the exercise GIF
 * from assets, a reversed progress bar, the seconds left and an optional ad banner. Each tick
 * updates the text, the bar and timeRemaining. When the countdown ends, it plays a whistle and
 * speaks the exercise name if the preferences allow, then opens MainActivity5 and closes the
 * task's stacked screens. Buttons and dialogs never cancel the timer directly: they set isPaused
 * or isCanceled, and the next tick cancels it. Continue builds a fresh timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause and later resume a running countdown
 * automatically.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription flags; the "pito" and "voz" sound
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /*Google Ad Banner*/
    private AdView mBottomBanner;

    /**
     * Filled in onCreate: ejercicioName is the title, is spoken at the finish and on the forward
     * button, and is sent to the detail screen; ejercicio0Name is spoken only when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Listeners write these flags and every timer tick reads them; isCanceled marks that the
     * screen is being left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, and the length of the timer that continue creates;
     * it is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, and cleared by the first onStart
     * that uses it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context keeps the same file whichever
     * activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so with no stored subscription the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItem, value);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";
        TextView textViewEjercicio = (TextView) findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before being handed to the view; if the read fails,
        // the view keeps no animation and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio5 = (ImageView) findViewById(R.id.ejer5);
        ejercicio5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels in the red color, keeping its shape.
        ejercicio5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageInfo = (ImageView) findViewById(R.id.image);
        imageInfo.setImageResource(R.drawable.clases_b_07);

        // Final copies let the anonymous listener below capture the current exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout tuLayout = (LinearLayout) findViewById(R.id.info);
        tuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag makes the next tick cancel the countdown, and because it is set, onStop
                // will not arm resumeOnStart, so after the detail screen the countdown stays
                // paused until continue is pressed.
                isPaused = true;
                Intent i = new Intent(Pause_5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads: when it is false
        // setUpBottomBanner runs, and every other path leaves the banner hidden.
        boolean isSubcriptionEnabled = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (!isSubcriptionEnabled) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            isSubcriptionEnabled = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubcriptionEnabled) {
                mBottomBanner.setVisibility(View.GONE);
                isSubcriptionEnabled = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubcriptionEnabled) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textViewPeq = (TextView) findViewById(R.id.textPausa);
        textViewPeq.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, so temps below is 10 × 1000 = 10,000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before any timer or button can queue speech through it.
        ttsManager.init(this);

        long temps = duration * 1000;
        /*PAUSE INFO Alert*/
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet DialogInfogs = new DialogInfoGiantSet(Pause_5.this);
            }
        });

        // PAUSE COUNTDOWN TIMER
        countDownTimer = new CountDownTimer(temps, 100) {
            // Ticks every 100 ms, so a pause flag set between ticks takes effect at most one
            // interval later.
            public void onTick(long millisUntilFinished) {

                // If user press the pause button then pause the timer and canceled.
                if (isPaused || isCanceled) {
                    // Stopping from inside the tick lets the click handlers pause the countdown
                    // without holding a reference to the timer.
                    cancel();
                } else {
                    // Integer division truncates, so 9,950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 10 the divisor is 100, so 7,500 ms gives progress 75 and the
                    // full 10,000 ms gives 100.
                    int Time = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(Time);

                    // Any time that passes after this last tick is not subtracted, so a resumed
                    // countdown starts from this value.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both switches default to true when the preference has never been set.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity5 does not return here.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // CERRAR PAUSE
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog shows it at once; pausing here keeps the countdown stopped
                // while the user decides.
                DialogCerrarRutina Closedialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // PAUSE SHARE BUTTON
        ImageView countinueShare = (ImageView) findViewById(R.id.buttonShare);
        countinueShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser; the flag keeps the
                // countdown paused after the user comes back.
                Intent shareintent = new Intent(Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareintent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareintent, "Share with"));
            }
        });

        // PAuSA - CONTINUAR
        ImageView countinue = (ImageView) findViewById(R.id.continuar);
        countinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the button, onStart triggers this handler through performClick, so an
                // automatic resume also speaks the continue phrase.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's value, e.g. 6,300 ms left restarts a 6,300 ms
                // timer; if no tick has run yet this is 0.
                long temps = timeRemaining;
                // Cancelling first keeps a second press while running from leaving two timers that
                // each update the screen and each open MainActivity5 when they finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, so a change to one must be made
                // in both.
                countDownTimer = new CountDownTimer(temps, 100) {
                    public void onTick(long millisUntilFinished) {
                        // If user press the pause button then pause the timer and canceled.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int Time = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(Time);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; the next tick sees isPaused and stops it,
                // keeping timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // ATRAS ACTIVITY CLASE  MAIN 4
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and stops onStop from
                // scheduling a resume on this finishing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, unlike the timer's finishAffinity, leaves earlier activities in the
                // task.
                finish();
            }
        });

        //DELANTE ACTIVITY CLASE MAIN 5
        ImageView delante = (ImageView) findViewById(R.id.right);
        delante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to the exercise screen the
                // timer would have opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

  @Override
    protected void onStart() {

        super.onStart();
        // Runs on every start, so the GIF animates again even while the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resumed timer starts from timeRemaining exactly
            // as a manual continue would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; a countdown the user had paused is left paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    //Boton para ir atras en el movil
    @Override
    public void onBackPressed() {
        // The back key does not leave directly: it opens the close dialog and pauses, and leaving
        // happens only through that dialog's exit button.
        DialogCerrarRutina Close = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request names a test device identifier before the banner loads it.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // Forwards the activity's lifecycle to the AdView; the null checks cover the case where
        // the banner was never found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        //For base ad banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //For base ad banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // CERRAR RUTINA EN PAUSA
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed; callers keep no reference
         * to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means the back key or a tap outside closes it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops onStop from scheduling a resume, because this screen is
                    // finishing and the user returns to Clase13ActivityEntreno7.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the timer; the countdown stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
