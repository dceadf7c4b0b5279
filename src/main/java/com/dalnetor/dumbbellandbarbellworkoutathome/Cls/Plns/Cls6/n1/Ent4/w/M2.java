/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF read from assets, then counts down 20 seconds, updating a seconds label and a rotated
 * progress bar every 100 ms. When time runs out it can whistle and speak the next exercise before
 * moving on to P3. The buttons pause, resume, skip back to P2 or forward to P3, open details,
 * share, or ask before closing the routine. All of these coordinate through the shared isPaused
 * and isCanceled flags, which each timer tick checks. onStop and onStart use resumeOnStart to
 * carry a running countdown across the screen being hidden. A bottom banner ad loads unless a
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    /**
     * Checked by every tick. Once set, the next tick cancels the timer, so a pause takes effect
     * within about 100 ms and timeRemaining keeps the last running value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via the left, right or exit buttons. It stops ticks like isPaused, and
     * because onStop skips its resume bookkeeping when it is set, the countdown is not resumed
     * later.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Last millisUntilFinished seen by a running tick. The continuar handler builds its new timer
     * from this value.
     */
    private long timeRemaining = 0; // initialize the value of timeRemaining
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was actually running.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name announced when moving forward, whether by the right button or when the countdown
     * finishes.
     */
    String ejercicioNext;

    private GifImageView gifImageView;


    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for keys never saved, so the banner shows unless a flag was stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and reports success, which this method ignores.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog pauses the countdown. Nothing resumes it until continuar is
        // pressed.
        ImageView mainButton = findViewById(R.id.buttonInfoClases);
        mainButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno4(M2.this);

            }
        });


        // This step's content is fixed here. The GIF name is an asset path and the video value is
        // passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc= getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory because GifImageView takes a byte array. If the asset
        // cannot be read, the view is left empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final locals captured by the detail listener, holding the values set above.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejercicio2 = findViewById(R.id.ejer2);
        ejercicio2.setImageResource(R.drawable.ic_tool_8);



        // Pauses the countdown and opens DetailActCls with the "titulo", "desc", "gif" and "video"
        // extras.
        LinearLayout detail = findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent mIntent2 = new Intent(M2.this, DetailActCls.class);


                mIntent2.putExtra("titulo", titulo2);
                mIntent2.putExtra("desc", desc2);
                mIntent2.putExtra("gif", gif2);
                mIntent2.putExtra("video", video2);


                startActivity(mIntent2);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(M2.this);
        // Countdown length in seconds, so 20 s becomes 20000 ms for the first timer.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //  Check: If Subscription History is exist in preference.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags hides the banner, and no ad request is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }



        // Resume handler. The flags are cleared before the new timer starts; otherwise its first
        // tick would cancel it. Any earlier timer is cancelled first so two countdowns never run
        // at once, and the new one continues from timeRemaining.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // percent of the total duration still left
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // update the value of timeRemaining
                            timeRemaining = millisUntilFinished;
                        }else{
                            // A tick that arrives after a pause or leave stops this timer without
                            // touching timeRemaining.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless "voz" is saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String SS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(SS);
                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Pausing only sets the flag. The timer itself stops on its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String SS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(SS);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Both flags are set so that any tick still pending cancels the old timer after
                // this activity is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String SS = getResources().getString(R.string.pausa);
                    String SS2 = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name.
                    ttsManager.initQueue(SS + SS2);
                }

                Intent intent = new Intent(M2.this,  P2.class);
                startActivity(intent);
                // Zero transition animations make the switch to the previous step look instant.
                overridePendingTransition(0, 0);
                finish();





            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Same as the left button, but it announces and opens the next step, P3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String SS = getResources().getString(R.string.pausa);
                    String SS2 = ejercicioNext;
                    ttsManager.initQueue(SS + SS2);
                }

                Intent intent = new Intent(M2.this,  P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        ImageView rutina = findViewById(R.id.buttonClose);
        rutina.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Shows the exit confirmation and pauses. Dismissing the dialog does not resume;
                // continuar must be pressed.
                new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });





        // The 180-degree rotation makes the bar empty from the opposite side as progress falls
        // toward 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created here, before any click or tick can run, because the listeners above call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        final long millisInFuture = duration * 1000;

        // The first countdown uses the same tick logic as the resume timer, but starts from the
        // full duration.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // update the value of timeRemaining
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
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
        // The animation restarts on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler to rebuild the timer from timeRemaining after the
            // screen was hidden mid-countdown.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered. If the user had paused, the step stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once, instead of waiting for the next tick, so it cannot
            // finish while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * The dialog is built and shown inside the constructor, and callers discard the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mainButton = dialog.findViewById(R.id.buttonCerrar);
            final Button but1 = dialog.findViewById(R.id.buttonSalir);
            final Button but2 = dialog.findViewById(R.id.buttonContinuar);


            mainButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    // Cierra el Dialog
                    dialog.dismiss();
                }
            });

            but1.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Stops any pending ticks before the activities close.
                    isCanceled = true;

                    // finishAffinity closes this task's activities, then the routine's entry
                    // screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                }
            });


            but2.setOnClickListener(new View.OnClickListener() {

                // Only dismisses the dialog; the countdown stays paused until continuar is
                // pressed.
                public void onClick(View view) {

                    // Cierra el Dialog
                    dialog.dismiss();


                }
            });
            dialog.show();
        }
    }


    /**
     * Back is replaced by the exit confirmation. super is not called, so the activity stays open.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It is the same forward path as the right button, plus
     * an optional whistle when "pito" is not false.
     */
    private void onCountdownFinish() {
        // The last tick before finishing can leave a small value, so the bar is cleared
        // explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String SS = getResources().getString(R.string.pausa);
            String SS2 = ejercicioNext;
            ttsManager.initQueue(SS + SS2);
        }

        Intent intent = new Intent(M2.this,  P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }





    /**
     * Loads the banner ad. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {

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
        // The banner is forwarded through resume, pause and destroy. The null check guards against
        // findViewById having found no view.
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
