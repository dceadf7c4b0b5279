/*
 * Shows a 60-second rest countdown before the next exercise. The screen shows that exercise's name
 * and looping GIF and ends by opening MainActivity16. One CountDownTimer at a time updates a
 * seconds label and a progress bar. The shared flags isPaused and isCanceled make the next tick
 * cancel that timer, and timeRemaining keeps the last ticked value so that the continue button can
 * build a fresh timer from it. Pause, info, share, close and back only set isPaused. Skip
 * left/right and the exit dialog set isCanceled and leave the screen. onStop and onStart pause and
 * resume a running countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private AdView mBottomBanner;

    /**
     * Opens the file with mode 0, which is MODE_PRIVATE, so only this app can read it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved subscription is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * commit() writes synchronously on the calling thread, so the value is on disk when this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every control that stops or leaves the countdown; the running timer does not stop at
     * once but cancels itself on its next tick.
     */
    private boolean isPaused=false;
    /**
     * Set only when leaving the screen (left, right, exit in the dialog); continue clears it
     * again.
     */
    private boolean isCanceled=false;
    /**
     * Last millisUntilFinished seen by a running tick. Continue restarts from this value, so it
     * stays 0 until the first tick stores one.
     */
    private long timeRemaining= 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous exercise's name, spoken only by the left button before it opens
        // MainActivity15.
        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.barra_m9_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_4);
        ejercicioGif = "barra_m9_4.gif";
        ejercicioVideo = "qIvyeeHmMRQ";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer16);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        // Final copies so that the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc =ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Stops the GIF and marks the countdown paused before opening the detail screen, so the
        // rest timer halts while the user reads.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }

        });

        //AD
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden and the nested
        // checks set the same GONE state again; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

         // Sound settings come from the default preferences, not from PREF_FILE; both "pito"
         // (whistle) and "voz" (voice) default to on.
         sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time ="60";
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it draw in the opposite direction as the progress
        // falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is int, so 60 * 1000 = 60000 is computed in int and then widened to long.
        long durationMillis=duration*1000;
        //cuadro información
        ImageView info1 = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the countdown before building the info dialog; as with the other dialogs, only
        // the continue button restarts the timer.
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClase16 dialogInfo = new DialogInfoClase16(Pause_16.this);
            }
        });


          //CUENTA ATRAS
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // After a pause or cancel, the first tick calls cancel() instead of updating, so
                // neither the label nor timeRemaining changes after that point.
                if (!isPaused && !isCanceled) {

                    // Integer division floors the seconds: 59900 ms shows 59 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600 for 60 seconds, so progress counts down from 60000 /
                    // 600 = 100 at the start; 30000 ms left gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name of the coming exercise both play before the
                // switch, each gated by its own preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_16.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String txt2Enunciar = ejercicioName;
                    ttsManager.initQueue(txt2Enunciar);
                }
                progressBar.setProgress(0);
                Intent intentc = new Intent(Pause_16.this, MainActivity16.class);
                Pause_16.this.startActivity(intentc);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, while the left and right buttons only finish this one.
                Pause_16.this.finishAffinity();

            }
        };

        // Started only once here. The continue button replaces it with a new timer rather than
        // resuming this one.
        countDownTimer.start();


        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Dismissing the dialog leaves isPaused true, so the
        // countdown stays stopped until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView shareButton = (ImageView)findViewById(R.id.buttonShare);
        // Pauses the countdown before handing a plain-text message to the system share chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        //continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resumes by rebuilding the timer. The remaining time is copied first, the old timer is
        // cancelled, and a new one runs from that value with the same tick and finish logic as the
        // original.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String txt2Enunciar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt2Enunciar);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused=false;
                isCanceled =false;

                // Example: pausing at 42300 ms left makes the new timer count 42300 ms, so the
                // label resumes at 42 and the bar at 42300 / 600 = 70.
                long remainingTime = timeRemaining;
                // Cancelling the previous timer ensures two timers never write to the same label
                // and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if paused or canceled
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_16.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String txt2Enunciar = ejercicioName;
                            ttsManager.initQueue(txt2Enunciar);
                        }
                        progressBar.setProgress(0);
                        Intent intentc = new Intent(Pause_16.this, MainActivity16.class);
                        Pause_16.this.startActivity(intentc);
                        overridePendingTransition(0, 0);
                        Pause_16.this.finishAffinity();
                    }
                };
                countDownTimer.start();


            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Pausing stops the GIF, lets the running timer cancel itself on its next tick, and
        // announces the pause if voice is enabled.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String txt2Enunciar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt2Enunciar);
                }            }
        });
        ImageView leftButton = (ImageView)findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags first makes any tick that still arrives cancel the timer
                // instead of touching the views during the switch.
                isPaused=true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String txt2Enunciar =ejercicio0Name;
                    ttsManager.initQueue(txt2Enunciar);
                }
                Intent intent0 = new Intent(Pause_16.this, MainActivity15.class);
                Pause_16.this.startActivity(intent0);
                overridePendingTransition(0, 0);
                Pause_16.this.finish();
            }
        });
        ImageView rightButton = (ImageView)findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause and opens MainActivity16 at once, the same target
                // the countdown reaches when it finishes.
                isPaused=true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String txt2Enunciar =ejercicioName;
                    ttsManager.initQueue(txt2Enunciar);
                }
                Intent intent1 = new Intent(Pause_16.this, MainActivity16.class);
                Pause_16.this.startActivity(intent1);
                overridePendingTransition(0, 0);
                Pause_16.this.finish();
            }
        });

    }

    /**
     * Runs on first start as well; resumeOnStart is false then, so only the GIF starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing the click on continue reuses its logic: the voice cue, clearing the flags
            // and rebuilding the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen left view is marked for automatic
        // resume. One the user had paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action. The screen stays open, paused, behind the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed, so callers create it with new
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it like the close and continue
            // buttons, and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ivCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ivSalirDialog = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ivContinuarDialog = (Button) dialog.findViewById(R.id.buttonContinuar);

            ivCerrarDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Marks the timer cancelled so it cannot reach onFinish, finishes this screen and
            // opens ClaseB_16Activity.
            ivSalirDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled =true;
                    finish();
                    startActivity(new Intent(getApplicationContext()
                            , ClaseB_16Activity.class));
                }
            });

            // Only dismisses. The countdown resumes only through the screen's own continue button.
            ivContinuarDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID added as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing an ad change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    /**
     * Forwards the activity lifecycle to the banner. The null check covers the case where the
     * banner view was not found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity, matching the resume above.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
