/*
 * Runs one timed exercise step of a workout: it shows the exercise GIF and title, counts down 45
 * seconds on a text label and a progress bar, and then opens M3. The flags isPaused and isCanceled
 * are shared by every button, the lifecycle methods and the timer, which stops itself on its next
 * tick when either flag is set. timeRemaining keeps the last ticked value, so resuming builds a
 * new timer from that point rather than from the start. onStop and onStart pause and resume
 * through resumeOnStart, and a bottom ad banner is shown only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each arrow, the timer's end, and the exit dialog leave this screen, so its state lives only as
 * long as one run of this exercise step.
 */
public class P3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of the countdown in whole seconds, set in onCreate; the progress formula divides by
     * it, so it must not be zero.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick the timer handled; continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it had to stop a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //AdMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //SubscribeButton
    private SharedPreferences sharedPref;
    /**
     * Name of the private preferences file that holds the subscription flags read before the
     * banner is set up.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Banner
    private AdView mBottomBanner;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;



    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is only readable by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a user with no saved purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }
    /**
     * commit writes synchronously on the calling thread, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog only sets isPaused; the timer cancels itself at its next
                // tick, and the user must tap continuar to go on.
                gifImageView.stopAnimation ();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno9 dialogInfoClases = new DialogInfoClases5Nivel3Entreno9(P3.this);}
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // This step uses fewer exercise slots in the shared layout, so the unused indicators from
        // ejer11 to ejer15 are hidden.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from the app's assets into memory; if the file can't be opened,
            // the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();}
        catch (IOException e) {}

        ImageView ejericio = findViewById(R.id.ejer3);
        ejericio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red color, marking this slot as the
        // current exercise.
        ejericio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        // Final copies of the exercise fields, captured by the info listener below and sent to
        // DetailActCls as extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation ();
                isPaused = true;

                Intent resultIntent = new Intent(P3.this, DetailActCls.class);
                resultIntent.putExtra("titulo", title);
                resultIntent.putExtra("desc", desc);
                resultIntent.putExtra("gif", gif);
                resultIntent.putExtra("video", video);
                startActivity(resultIntent);
            }
        });


        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A stored true for any one of the three subscription ids hides the banner; ads are
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {mBottomBanner.setVisibility(View.GONE);}
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){mBottomBanner.setVisibility(View.GONE);}
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){mBottomBanner.setVisibility(View.GONE);}
        else {setUpBottomBanner();}


        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" controls the whistle and "voz" the
        // spoken cues, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 seconds gives 45000 ms; with a 100 ms interval the timer gets about ten ticks a
        // second.
        long mMillisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(mMillisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel only sets a flag, so the timer stops here on the next tick
                // instead of being cancelled by the click handler.
                if((isPaused) || (isCanceled)){
                   cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the time left to a value from 100 down to 0: with 45 s, 45000 / 450 =
                    // 100 at the start and 22500 / 450 = 50 at the halfway point.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Saved on every tick so that a later resume continues from the last shown
                    // second.
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                // Announces the next exercise by name before the switch to M3, which shows it.
                if (sharedPref.getBoolean("voz", true))ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task,
                // so back from M3 does not return to this step.
                finishAffinity();
              }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation ();
                isPaused = true;}
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));}
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume cue before the animation and timer restart.
                if (sharedPref.getBoolean("voz", true)) {
                    String stringValue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringValue);}

                gifImageView.startAnimation ();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved time, not the full duration, so progress and the label
                // continue where they stopped.
                long mMillisInFuture = timeRemaining;
                // Cancels any earlier timer so two timers never tick against the same label and
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mMillisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if((isPaused) || (isCanceled)){
                            cancel();}
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;}
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pausing only raises the flag and stops the GIF; timeRemaining keeps the value that
        // continuar will resume from.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String stringValue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringValue);}
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself instead of reaching
                // onFinish and opening M3 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicio0Name);

                // Goes back to the previous step screen, M2, and announces that exercise by name.
                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish, unlike onFinish's finishAffinity, closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and moves on to M3, the same screen the timer
                // opens at its end.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, since onStop stops it.
        gifImageView.startAnimation ();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar reuses its restart logic, so the timer resumes from timeRemaining
            // and the resume cue is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation ();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it shows the exit dialog and pauses the exercise while the
        // user decides.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation ();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; it keeps no reference, so dismissing the dialog
     * leaves nothing else to clean up.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or a tap outside close the dialog; like the close and continue
            // buttons, this leaves the exercise paused.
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
                    // Marks the step as cancelled so the stopped timer can never restart or open
                    // M3 on this screen.
                    isCanceled = true;

                    finish();
                    // Returns to the C5N3E9 screen instead of the next exercise.
                    Intent resultIntent = new Intent(getApplicationContext(), C5N3E9.class);
                    startActivity(resultIntent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //AdMob
    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID registered as a test device, so ads served to that
        // device are test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {

                // Code to be executed when the user has finished with the ad and it is about to be closed.
            }
        });
    }
    //Banner
    @Override
    public void onResume() {
        super.onResume();
        // The banner is checked for null before each lifecycle call; for subscribers it is hidden
        // but is still forwarded these calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //Banner
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //Banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources together with the activity.
            mBottomBanner.destroy();
        }
    }


}
