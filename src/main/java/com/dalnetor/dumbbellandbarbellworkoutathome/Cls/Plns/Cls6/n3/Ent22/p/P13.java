/*
 * Runs one timed step of a workout sequence. It shows an exercise title and an animated GIF from
 * assets, then counts down 40 seconds on a progress bar and a number label. When time runs out it
 * can whistle and speak, then opens M13 and clears the task. Buttons, dialogs and onStop stop the
 * countdown only by setting isPaused or isCanceled; the next tick sees the flag and cancels the
 * timer, and the continue button builds a fresh timer from timeRemaining. onStop and onStart pass
 * control through resumeOnStart, and a banner ad loads only when no stored subscription flag is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each countdown timer reads the isPaused and isCanceled flags on every tick, and that tick
 * records the latest remaining time in timeRemaining.
 */
public class P13 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that ran unpaused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes the
     * countdown only in that case and leaves a countdown the user paused still paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the preference file that stores the subscription flags, kept apart from the default
     * preferences that hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    //Test devices
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        return getApplicationContext().getSharedPreferences(P13.PREF_FILE, 0);
    }

    //Editor for Shared preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor pref = getApplicationContext().getSharedPreferences(P13.PREF_FILE, 0).edit();
        return pref;
    }

    //Get the Boolean item value from preference
    public boolean getSubscribeItemValueFromPref (String key) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a user with no stored flag is treated as not subscribed
        // and sees ads.
        return pref.getBoolean(key, false);
    }

    //Save the Boolean value to preference of perticular item
    public void saveSubscribeItemValueToPref (String key, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();

        // commit writes to disk synchronously and blocks until the write is done, unlike apply.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait for this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // so timeRemaining keeps the value from the tick before.
                isPaused = true;
                DialogInfoClases6Nivel1Entreno22 dialogInfoClases = new DialogInfoClases6Nivel1Entreno22(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z93);
        ejercicioName = getResources().getString(R.string.z95);
        ejercicioDesc = getResources().getString(R.string.Desc_z95);
        ejercicioGif = "z94.gif";
        ejercicioVideo = "CtCXpxIJpZs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF asset is read into memory because GifImageView takes its frames as a
            // byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = findViewById(R.id.ejer13);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with colorRojo.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView ejercicioImg = findViewById(R.id.image);
        ejercicioImg.setImageResource(R.drawable.clases_06);
        // Final copies let the anonymous click listener capture these values for the detail
        // screen's extras.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout infoDetail = findViewById(R.id.info);
        infoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check monthly Subscribe Item information if its true then no need to display ads
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        //Check halfyearly Subscribe Item information if its true then no need to display ads
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        //Check yearly Subscribe Item information if its true then no need to display ads
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        //BARRA CON TIEMPO
        TextView descanso = findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "40";
        // The duration is parsed from a fixed string, so it is always 40 seconds here.
        duration = Integer.parseInt(durationStr);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 gives a 40000 ms countdown, with ticks requested every 100 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la UI con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 maps the time left onto 0–100, for example 40000 /
                    // 400 = 100 at the start and 12000 / 400 = 30 with 12 seconds left. The label
                    // uses integer division, so 39999 ms shows as 39.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is where a pause takes effect: the tick that finds a flag set cancels
                    // the timer instead of updating the screen.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound switches default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity ends this activity and every activity below it in the task, so
                // going back from M13 does not return here.
                finishAffinity();
            }
        }.start();

        //BOTONES///
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown and the countdown is paused. Dismissing the dialog
                // does not restart the timer, so the user must press continue.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/" +
                        "store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sends a plain-text store link through the system chooser; the countdown stays
                // paused after returning.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Continue cancels the previous timer and starts a new one from the last stored remaining
        // time.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never tick at once and both
                    // write timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer starts from the stored remaining time. It keeps the full duration
                // in its progress formula, so the bar continues on the same 0–100 scale and does
                // not refill.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar la UI con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer: resuming at 20000 ms sets the
                            // progress to 50.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        String txt = ejercicioName;
                        // Like the first timer, this finish follows the "voz" and "pito"
                        // preferences.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(txt);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Finishing here also clears the task, exactly as the first timer's finish
                        // does.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set and nothing is cancelled here, so the timer stops on its
                // next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused means the timer cancels itself on its
                // next tick. onStop will then not set resumeOnStart for this screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks ejercicio0Name rather than this screen's exercise name.
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }

                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so earlier activities in the
                // task stay.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //función para que se reproduzca el gif solo cuando se muestre la actividad
    @Override
   protected void onStart() {
        super.onStart();
        //start the gif
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Pressing the continue button in code reuses its restart path. That path speaks the
            // resume phrase, restarts the GIF and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    //función para que se pause el gif cuando se deja de mostrar la actividad (cuando va a otra actividad o se queda en un estado de pausa)
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resuming. One already
        // paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, without waiting for a tick, because ticks should not run
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        //stop the gif
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving the screen at once.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog; its buttons act on the outer activity's
     * flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, which leaves the
            // countdown paused just like the close and continue buttons.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(android.graphics.Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = mDialog.findViewById(R.id.buttonCerrar);
            Button salir = mDialog.findViewById(R.id.buttonSalir);
            Button continuar = mDialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown cancelled stops any timer on its next tick and keeps
                    // onStop from setting resumeOnStart.
                    isCanceled = true;

                    finish();
                    // Leaves the step screen and opens Clase6Nivel3Entreno22.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    private void setUpBottomBanner() {
        //Setup for AdMob Banner mBottomBanner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener's callbacks are empty, so load and close events change nothing here.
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
        // Forwards the activity lifecycle to the AdView so the banner resumes, pauses and releases
        // its resources along with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
