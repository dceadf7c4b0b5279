/*
 * Runs a 95-second rest countdown before the next exercise of a workout sequence, showing that
 * exercise's title and looping GIF, and speaking and whistling through preference-controlled cues.
 * A repeating timer updates the seconds text and a progress bar; the pause, info, share, close and
 * back controls stop it by setting isPaused, and the next tick then calls cancel while
 * timeRemaining keeps the last ticked value. The continue control and onStart build a fresh timer
 * from timeRemaining. When the countdown finishes or the right arrow is pressed, MainActivity7 is
 * opened; the left arrow opens MainActivity6, and the exit dialog returns to
 * Clase6ActivityNivel_2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity{
    /**
     * Name of the private preferences file that holds the subscription flags; the whistle and
     * voice switches are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is the exercise spoken when going back, while the remaining four fields
     * describe the exercise that follows this rest and are passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    // Variable para rastrear si el temporizador ha sido interrumpido
    private boolean isPaused = false;
    /**
     * Marks a countdown that must not be resumed, set when leaving through the arrows or the exit
     * dialog, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;

    // Variable para almacenar la cantidad de tiempo que falta cuando el temporizador se interrumpe
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so a screen the user paused by hand stays
     * paused after returning.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        Resources r0 = getResources();
        ejercicio0Name = r0.getString(R.string.barra_m9_6);

        Resources r2 = getResources();
        ejercicioName = r2.getString(R.string.man_m9_8);
        ejercicioDesc = r2.getString(R.string.Desc_man_m9_8);
        ejercicioGif = "man_m9_8.gif";
        ejercicioVideo = "mHP-xpV4-7M";

        TextView tit_ejercicio = findViewById(R.id.titulo);

        tit_ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try{
            // Reads the whole GIF asset into memory; if the asset cannot be opened the IOException
            // is swallowed and the view is left without an image.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView restImg =  findViewById(R.id.ejer7);
        restImg.setImageResource(R.drawable.ic_ejercicios);
        restImg.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mPlusIcon = findViewById(R.id.image);
        mPlusIcon.setImageResource(R.drawable.clases_b_06);

        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen for the upcoming exercise; the
        // countdown stays paused on return until the continue control is pressed, because isPaused
        // is already true when onStop runs.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent( Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the ad loads: when it is false the banner is
        // requested whatever the biyearly and yearly flags hold, since those two are read only
        // inside the monthly branch, where every outcome hides the banner.
        boolean iff = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (iff)
        {
            mBottomBanner.setVisibility(View.GONE);
            boolean iff2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (iff2)
            {
                mBottomBanner.setVisibility(View.GONE);
                boolean iff3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (iff3)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        TextView quedate = findViewById(R.id.textPausa);
        quedate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest lasts 95 seconds, giving MILLIS = 95 * 1000 = 95000.
        duration = Integer.parseInt("95");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long MILLIS = duration * 1000;

        ImageView infoEjercicio = findViewById(R.id.buttonInfoClases);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before creating the super-set info dialog, so time does not
                // run while it is open.
                DialogInfoSuperSet alert = new DialogInfoSuperSet(Pause_7.this);
            }
        });

        // Ticks every 100 ms; the seconds label truncates, so 94999 ms shows as 94.
        countDownTimer = new CountDownTimer(MILLIS,100){

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto a 0 to 100 scale by dividing by duration * 10 =
                    // 950: 95000 / 950 = 100 at the start and 47500 / 950 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel flag takes effect here, on the first tick after it is set,
                    // by calling this timer's own cancel; timeRemaining keeps the value from the
                    // previous tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cue switches default to true when the key has never been stored.
                boolean pito = sharedPref.getBoolean("pito", true);
                if(pito)
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz)
                {
                    String e_name = ejercicioName;
                    // Announces the upcoming exercise's name as the rest ends.
                    ttsManager.initQueue(e_name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent( Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity is used instead of finish so earlier activities of this task are
                // closed along with this screen before the next workout screen takes over.
                finishAffinity();
            }
        }.start();

        ImageView menu =  (ImageView) findViewById(R.id.buttonClose);
        menu.setOnClickListener(new View.OnClickListener()
        {
            // Shows the exit confirmation and pauses the countdown; closing the dialog without
            // exiting leaves it paused until continue is pressed.
            public void onClick(View view) { DialogCerrarRutina alert = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the share chooser, so the rest does not run out while the
                // chooser is shown.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume cue, restarts the GIF and clears both flags before building
                // the new timer, so the first tick of the new timer is not cancelled at once.
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz)
                {
                    Resources resources = getResources();
                    String pause = resources.getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long millisInFuture;
                // Resumes from the last ticked value, not from the full 95 seconds; after a pause
                // at 40300 ms the new timer starts at 40300.
                millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels any previous timer so that two timers never tick into the same label
                    // and bar.
                    countDownTimer.cancel();
                }
                // Repeats the tick and finish logic of the first timer; duration is still 95, so
                // progress keeps the same 0 to 100 scale after the resume.
                countDownTimer = new CountDownTimer(millisInFuture,100){

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        boolean pito = sharedPref.getBoolean("pito", true);
                        if(pito)
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String e_name = ejercicioName;
                            ttsManager.initQueue(e_name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent( Pause_7.this, MainActivity7.class);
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
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick, within about
                // 100 ms, and cancels itself.
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz)
                {
                    Resources resources = getResources();
                    String pause = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes the old timer cancel itself and
                // stops onStop from scheduling a resume, since this activity is finishing.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz)
                {
                    // Going back announces the earlier exercise stored in ejercicio0Name, not the
                    // upcoming one.
                    String e_name = ejercicio0Name;
                    ttsManager.initQueue(e_name);
                }
                Intent intent = new Intent( Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping the rest cancels the countdown the same way as the left arrow and moves
                // straight to the next exercise screen.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz)
                {
                    String e_name = ejercicioName;
                    ttsManager.initQueue(e_name);
                }
                Intent intent = new Intent( Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a tap on the continue control, which speaks the resume cue and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets paused here and flagged for resumption in
        // onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request is tagged with DEVICE_ID as a test device before being loaded into the
        // banner.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
                // Código a ejecutar cuando el usuario cierra el banner de anuncio.
            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner; the null check covers the field not being
     * assigned.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing an instance builds and shows the exit confirmation dialog at once; the object
     * itself holds no state and is not kept by callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or by tapping outside
            // it, which, like the close icon, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCernar = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonCernar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // isCanceled stops the paused timer from being resumed by onStart before this
                    // activity finishes and the class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown is resumed separately through the
                    // continue control on the main screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
