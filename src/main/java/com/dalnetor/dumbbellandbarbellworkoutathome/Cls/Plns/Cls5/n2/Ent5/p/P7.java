/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, counts 55 seconds down on a text view and a rotated progress
 * bar, then opens the next exercise screen with an optional whistle and spoken name. Pausing is
 * cooperative: click handlers and onStop set isPaused or isCanceled, and the running timer cancels
 * itself on its next tick after saving what is left in timeRemaining. The continue button, which
 * onStart also triggers after a stop, replaces the timer with a new one started from
 * timeRemaining. Subscription flags in a private preference file decide whether an ad banner
 * loads, and the banner follows the activity's resume, pause and destroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when moving back to the previous screen. The others go to the
     * detail screen, and ejercicioName is also spoken when the countdown ends or the user skips
     * ahead.
     */
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicio0Name;
    /**
     * Preference file holding the subscription flags, opened in private mode (0) by the helpers
     * below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to each banner ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also used in the progress formula, so the bar scale
     * follows it.
     */
    private int duration;
    private TextView textView;

    private AdView mBottomBanner;


    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the countdown; each tick checks it and cancels the timer when
     * it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by skipping, going back or exiting, so a timer still ticking
     * stops instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts from this
     * value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that the timer was running when the activity stopped, so onStart can resume it; a
     * timer the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * commit writes synchronously, so the flag is stored by the time the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();

    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btn_info = findViewById(R.id.buttonInfoClases);
        // The info icon opens the info dialog and sets the pause flag, which stops the timer on
        // its next tick.
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(P7.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z73);

        ejercicioName = getResources().getString(R.string.z102); //NOMBRE DEL EJERCICIO EN EL OBJETO PRINCIPAL

        ejercicioDesc = getResources().getString(R.string.Desc_z102); //DESCRIPCIÓN DEL EJERCICIO

        ejercicioGif = "z102.gif"; //Gif del ejercicio

        ejercicioVideo = "qWGC6RQJqGk"; //video del ejercicio

        TextView ejeName = findViewById(R.id.titulo);
        ejeName.setText(ejercicioName);


        this.gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before giving it to the GIF view. If the asset
            // cannot be opened, the view stays empty and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Copied into final locals so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout btnInfo = findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });





        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether an ad loads. The nested checks run only when that
        // flag is already true, and they keep the banner hidden.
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


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The sound and voice switches come from the default preferences, not from PREF_FILE, and
        // both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P7.this);
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains in the reverse direction as the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 55 seconds gives 55000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 maps the remaining time to a 0 to 100 scale: with 55
                    // s, 55000/550 = 100 at the start and 27500/550 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A flag set elsewhere makes this tick cancel the timer, so up to one 100 ms
                    // interval can pass before it actually stops.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {


                // Plays the whistle unless the "pito" preference was turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the same task, so the
                // next exercise opens without earlier screens behind it.
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog never resumes the timer; after dismissing it, the user resumes with
                // the continue button.
                new DialogCerrarRutina(P7.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise, and it stays paused after returning until continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        // onStart also clicks this button after a stop that interrupted a running timer, so that
        // resume speaks the continue phrase as well.
        final ImageView btn_restart = findViewById(R.id.continuar);
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();

                // Cuando se presiona el botón "continuar", se reanuda el cronómetro
                isPaused = false;
                isCanceled = false;
                // Restarts from the time saved at the last running tick. Progress is still divided
                // by the full duration, so the bar carries on from where it stopped instead of
                // refilling.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancels the old timer first so two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag; the timer cancels itself on its
                // next tick, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();




                // Cuando se presiona el botón "Detener", se detiene el cronómetro
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }


            }
        });





        // Going back uses finish, not finishAffinity, so only this screen is removed.
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Se detiene el cronómetro y se vuelve al ejercicio anterior
                isPaused = true;
                // Setting the flags keeps onStop, which runs once the new screen covers this one,
                // from marking the timer for resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }


                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Se detiene el cronómetro y se pasa al ejercicio siguiente
                isPaused = true;
                // Skipping ahead opens the same next screen as a finished countdown, but without
                // the whistle.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }


                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including after a pause set by
        // the user.
        this.gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was still running is marked for resume. It is cancelled directly here
        // rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of leaving, and the timer is paused while it
        // shows.
        new DialogCerrarRutina(P7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Confirmation dialog for leaving the routine. It builds and shows itself in its constructor,
     * so creating an instance is the whole call.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            // The window background is transparent so that only the layout's own shape shows.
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


                    // Marking the routine canceled stops the timer and keeps onStop from
                    // scheduling a resume; the user then returns to C5N2E5.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            C5N2E5.class));

                }
            });

            // Continue only dismisses the dialog, and the timer stays paused until the screen's
            // own continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dialog.dismiss();


                }
            });

            dialog.show();

        }

    }


    //region banner
    private void setUpBottomBanner() {
        // Builds and loads the banner request; onCreate calls this only when the monthly
        // subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner. The null check covers a layout that has no banner
        // view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
