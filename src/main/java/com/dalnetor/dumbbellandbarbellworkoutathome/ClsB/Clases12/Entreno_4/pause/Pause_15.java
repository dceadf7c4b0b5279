/*
 * Shows a 60-second rest countdown before the next exercise, with the exercise's title,
 * description, asset GIF and a banner ad, and moves on to MainActivity15 when the count reaches
 * zero. The buttons, the back key, the close dialog and onStop all steer the timer through two
 * shared flags, isPaused and isCanceled. Each timer tick checks these flags and cancels its own
 * timer once either is true. timeRemaining keeps the last ticked value, so the continuar button
 * can start a fresh timer from that point, and onStop/onStart use resumeOnStart to pause and
 * resume by replaying that button. Voice and whistle cues read the default preferences "voz" and
 * "pito", while subscription flags come from a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then used by every voice cue in this screen: timer
     * finish, continue, pause and the left/right jumps.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor base that turns milliseconds into a 0-100
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Set by every control that stops the countdown; the running timer only notices it on its next
     * tick, so it stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, Salir), so a tick that is still pending
     * cancels its timer instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; the continuar handler starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running count, and read and cleared by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioGif,ejercicio0Name;
    private GifImageView gifImageView;

    /**
     * Holds the subscription flags, kept apart from the default preferences that store "voz" and
     * "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag can be read back right away.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the left button speaks the same name
        // as the right button and the timer finish.
        ejercicio0Name = getResources().getString(R.string.man_m9_6);
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";

        TextView titulo;
        titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset can't be read, the
            // exception is dropped and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {

        }

        ImageView ejercicios = (ImageView)findViewById(R.id.ejer15);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image;
        image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //Info ejercicio
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif = ejercicioGif;
        String video2 = ejercicioVideo;
        LinearLayout info;
        info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here means that on return onStop finds isPaused already set and leaves
                // resumeOnStart false, so the count stays stopped until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad; the nested
        // checks set the same GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa;
        textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // The rest length is fixed at 60 seconds, giving a 60000 ms timer.
        String tiempo2 = "60";

        duration = Integer.parseInt(tiempo2);
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar appear to drain from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 60 * 1000 = 60000 ms total, well inside int range before it widens to long.
        long z = duration * 1000;

        ImageView buttonInfoClases;
        buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog object is the whole action here; the reference is not kept.
                DialogInfoClase9Entreno11 dialogInfoClase9 = new DialogInfoClase9Entreno11(Pause_15.this);
            }
        });

        // Ticks every 100 ms. The display and the progress bar are updated only while neither flag
        // is set; otherwise the timer cancels itself from within its own tick.
        countDownTimer = new CountDownTimer(z, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59 and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 600 for 60 s, so 60000 ms gives 100 and 30000 ms gives 50, a
                    // percentage of time left.
                    int value = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cue preferences default to true when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String txtvoz = ejercicioName;


                    ttsManager.initQueue(txtvoz);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so the next
                // exercise screen starts without older screens behind it.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose;
        buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogCerrarRutina shows the dialog at once. The flag keeps the
                // count stopped while the dialog is open and after it is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare;
        buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The count and the GIF stop while the share chooser is open, and resume only
                // through continuar.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }

        });

        ImageView continuar;
        continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resume phrase is spoken on every call, including the automatic one from
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String txtvoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtvoz);
                }
                gifImageView.startAnimation();
                // User clicked on "Continue"
                isPaused = false;
                isCanceled = false;

                // Starts from the last ticked value; if no tick ran yet, this is 0 and the new
                // timer starts with no time left.
                long z = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels any timer still pending so that two timers never tick against the
                    // same views.
                    countDownTimer.cancel();
                }
                // Repeats the onCreate timer logic, but the progress value is still scaled by the
                // full duration, so the bar continues from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(z, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(value);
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
                            String txtvoz = ejercicioName;


                            ttsManager.initQueue(txtvoz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa;
        pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, and the value
                // stored at the last live tick becomes the resume point.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtvoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtvoz);
                }
            }
        });

        ImageView left;
        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes any further tick cancel the timer before this activity
                // finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtvoz = ejercicio0Name;
                    ttsManager.initQueue(txtvoz);
                }


                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity(), so activities below this one stay in the
                // task.
                finish();

            }
        });

        ImageView right;
        right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtvoz = ejercicioName;
                    ttsManager.initQueue(txtvoz);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the count stays paused.
        gifImageView.startAnimation();


        // Resumes only if onStop interrupted a live count; a pause made by the user before leaving
        // is kept.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continuar handler so the restart uses exactly the same path as a user
            // tap, voice cue included.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {

        super.onStop();
        // Only a running count is recorded for auto-resume; the cancel here takes effect at once
        // instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back navigation with the close dialog and pauses the count while it
        // is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog from its constructor; the instance itself holds no
     * state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed by touching outside it or pressing back, and
            // that only dismisses it.
            dialog.setCancelable(true);
            // A transparent window background lets the shapes in the layout define the visible
            // outline.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirDialog = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarDialog = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true, so the count waits for continuar.
                    dialog.dismiss();
                }
            });

            buttonSalirDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stops any pending tick before the activity finishes and returns to the
                    // workout screen.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                }
            });

            buttonContinuarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        // Every request built here includes the fixed test device id, so that device receives test
        // ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks only defer to the base listener and add no behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /* Called whenever the view is resumed. */
    @Override
    public void onResume(){
        super.onResume();
        // Forwards lifecycle events to the banner so it pauses and resumes ad activity with the
        // screen; the null check covers a layout without that view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /* Called whenever the view is paused. */
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /* Called whenever the view is destroyed. */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
