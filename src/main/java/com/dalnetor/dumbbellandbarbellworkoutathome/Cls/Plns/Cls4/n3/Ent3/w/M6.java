/*
 * Runs one timed exercise step of a workout: it shows the exercise title, its looping GIF, a
 * countdown text and a progress bar, and announces actions by speech when the "voz" preference
 * allows. A countdown starts as soon as the screen is created; play, pause, the info and detail
 * buttons, the close dialog and the lifecycle callbacks all steer it through the shared isPaused
 * and isCanceled flags and the saved timeRemaining. When the countdown ends, or the right arrow is
 * pressed, the screen opens P7 and closes itself; the left arrow opens P6 instead. A bottom ad
 * banner is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.C4N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.DialogInfoClases4Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences; the "voz" and "pito" keys are read from here and count as
     * enabled when absent.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    /**
     * Countdown length in whole seconds; the progress formulas divide by it, so it must stay above
     * zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Pause requests are recorded only in this flag; a running timer cancels itself on its next
     * tick when it sees the flag set.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so no tick keeps updating the views and onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;

    private long timeRemaining = 0; // Remaining time of the current countdown
    /**
     * Replaced by a new instance on each press of play, so only the latest timer is the one that
     * onStop cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart knows to restart it from
     * timeRemaining.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is the private mode, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the product id has never been stored, which makes an unknown subscription
     * count as inactive.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes the value synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    /**
     * Method to display the activity
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused freezes the countdown while the dialog is open; it
        // stays frozen until play is pressed again.
        buttonInfo.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno3(M6.this);
            }
        });

        // Definir el ejercicio z73
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        // Passed unchanged to the detail screen under the "video" key.
        ejercicioVideo = "CfPpScpPQVc";
        // Name of the following exercise, spoken when moving forward or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.z102);

        // Set the imageView
        ImageView im = (ImageView) findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_04);

        // Set the textViewTitulo
        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        // gifImageView to set our gif image to display it
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole asset into memory before it is handed to the view; on an IOException the
        // view stays empty and the rest of the setup still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Handle exception
        }

        // When you click the ImageButton, a new Activity is opened, whose content is now defined in the string file
        String str = ejercicioName;
        // Effectively final local copies, so the anonymous listener below can capture them.
        String strDesc = ejercicioDesc;
        String strGif = ejercicioGif;
        String strVideo = ejercicioVideo;

        // Set the ImageButton

        ImageView pl1 = (ImageView) findViewById(R.id.ejer6);
        pl1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout c1 = (LinearLayout) findViewById(R.id.info);
        c1.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      // Pauses before leaving, so the countdown does not keep
                                      // running or jump to P7 while the detail screen is in front.
                                      gifImageView.stopAnimation();
                                      isPaused = true;
                                      Intent myIntent = new Intent(M6.this, DetailActCls.class);
                                      myIntent.putExtra("titulo", str);
                                      myIntent.putExtra("desc", strDesc);
                                      myIntent.putExtra("gif", strGif);
                                      myIntent.putExtra("video", strVideo);
                                      M6.this.startActivity(myIntent);
                                  }
                              }

        );

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);

        // Modifica este valor para cambiar la duración de la cuenta regresiva
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Si está activo quita los anuncios
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag picks the branch: when it is false the banner is loaded,
            // whatever the biyearly and yearly flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            // Anuncios si no hay suscripción
            setUpBottomBanner();
        }

        ImageView iv_play = (ImageView) findViewById(R.id.continuar);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the canceled flag when starting the timer
                // Resumes from the value saved at the last tick, so a pause loses at most one 100
                // ms step.
                long remainingTime = timeRemaining; // Start from the saved time
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two countdowns never drive the same views
                    // at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the timer when paused or canceled
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Here duration is the int field in seconds, so for 20 seconds the
                            // divisor is 200: 15,000 ms left gives 75, and the full 20,000 ms
                            // gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speech runs only when the voice setting is on, which is its default.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView iv_pause = (ImageView) findViewById(R.id.pausa);
        iv_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; it stops itself on its next tick once isPaused
                // is set, and timeRemaining keeps the last value for play.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;
            }
        });

        ImageView iv_left = (ImageView) findViewById(R.id.left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Also setting isCanceled stops the running timer on its next tick and keeps
                // onStop from arranging a resume after finish.
                isCanceled = true; // Set the flag when the left button is pressed
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ej = ejercicioName;
                    String frase = pausa + ej;
                    ttsManager.initQueue(frase);
                }
                // No animation on the switch, so the exercise sequence appears to change in place.
                Intent intent = new Intent(M6.this, P6.class);
                M6.this.startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView iv_right = (ImageView) findViewById(R.id.right);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same shutdown as the left arrow, but the speech names the next exercise and P7
                // is opened.
                isCanceled = true; // Set the flag when the right button is pressed
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ej = ejercicioNext;
                    String frase = pausa + ej;
                    ttsManager.initQueue(frase);
                }
                Intent intent = new Intent(M6.this, P7.class);
                M6.this.startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The GIF and countdown are frozen after the dialog is built; Continue in the
                // dialog does not restart them.
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses so the countdown does not finish and jump to P7 while the share chooser
                // is open.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                M6.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end, so it visibly drains
        // as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Built before onCreate returns, so it exists before any click listener above can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Shadows the field with the length in milliseconds; the tick code below must divide by
        // 1000 to get back to seconds.
        final long duration = this.duration * 1000; // convertir a milisegundos

        // The first countdown starts at once with the full length and a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Cancel the timer when paused or canceled
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With 20,000 ms the divisor is 20,000 / 1000 * 10 = 200, the same scale the
                    // play button uses, so 20,000 ms left gives 100.
                    int progress = (int) (millisUntilFinished / (duration / 1000 * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click so that a later onStart does not resume a
            // second time.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for resume; a paused or cancelled one
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the countdown and the
        // GIF.
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a countdown runs out, from either the first timer or one created by play.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle depends on the "pito" preference, which defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ej = ejercicioNext;
            String frase = pausa + ej;
            ttsManager.initQueue(frase);
        }
        // Moves on to P7 and finishes this screen, so going back does not return to a finished
        // countdown.
        startActivity(new Intent(this, P7.class));
        overridePendingTransition(0,0);
        finish();
    }

    // AdMob banner
    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device with the AdMob SDK.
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
        // Forwards the activity lifecycle to the banner, so ad loading pauses, resumes and is
        // released along with the screen.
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
     * Building an instance shows a dialog at once; the object itself is not kept, and all work
     * happens in its constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back simply closes it like the close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so no further tick updates
                    // the views.
                    isCanceled = true; // Set the flag when the exit button is pressed
                    // Closes this activity and those below it in the same task before C4N3E3 is
                    // started on top.
                    M6.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; isPaused stays true, so the user must press play to
                    // resume the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
