/*
 * Runs a 60-second rest countdown before the next exercise. It loads that exercise's title,
 * description and GIF, and shows a bottom banner unless a stored subscription flag is set. A timer
 * ticking every 100 ms updates a seconds label and a progress bar. When the timer finishes, it can
 * whistle and speak, then opens MainActivity24 and clears the task. The buttons coordinate through
 * the shared fields isPaused, isCanceled and timeRemaining. Pausing makes the running timer cancel
 * itself on its next tick, and continuing builds a fresh timer from the last remaining time.
 * onStop and onStart use resumeOnStart to pause and resume automatically when the screen is
 * hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * True while the countdown should not advance. It is set by pause, info, share and close
     * actions and by onStop, and cleared only by the continue button. Each tick checks it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen through left, right or the exit dialog. Like isPaused,
     * it stops the timer on the next tick, and it also keeps onStop from scheduling an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, used as the length of the timer
     * built on continue. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart resumes it once and clears
     * the flag.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Name of the preference file that holds subscription flags keyed by SKU id. It is opened with
     * mode 0, which is private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any SKU that was never stored, so a fresh install counts as unsubscribed
     * and shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        return getPreferenceObject().getBoolean(skuId, false);
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String skuId, boolean value) {
        getPreferenceEditObject().putBoolean(skuId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the screen in portrait, so the countdown state does not have to survive a
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource. ejercicio0Name is what gets spoken when
        // moving back with the left button.
        ejercicio0Name = getResources().getString(R.string.man_m8_8);
        ejercicioName = getResources().getString(R.string.man_m8_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
        ejercicioGif = "man_m8_8.gif";
        ejercicioVideo = "kGWLLbB3Wy0";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. If the asset is
        // missing, the view stays empty and the rest of the setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {
        }

        ImageView iconoEjercicio = (ImageView) findViewById(R.id.ejer24);
        iconoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies so the click listener below can capture the values.
        final String titleValue = ejercicioName;
        final String descValue = ejercicioDesc;
        final String gifValue = ejercicioGif;
        final String videoValue = ejercicioVideo;
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the countdown and animation, then opens the detail screen
        // with the title, description, GIF name and video id as extras.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(((Pause_24.this)), DetailActCls.class);
                intent.putExtra("titulo", titleValue);
                intent.putExtra("desc", descValue);
                intent.putExtra("gif", gifValue);
                intent.putExtra("video", videoValue);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            // The banner is hidden without loading any ad request.
            mBottomBanner.setVisibility(View.GONE);

        } else {
            setUpBottomBanner();
        }

        TextView txtPausa = (TextView) findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both are
        // read with a default of true, so they are on until explicitly stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_24.this);

        // The rest length in seconds, parsed from a fixed string: 60.
        String date = "60";
        duration = Integer.parseInt(date);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so as the progress value falls, the bar empties
        // from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_24.this);

        // 60 * 1000 = 60000 ms. The product is computed as an int and then widened to long.
        final long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the info dialog. The countdown stays paused afterwards until continue is
                // pressed.
                new DialogInfoClase9Entreno1(Pause_24.this);


            }
        });

        // Ticks every 100 ms, so pausing takes effect within one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Setting isPaused or isCanceled makes the running timer cancel itself on its
                // next tick, within about 100 ms.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives a percentage of the full 60 s. For example,
                    // 45000 / 600 = 75 and 6000 / 600 = 10, which matches a bar whose maximum is
                    // 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the next exercise name when those switches are on, then
            // moves on.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {
                    final String Text = ejercicioName;
                    ttsManager.initQueue(Text);

                }

                // Empties the bar, because the last tick may have left a small value.
                progressBar.setProgress(0);

                final Intent newIntent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(newIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity24 does not return to this rest screen.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button shows the exit confirmation and pauses the countdown.
                // Dismissing the dialog leaves the countdown paused.
                new Pause_24.DialogCerrarRutina(Pause_24.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareImageView = (ImageView) findViewById(R.id.buttonShare);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser. Because the countdown
                // is paused first, it does not run out while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Announces the resume phrase when voice is on. The same tap is simulated from
                // onStart, so an automatic resume is announced too.
                if (sharedPref.getBoolean("voz", true)) {
                    final String Text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Text);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last recorded tick rather than restarting
                // the old one, which is cancelled first.
                long timer = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer has the same tick and finish behaviour as the first one, but lasts
                // timeRemaining ms. Because the percentage is still computed against duration, the
                // bar continues from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(timer, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String Text = ejercicioName;
                            ttsManager.initQueue(Text);
                        }

                        progressBar.setProgress(0);
                        final Intent newIntent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(newIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // The pause button only sets the flag and speaks. The running timer notices the flag on
        // its next tick and cancels itself, while timeRemaining keeps the last unpaused value.
        ImageView detener = (ImageView) findViewById(R.id.pausa);
        detener.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String Text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Text);

                }

            }
        });


        // Going back to the previous exercise sets both flags, so the timer stops and onStop does
        // not schedule a resume. Using finish rather than finishAffinity leaves earlier activities
        // in the task.
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    final String Text = ejercicio0Name;
                    ttsManager.initQueue(Text);

                }

                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest and opens MainActivity24 straight away, speaking the exercise name the
        // same way the timer's finish does.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String Text = ejercicioName;
                    ttsManager.initQueue(Text);

                }

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    /**
     * Restarts the GIF every time the screen becomes visible. If a running countdown was
     * interrupted by onStop, it resumes by simulating a tap on the continue button.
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

    /**
     * Only a countdown that is actually running gets marked for resume. One the user paused or
     * left stays paused when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is never called, so Back never closes the screen directly. It shows the exit
     * confirmation and pauses, as the close button does.
     */
    @Override
    public void onBackPressed() {

        new Pause_24.DialogCerrarRutina(Pause_24.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Loads one banner ad request, built with the test device id constant. The listener callbacks
     * take no action.
     */
    private void setUpBottomBanner() {

        final AdRequest request_bottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request_bottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }



            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.

            }
        });
    }

    /**
     * Forwards the lifecycle to the banner. The null checks cover the case where the view lookup
     * found no banner.
     */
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Creating an instance builds and shows a dialog with no title, a transparent background and
     * cancellation by tapping outside. The instance itself keeps no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // The dialog uses the context passed in, which every caller here supplies as this
            // activity.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, so the countdown
            // stays paused until the screen's own continue button is used.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Setting isCanceled before finish keeps onStop from marking the countdown for
                    // resume. Then the exercise list screen opens.
                    isCanceled = true;
                    finish();
                    Intent intent5 = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    startActivity(intent5);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

}
