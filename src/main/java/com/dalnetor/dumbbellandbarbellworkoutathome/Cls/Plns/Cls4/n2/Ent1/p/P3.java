/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF loaded from assets, counts
 * down 40 seconds on a label and a progress bar, and at the end plays a whistle and speaks the
 * exercise name (each only if its setting is on) before starting M3. The flags isPaused and
 * isCanceled are shared by the click handlers, the lifecycle methods and the timer callbacks.
 * Handlers only set these flags, and the running timer sees them on its next tick and cancels
 * itself. The timer writes timeRemaining on each tick, so the continue button can build a new
 * timer for what is left, and onStop and onStart use resumeOnStart to pause and resume when the
 * screen is left. A bottom ad banner is loaded unless a stored subscription flag is true, and it
 * follows the activity's resume, pause and destroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity that holds one countdown at a time in countDownTimer; the timer end, prev, next and
 * exit-dialog paths each start another activity and finish this one.
 */
public class P3 extends AppCompatActivity {
    /**
     * Name of the preferences file that holds the subscription flags, separate from the default
     * preferences in sharedPref that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close and back actions; while it is true the timer
     * cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the user moves to another exercise or exits; like isPaused it stops the timer, and
     * it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it starts at 0 and sets the length of the timer that
     * the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;
    /**
     * Full countdown length in seconds; the progress math in both timers divides by it, so a
     * resumed timer still shows progress against the whole exercise.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Opens the PREF_FILE store in private mode (0) from the application context on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item id was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously and returns whether it succeeded; that result is not used
        // here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed to portrait, turning the device does not recreate the
        // activity, which would rerun onCreate and start a new 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DialogInfo ======================================================================
        ImageView dialogInfo = findViewById(R.id.buttonInfoClases);
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and marks the run paused before the info dialog is built; the
                // timer cancels on its next tick and restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno1 dialog = new DialogInfoClases4Nivel2Entreno1(P3.this);
            }
        });
        //DialogInfo ======================================================================

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, read below into the GifImageView and also passed to the detail screen.
        ejercicioGif = "z78.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "P4JLDGwpY1w";


        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory with IOUtils.toByteArray before it is handed to
            // the view; if the asset cannot be opened or read, the IOException is caught and the
            // view gets no bytes.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer3=findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours the icon's opaque pixels with colorRojo and keeps its shape.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen=(ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);
        //DetailActivity ejercicio
        final String title=ejercicioName,desc=ejercicioDesc,gif=ejercicioGif,video=ejercicioVideo;
        LinearLayout constraintLayout=(LinearLayout)findViewById(R.id.info);
        constraintLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pauses before the detail screen opens, so the countdown stops on its next tick
                // instead of running behind that screen.
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intentSettings = new Intent(P3.this,DetailActCls.class);
                intentSettings.putExtra("titulo",title);
                intentSettings.putExtra("desc",desc);
                intentSettings.putExtra("gif",gif);
                intentSettings.putExtra("video",video);
                startActivity(intentSettings);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Subs==========================================================
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Ads================
            setUpBottomBanner();
            //Ads=================
        }
        //Subs==========================================================
        TextView text=findViewById(R.id.textPausa);
        text.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the first timer runs for 40 000 ms with a 100 ms tick interval.
        duration=Integer.parseInt("40");
        progressBar=findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView=findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is set up with this activity before any handler queues speech.
        ttsManager.init(P3.this);
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works by cancelling from inside the tick: the handlers only set flags,
                // and the timeRemaining from the last tick is where continue resumes.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Whole seconds left, rounded down: 39 950 ms shows 39.
                    textView.setText( "" + millisUntilFinished / 1000);
                    // Progress in percent of the full duration
                    long  progres = duration*10;
                    int millisUntilFinished2 = (int) (millisUntilFinished / progres);
                    progressBar.setProgress(millisUntilFinished2);
                    timeRemaining =millisUntilFinished;
                }
            }

            public void onFinish() {



                // Both sound settings default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);

                }
                // Clears the bar because the last tick may have left it above zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this,M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, while prev and next finish only this one.
                finishAffinity();
            }

        }.start();


        //DialogCerrarRutina=====================================

        ImageView dialogCerrar = findViewById(R.id.buttonClose);
        dialogCerrar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // The close dialog is shown as soon as it is built, and the run is paused along
                // with it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused =true;

            }
        });

        //DialogCerrarRutina=====================================

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {


                gifImageView.stopAnimation();
                // Pauses while the share chooser is in front; because isPaused is set, onStop does
                // not schedule a resume, so the countdown stays stopped when the user returns.
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });



        //Continuar=====================================

        ImageView buttonContinuar=(ImageView)findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true))
                {
                    // Spoken before the timer restarts, when the voice setting is on.
                    String toSpeak = getResources().getString(R.string.sn_weiter) ;
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer first so that the old and new timers do not both update
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from timeRemaining rather than duration, so a run paused with 12 300 ms
                // left resumes showing 12; timeRemaining is still 0 if no tick has run yet.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText( "" + millisUntilFinished / 1000);
                            // Still divided by the full duration, so 12 300 ms left sets progress
                            // 30, the same point where the first timer left the bar.
                            long  progres = duration*10;
                            int millisUntilFinished2 = (int) (millisUntilFinished / progres);
                            progressBar.setProgress(millisUntilFinished2);
                            timeRemaining =millisUntilFinished;
                        }
                    }

                    // Ends the same way as the first timer: whistle and name if enabled, bar
                    // cleared, M3 started and the affinity stack finished.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true))
                        {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this,M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //Pausa===========================================


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                // Only sets the flag; the timer stops on its next tick and keeps timeRemaining for
                // continue.
                gifImageView.stopAnimation();
                isPaused =true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String toSpeak = getResources().getString(R.string.sn_pause) ;
                    ttsManager.initQueue(toSpeak);
                }

            }
        });

        //Prev------------------------------------------------------------

        ImageView prevEjercicio = findViewById(R.id.left);
        prevEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled with isPaused stops the timer and keeps onStop, which runs as
                // this activity goes away, from setting resumeOnStart.
                isPaused =true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    // Speaks the name held in ejercicio0Name before moving to M2.
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(P3.this,M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

//Next------------------------------------------------------------

        ImageView nextEjercicio = findViewById(R.id.right);
        nextEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused =true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    // Speaks this screen's ejercicioName and starts M3, the same text and target
                    // the timer end uses.
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(P3.this,M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by running the continue button's handler, which speaks its prompt when voice
            // is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resuming; if the user had already paused
        // or left the exercise, onStart leaves it stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly: it opens the close dialog and pauses, so leaving
     * goes through the dialog's exit button.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Builds and shows a cancelable dialog with no title and a transparent window background; no
     * reference to it is kept except through its listeners.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrarDialog = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salirResult = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuarR = (Button)dialog.findViewById(R.id.buttonContinuar);
            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });
            salirResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run cancelled before finishing, so onStop does not schedule a
                    // resume, and then opens C4N2E1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),C4N2E1.class));
                }
            });
            continuarR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();


        }
    }

    //Ads==========================================================
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device before it is built and loaded into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //Ads==========================================================
    //Ads==========================================================
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so this null check and the ones below apply only if
        // the layout has no view with that id.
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
    //Ads==========================================================
}
