/*
 * Runs one timed exercise screen: it shows an animated asset, counts down 60 seconds with a
 * progress bar, and offers pause, resume, skip back or forward, share and quit controls. The
 * timers, buttons and lifecycle callbacks coordinate through the shared isPaused, isCanceled and
 * timeRemaining fields. Each tick checks the two flags and cancels its own timer when either is
 * set, and resuming builds a fresh timer from timeRemaining. When a countdown ends, it can whistle
 * and speak the exercise name, then opens M11 and finishes this activity and those below it in the
 * task. A bottom banner ad loads unless any of three stored subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, the info, share and close buttons, back and onStop. While true, the next tick
     * cancels the running timer rather than updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set by skip and quit so that ticks stop and onStop does not arm an automatic resume. Only
     * the continuar handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran unpaused. The resume handler uses it
     * as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when a countdown was actually running, so onStart resumes automatically
     * only in that case.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * The subscription flags live in this named file, apart from the default preferences that hold
     * the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as
     * inactive.
     */
    public boolean getSubscribeItemValueFromPref(String keySubPref) {

        return getPreferenceObject().getBoolean(keySubPref, false);

    }

    public void saveSubscribeItemValueToPref(String keySubPref, boolean value) {

        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(keySubPref, value).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and sets isPaused, so the next
                // tick stops the countdown until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(P11.this);
            }
        });
// =================================NOMBRE EJERCICIOS===========================
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

// =============================================================================
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            // If the asset cannot be read, the exception is caught and the screen carries on
            // without an animation.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
            }

        ImageView e = (ImageView) findViewById(R.id.ejer11);
        e.setImageResource(R.drawable.ic_ejercicios);
        e.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView serie = (ImageView) findViewById(R.id.image);
        serie.setImageResource(R.drawable.clases_06);

// ==============================================================================
        final String titu = ejercicioName;
        final String des = ejercicioDesc ;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The title, description, GIF file name and video id go to the detail screen under
                // the keys titulo, desc, gif and video.
                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }
        });

        //--------------------------------AD BANNER---------------------------------------------------
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }
        //--------------------------------------------------------------------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The whistle ("pito") and voice ("voz") switches come from the default preferences and
        // count as on when they were never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown length in seconds. The progress formula in each tick also depends on it.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it shrinks toward the opposite edge as the time runs
        // out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Computed in int and then widened: 60 × 1000 = 60000 ms.
        long duracion = duration * 1000;
        // Ticks every 100 ms, so the pause flags take effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(duracion, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10, which is 600 here, giving 0 to 100 of the full
                    // length; for example, 45000 / 600 = 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // The timer object is only cancelled here, not replaced; resuming later builds
                    // a new one.
                    cancel();
                }
            }

            public void onFinish() {

                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz", true)){
                    String ejercicioName = P11.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName); }

                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the skip buttons, reaching the end finishes the whole chain of activities
                // below this one in the task.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView closeDialog = findViewById(R.id.buttonClose);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog also shows it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//=====================================BOTON COMPARTIR============================
        ImageView shareDialog = findViewById(R.id.buttonShare);
        shareDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    // Resuming speaks a cue before restarting, when voice is enabled.
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn); }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so that two countdowns never tick and navigate
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement runs only for the saved remainder. The progress formula still
                // divides by the full duration, so the bar continues from where it stopped: 30000
                // ms left gives 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }

                    }

                    public void onFinish() {

                        // Like the first timer's finish, this whistles only when "pito" is on and
                        // announces the next exercise only when "voz" is on.
                        if(sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P11.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing keeps the timer object alive; its next tick sees isPaused and cancels
                // it, leaving timeRemaining at that last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);}
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops any ticks, and isCanceled keeps onStop from scheduling
                // a resume after this screen is left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    // Going back announces the previous exercise's name, read in onCreate, and
                    // opens M10.
                    String ejercicio0Name = P11.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name); }
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward goes to the same next screen as a finished countdown, but uses
                // finish() and so leaves the activities below in place.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicioName = P11.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName); }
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
        // This also runs right after onCreate, where the animation was already started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, including its spoken cue and fresh timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets stopped and marked for resumption; a paused
        // or cancelled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the quit dialog and pauses instead of closing
        // the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //=====================DIALOG CERRAR===============================================

    private class DialogCerrarRutina{

        /**
         * Builds and shows a title-less, cancelable dialog with a transparent window, so only the
         * layout's own shapes are visible.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing does not resume; isPaused stays true until the user presses
                    // continuar.
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that the following onStop does not arm
                    // resumeOnStart, and then the routine's overview screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Behaves like the close icon and leaves the countdown paused.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

//    ==============================================================================================
    /*
     * Method to set Up Bottom Banner
     */
    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID)
                        .build();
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
        // The banner view is assigned in onCreate even for subscribers, whose banner is only
        // hidden, so these lifecycle calls reach it in both cases.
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
//  ==============================================================================================
}
