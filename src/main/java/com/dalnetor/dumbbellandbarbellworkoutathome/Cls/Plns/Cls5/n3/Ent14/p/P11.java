/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF and a
 * link to the description screen, then counts down 40 seconds with a progress bar and a seconds
 * label. When the countdown ends it can whistle and speak, then opens M11 and closes the
 * activities beneath it; the left and right arrows jump straight to M10 or M11. Pausing is
 * cooperative: each pause path sets isPaused or isCanceled, and the running timer cancels itself
 * on its next tick while timeRemaining keeps the last reported value. The continue button builds a
 * fresh timer from timeRemaining, and onStop and onStart reuse that button to suspend and resume
 * the step.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    //DECLARACIONES PREFERENCIAS
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the preference file that holds the subscription flags, where mode 0 is
     * Context.MODE_PRIVATE. It goes through the application context, so every caller reaches the
     * same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns a fresh editor on each call, and changes persist only once commit or apply is called
     * on that editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a subscription flag by key. A key that was never saved reads as false, so onCreate
     * then loads the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean success result is dropped
     * here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //DECLARACIONES
    String ejercicio0Name;

    //DECLARACIONES AD
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder to mark one device as a test device; nothing else in this
     * class reads it.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //DECLARACIONES TTS, TIMER, PREFERENCE Y DURACION
    private TTSManager ttsManager = null;
    /**
     * Set by each pause action. The running timer checks it on each tick and cancels itself, so
     * the countdown can run up to one more 100 ms interval after a pause.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step through the exit dialog or the arrows. The tick handler treats it
     * like a pause, and it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value. It starts at 0 and is written only while the timer runs unpaused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Step length in seconds. It is also the divisor that turns remaining milliseconds into the
     * progress value, which gives 100 at the full 40 s.
     */
    private int duration;

    //DCLARACIONES DETALLE CLASE
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    //DECLARACIONES GIF
    private GifImageView gifImageView;

    //DCLARACIONES DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows the close-routine dialog as soon as it is constructed, so callers only
         * create an instance. The close and resume buttons only dismiss it; neither restarts the
         * countdown, which stays paused until the continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout draw its own background
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView salir = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button resume = dialog.findViewById(R.id.buttonContinuar);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled before finish stops the old timer on its next tick and
                    // keeps onStop from arming a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));
                }
            });
            resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so that rotation does not recreate the activity and restart the 40 s
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO CLASES
        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the GIF and the countdown; only the continue
                // button resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(P11.this);
            }
        });

        // Name spoken when the left arrow opens M10.
        ejercicio0Name = getResources().getString(R.string.z38);

        //TITULO EJERCICIO
        ejercicioName = getResources().getString(R.string.z22);
        TextView NombreEjercicio = (TextView) findViewById(R.id.titulo);
        NombreEjercicio.setText(ejercicioName);

        //SETEAR GIF
        ejercicioGif = "z22.gif";
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view. If the asset can't be opened,
            // the exception is swallowed, the view gets no bytes and no animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //IMAGEN EJERCICIO TIPO
        ImageView ejercicioImageView = (ImageView) findViewById(R.id.ejer11);
        ejercicioImageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels in the red colour and keeps the icon's shape.
        ejercicioImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN CLASE TITULO
        ImageView ImagenClase = (ImageView) findViewById(R.id.image);
        ImagenClase.setImageResource(R.drawable.clases_05);

        //INFO EJERCICIO
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioVideo = "8DfxDglAL5Y";
        // Final copies let the anonymous click listener capture these values for the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P11.this, DetailActCls.class);
                // Extras go out under the keys titulo, desc, gif and video; the detail screen
                // pauses this step the same way the info dialog does.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //BANNER BOTTOM
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly key is true the banner is hidden, whatever the other two keys hold.
        // Otherwise the banner is set up and loaded, even if the biyearly or yearly keys are true.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) != false){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) != false){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) != false){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView PAUSA = (TextView) findViewById(R.id.textPausa);
        PAUSA.setText(R.string.preparate);

        // The sound and voice switches come from the default preference store, not from PREF_FILE,
        // and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed literal, so duration is always 40 and the first countdown covers 40000
        // ms.
        duration = Integer.parseInt("40");

        //CONFIG TIMER
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialized with this activity before any timer callback or button can queue speech.
        ttsManager.init(this);
        // Counts 40000 ms with a 100 ms tick interval. For example, a tick at 25300 ms left shows
        // 25 through integer division and sets the progress to 25300 / 400 = 63.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // A pause or cancel flag stops the timer here without touching timeRemaining,
                    // so the value from the previous tick is kept for a later resume.
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Optionally whistles and speaks ejercicioName, then opens M11. finishAffinity also
            // closes the activities beneath this one in the task, so going back from M11 does not
            // return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //CERRAR RUTINA
        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close dialog and pauses; the countdown then stops on its next tick.
                new P11.DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the step, and it stays paused after the chooser returns until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //CONTINUAR
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Speaks the continue prompt, restarts the GIF, clears both flags and replaces the timer
        // with one that covers only timeRemaining. Progress still divides by duration * 10, so a
        // resume at 18000 ms left shows 45 and carries on from there instead of from full.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once when continue is
                    // pressed while a countdown is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Uses the same formula as the first timer, so the bar stays
                            // consistent across pauses.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //PAUSAR
        final ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag, and the timer notices it on its next tick. Pressing pause
                // again just repeats the spoken announcement.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ///VOLVER A TRACK
        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer at its next tick before M10 opens. finish removes only
                // this activity, unlike the finishAffinity used when the time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ///PONER AVANCE TRACK
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow but moves on to M11, and it speaks ejercicioName rather
                // than ejercicio0Name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start. The countdown resumes only if onStop armed resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, so an automatic resume also speaks the
            // continue prompt and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for auto-resume. A step the user had
        // already paused stays paused when it becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer at once instead of waiting for its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the step; it opens the close dialog and pauses, just like the close
        // icon.
        new P11.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // INICIO CODIGO ADS ********************************************************************
    // Sets up the Ad and loads the bottom banner
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The listener is attached after loadAd, and
        // both of its callbacks are empty, so a loaded or closed ad has no effect here.
        AdRequest adReqInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adReqInter);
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
        // mBottomBanner is assigned in onCreate even when it is hidden for subscribers, so the
        // banner is resumed, paused and destroyed along with the activity in either case.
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
