/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title and a GIF read
 * from assets, then counts down 40 seconds on a progress bar and a timer text. When the countdown
 * ends it can whistle and speak the exercise name, then opens M9 and finishes the task's
 * activities. The running timer shares the isPaused, isCanceled and timeRemaining fields with the
 * pause, continue, back (M8) and forward (M9) buttons. Pausing only sets a flag, which makes the
 * timer cancel itself on its next tick, and continuing builds a new timer from the time left.
 * onStop and onStart use resumeOnStart to suspend a running countdown while the activity is in the
 * background and restart it afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Preferences file that holds one boolean per subscription id; it is opened with mode 0
     * (private).
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Given to the ad request as its test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. onTick also divides by it (times 10) to turn milliseconds left
     * into the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;


    /**
     * Set by the pause, info, share and close actions and by onStop. Any tick that sees it set
     * cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set by the back and forward buttons and by confirming exit. It also stops onStop from
     * scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the length of the timer that continue builds. It
     * stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop suspended a countdown that was running, so that onStart resumes it
     * once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;



    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    /**
     * Returns false when the key was never stored, so a missing purchase flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item)
    {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes the change to disk before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value)
    {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private GifImageView gifImageView;
    /**
     * The first name belongs to the exercise announced by the back button. The other fields
     * describe this step's exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the animation and pauses the countdown while the info is shown. Only the
                // continue button starts the countdown again.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno1 seeInfo = new DialogInfoClases5Nivel2Entreno1(P9.this);

            }
        });


        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";



        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before it is handed to the view. If the
            // asset can't be read, no animation is shown and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejercicio = findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the red resource.
        final int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicio.setColorFilter(color, PorterDuff.Mode.SRC_IN);


        ImageView imageRutina = (ImageView) findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.clases_05);

        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout infoR = (LinearLayout) findViewById(R.id.info);
        infoR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pauses before opening the detail screen, so the countdown does not run out while
                // that screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent launch = new Intent(P9.this, DetailActCls.class);
                launch.putExtra("titulo",titu);
                launch.putExtra("desc",des);
                launch.putExtra("gif",gifName);
                launch.putExtra("video",videoId);
                startActivity(launch);
            }


        });


        /*
        SUBS
         */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Each subscription id is checked in turn: monthly, then biyearly, then yearly. If any one
        // is true the banner is hidden; only when all three are false is an ad loaded.
        boolean subscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(subscribed)
        {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            subscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(subscribed)
            {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                subscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(subscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);




        //contador

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P9.this);
        // Parses a constant, so the duration is always 40 seconds.
        duration = Integer.parseInt("40");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end, so it drains in the
        // other direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech manager must be initialised before any initQueue call in the callbacks below.
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, ticking every 100 ms.
        long millisInFuture = (long) duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A set flag does not stop the timer at once. The next tick sees it and cancels,
                // so the display keeps its last value.
                if (!isPaused && !isCanceled ) {
                    // Integer division truncates, e.g. 39950 ms shows "39".
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is 40 × 10 = 400, so 40000 ms gives 100 and 20000 ms gives 50,
                    // i.e. the percent of time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both the whistle ("pito") and the voice ("voz") are on unless the user turned
                // them off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }

                progressBar.setProgress(0);
                // Opens the next screen with no transition. finishAffinity then finishes this
                // activity and those below it with the same affinity, so Back does not return into
                // the workout.
                Intent launch = new Intent(P9.this, M9.class);
                startActivity(launch);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Shows the exit confirmation and pauses the countdown behind it.
                DialogCerrarRutina b = new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link through the system chooser. The countdown stays paused
                // until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });

        final ImageView imageView1 = (ImageView) findViewById(R.id.continuar);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Announces the resume string when voice is enabled.
                if (sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick, so up to 100 ms may be counted again.
                long millisInFuture = timeRemaining;
                // The previous timer is cancelled first, so two timers never tick together and
                // never open M9 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        final String ejercicioName1 = ejercicioName;
                        ttsManager.initQueue(ejercicioName1);
                    }

                        // Same end of step as the first timer: reset the bar, open M9 and finish
                        // the task's activities.
                        progressBar.setProgress(0);
                        Intent launch = new Intent(P9.this, M9.class);
                        startActivity(launch);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        final ImageView imageView3 = (ImageView) findViewById(R.id.pausa);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // timeRemaining keeps its last tick value, and continue restarts from it.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


            }
        });

        final ImageView imageView4 = (ImageView) findViewById(R.id.left);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags stop the timer on its next tick. isCanceled also keeps onStop from
                // scheduling a resume while this activity closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name held in ejercicio0Name, not this step's title, before
                    // opening M8.
                    final String ejercicioName1 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName1);
                }

                // Only this activity is finished, unlike the end-of-countdown path, which calls
                // finishAffinity.
                Intent launch = new Intent(P9.this, M8.class);
                startActivity(launch);
                overridePendingTransition(0,0);
                finish();


            }
        });

        final ImageView imageView = (ImageView) findViewById(R.id.right);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M9 straight away, announcing this step's exercise name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }

                Intent launch = new Intent(P9.this, M9.class);
                startActivity(launch);
                overridePendingTransition(0,0);
                finish();


            }

        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its whole path: the resume announcement, a new
            // timer from timeRemaining and cleared flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is scheduled to resume. A countdown the user paused stays
        // paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back opens the exit confirmation instead of leaving the screen, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina b = new DialogCerrarRutina(P9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){
        // The ad request is built with the test device id and loaded into the bottom AdView.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner's resume, pause and destroy calls follow the activity's own lifecycle. They
        // also run when the banner is hidden for subscribers.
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
     * Builds and shows the exit confirmation inside its constructor. The close icon and the
     * continue button only dismiss it and leave the countdown paused. The exit button leaves the
     * workout for C5N2E1.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);

            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            mDialog.getWindow().setBackgroundDrawable(back);

            mDialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView x = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button yes = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button no = (Button) mDialog.findViewById(R.id.buttonContinuar);
            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();

                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // isCanceled is set before finishing, so any later tick cancels and onStop
                    // does not schedule a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E1.class));


                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();

                }
            });
            mDialog.show();
        }

    }



}
