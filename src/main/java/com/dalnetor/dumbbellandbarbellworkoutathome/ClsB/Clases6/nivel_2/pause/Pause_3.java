/*
 * Runs a 70-second rest countdown between two exercises. It shows the upcoming exercise's name and
 * looping GIF, plus a progress bar that drains as time runs out. The timer, the pause, info, close
 * and share actions, and the lifecycle callbacks all share the isPaused, isCanceled and
 * timeRemaining fields. A tick updates the screen only while both flags are false and otherwise
 * cancels its own timer. The continue button builds a fresh timer from timeRemaining. When time
 * runs out or next is tapped, the screen optionally whistles and speaks the exercise name, then
 * opens MainActivity3; prev opens MainActivity2 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //TEST
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //TEST

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set in onCreate; it is also the divisor base in the progress
     * formula of both timers.
     */
    private int duration;
    /**
     * Set by the pause, info, share, close, back, prev and next actions; only the continue button
     * clears it. While it is true, the next tick cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen via prev, next or quit, so any later tick stops the timer for
     * good.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown; onStart consumes it to resume
     * automatically.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing subscription flag counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String preference){
        return getPreferenceObject().getBoolean(preference, false);
    }

    public void saveSubscribeItemValueToPref(String preference, boolean value){
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(preference, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when going back via prev; ejercicioName is the title and is
        // spoken on next or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.barra_m9_6);
        ejercicioName = getResources().getString(R.string.barra_m9_1);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);

        // The same asset name feeds the GIF view below and is passed to the detail screen.
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        //Nombre Ejercicio
        TextView textViewInfo = ((TextView) this.findViewById(R.id.titulo));
        textViewInfo.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        InputStream inputStream = null;

        try {
            // The whole GIF is read into memory before being handed to the view; an IOException is
            // swallowed, so the screen still works without animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }

        //ImagenEjercicio6
        ImageView iconDrawable = findViewById(R.id.ejer3);
        iconDrawable.setImageResource(R.drawable.ic_ejercicios);
        iconDrawable.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagenDolple
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        // Final copies captured by the info listener below and sent as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout tabtab = findViewById(R.id.info);
        // Tapping info pauses before opening the detail screen. Because isPaused is already true,
        // onStop will not set resumeOnStart, so the countdown stays stopped until continue is
        // pressed.
        tabtab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides the outcome: when it is true the banner is hidden, and
        // the nested checks only hide it again. When it is false, the ad is loaded regardless of
        // the other flags.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textViennnn = findViewById(R.id.textPausa);
        textViennnn.setText(R.string.preparate);

        //SONIDOS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIMER
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so as its progress falls the filled part shrinks from
        // the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 seconds becomes 70000 ms for the timer.
        int countUp = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_3.this);
            }
        });

        // Ticks every 100 ms, so the label and bar update about ten times a second.
        countDownTimer = new CountDownTimer(countUp, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 69950 ms displays as 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration*10 = 700 for 70 s, so 70000 ms gives 100, 35000 gives 50
                    // and 0 gives 0: the progress runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never stops the timer directly; this tick notices the flag and
                    // cancels it, so up to 100 ms can pass first.
                    cancel(); // stops/cancels the countdown if paused or canceled
                }
            }

            public void onFinish() {
                // Both the whistle and voice preferences default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    //play the sound
                    SoundPool.playWhistle(getApplicationContext());
                }
                //SI VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    //initializing the TTS queue
                    String spoken = ejercicioName;
                    ttsManager.initQueue(spoken);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, leaving the
                // newly started screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonCerrarClase = findViewById(R.id.buttonClose);
        buttonCerrarClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Qualified creation is needed because DialogCerrarRutina is an inner class; the
                // dialog shows itself from its constructor.
                Pause_3.this.new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartirClase = findViewById(R.id.buttonShare);
        buttonCompartirClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //SI VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase before restarting, when voice is enabled.
                    String spoken = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(spoken);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick, so time spent paused is not counted.
                long countUp2 = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the old timer so two timers never tick against the same fields.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; a change to one must
                // be mirrored in the other.
                countDownTimer = new CountDownTimer(countUp2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // stops/cancels the countdown if paused or canceled
                        }
                    }

                    public void onFinish(){
                        //SI VOZ
                        if (sharedPref.getBoolean("pito", true)) {
                            //play the sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String spoken = ejercicioName;
                            ttsManager.initQueue(spoken);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Boton Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;
                //SI VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String spoken = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spoken);
                }
            }
        });

        //Boton prev
        ImageView buttonL = (ImageView) findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops any pending tick and keeps onStop from arranging a
                // resume.
                isPaused = true;
                isCanceled = true;
                //SI VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String spoken = ejercicio0Name;
                    ttsManager.initQueue(spoken);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is finished here, unlike the countdown end, which uses
                // finishAffinity.
                finish();
            }
        });

        //boton Next
        ImageView buttonR = (ImageView) findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //SI VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String spoken = ejercicioName;
                    ttsManager.initQueue(spoken);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume also speaks the resume phrase
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks for confirmation through
        // the dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can set isCanceled and call the activity's finish and
     * startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by close, continue or a tap outside leaves isPaused true, so the
            // countdown resumes only through the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonQuit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a tick still pending cancels the
                    // timer instead of updating a closing screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                }
            });


            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //ADMOB
    //TEST

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device before loading into the bottom banner.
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
        // Forwards the activity's resume to the banner, even when it is hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
