/*
 * Runs a 60-second rest screen before the next exercise. It shows the coming exercise's title, its
 * GIF from the assets and a countdown with a progress bar, then opens MainActivity7 when the count
 * ends. The countdown, the button handlers, the lifecycle callbacks and the close dialog all share
 * the isPaused, isCanceled and timeRemaining fields. A handler only sets isPaused, and the running
 * timer cancels itself on its next tick; the continue button then builds a fresh timer from
 * timeRemaining. Arrow buttons jump to the previous or next exercise screen, and an ad banner
 * loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioName0, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Set by every handler that covers or leaves the screen. The timer reads it only on its next
     * tick, so a pause takes effect up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen and cleared only by the continue button. onStop checks
     * it so that a screen being left is not scheduled to resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts the count
     * from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown interrupted by onStop is waiting for onStart to resume it.
     */
    private boolean resumeOnStart = false;

    //   ====  ADS ====
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // ==== PREFS ====
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag from PREF_FILE; an absent key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns only once the value is
     * stored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean available){
        getPreferenceEditObject().putBoolean(itemId, available).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioName0 is spoken by the left arrow before it opens MainActivity6. ejercicioName
        // is spoken when the count ends or the right arrow opens MainActivity7, and it is also the
        // title shown here.
        ejercicioName0 = getResources().getString(R.string.barra_m1_10);
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";

//        ----------------------------------------------------------------------------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
//        ----------------------------------------------------------------------------------------
//        gif animation from assets --------------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView takes a byte array. If the
            // asset cannot be opened, the exception is swallowed and the view stays blank.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
//        ----------------------------------------------------------------------------------------
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
//        ----------------------------------------------------------------------------------------
//        hide the banner for any active subscription
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three flags hides the banner; only when none is set is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
//        ----------------------------------------------------------------------------------------
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);
//        Load the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds, here 60; the progress formula below divides by it.
        duration = Integer.parseInt("60");
//        Get handler to progress bar and textview
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the filled part shrinks toward the
        // opposite end as progress falls.
        progressBar.setRotation(180F);
        textView = findViewById(R.id.timer);
//        Initialize the text to speech manager
        ttsManager = new TTSManager();
        ttsManager.init(this);
//        Start Timer
        long time = duration * 1000;
//        info clases b --------------------------------------------------------------------------
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it. The countdown stops at its next tick and stays
                // stopped until the continue button is pressed.
                new DialogInfoClase9Entreno9(Pause_7.this);
            }
        });
//        timer --------------------------------------------------------
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer cannot be restarted, so it cancels itself here;
                // resuming creates a new timer instead.
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the remaining share in hundredths: with duration 60 the divisor is
                    // 600, so 60000 ms gives 100, 30000 gives 50 and 450 gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each obey their own preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEjercicio = ejercicioName;
                    ttsManager.initQueue(nextEjercicio);
                }
                progressBar.setProgress(0);
                // finishAffinity also finishes the activities beneath this one in the task that
                // share its affinity, so back from MainActivity7 does not return here.
                Intent newActivity = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(newActivity);
                // Zero animation ids turn off the transition between the two screens.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
//        ----------------------------------------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog shows it. Setting isPaused freezes the count, and dismissing
                // the dialog with its close or continue buttons leaves it frozen.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//        ----------------------------------------------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because the count is already paused, onStop does not schedule an automatic
                // resume, so the count stays paused after sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
//        ----------------------------------------------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When voice is on, the resume phrase is spoken before the count restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String resumen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumen);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels a timer that may still be running, for example when continue is pressed
                // without a pause. Otherwise two timers would tick and both would open
                // MainActivity7.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the value saved at the last tick. Its callbacks repeat the first
                // timer's, so a change to one belongs in both.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextEjercicio = ejercicioName;
                            ttsManager.initQueue(nextEjercicio);
                        }
                        progressBar.setProgress(0);
                        Intent newActivity = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(newActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
//        ----------------------------------------------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the value from the last tick that ran.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resumen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resumen);
                }
            }
        });
//        ----------------------------------------------------------------------------------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the timer and keeps onStop from scheduling a resume. finish()
                // closes only this screen, unlike finishAffinity at the end of the count.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEjercicio = ejercicioName0;
                    ttsManager.initQueue(nextEjercicio);
                }
                Intent newActivity = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//        ----------------------------------------------------------------------------------------
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the break and goes straight to the coming exercise, announcing
                // its name when voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEjercicio = ejercicioName;
                    ttsManager.initQueue(nextEjercicio);
                }
                Intent newActivity = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//        ----------------------------------------------------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, and resumes a countdown onStop
        // paused. After the detail screen or the share chooser the countdown stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click. The continue handler then restarts the
        // GIF and a new timer from timeRemaining, and speaks the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is suspended. A count already paused by a button or dialog stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it pauses and asks
        // through the dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the close dialog. The exit button ends this routine and
     * opens Clase9ActivityEntreno9. The other two buttons only dismiss, leaving the count paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, just like the close
            // button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
//            ----------------------------------------------------------------------------------------
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
//            ----------------------------------------------------------------------------------------
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume, so the countdown cannot
                    // restart before the screen closes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno9.class));
                }
            });
//            ----------------------------------------------------------------------------------------
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
//    ============================================================================================

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The listener callbacks are empty and
        // change nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed along with the activity. The null check
        // covers a layout without the banner view.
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
