/*
 * A 70-second countdown screen that sits between two exercise screens: it shows the next
 * exercise's title and looping animation, ticks a timer and progress bar down, and then opens
 * MainActivity3. Pause, info, share, close and back all stop the animation and set isPaused, and
 * the running timer cancels itself on its next tick. Continue builds a fresh timer from the last
 * recorded timeRemaining. onStop pauses a running timer and marks resumeOnStart, so onStart can
 * restart it by clicking Continue. A bottom ad banner is loaded unless one of three subscription
 * flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences in sharedPref, which hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never saved reads as false, so the banner is shown by default.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the timer on its next tick and can be undone by Continue; isCanceled is set
     * when leaving the screen, and Continue also clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; Continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used to scale the progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    //ADS
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is announced when going back to the previous exercise, and ejercicioName
        // when moving forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.barra_m2_8);
        ejercicioName = getResources().getString(R.string.man_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_2);
        ejercicioGif = "man_m2_2.gif";
        ejercicioVideo = "Vy5iwRwEq6g";

        gifImageView = findViewById(R.id.gifImageView);

        TextView txtTitle = (TextView) findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName);

        // The gif is read from assets as bytes. If the asset cannot be opened, the exception is
        // swallowed and the screen runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView info = findViewById(R.id.ejer3);
        info.setImageResource(R.drawable.ic_ejercicios);
        int colorRed = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);//get the color using the context
        // SRC_IN tints the icon's opaque pixels with the red color.
        info.setColorFilter(colorRed, PorterDuff.Mode.SRC_IN);

        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_02);

        // These finals hold the values the info listener passes as extras to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info_btn = findViewById(R.id.info);
        info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                // Pausing here without setting resumeOnStart means the countdown stays stopped
                // after returning from the detail screen until Continue is pressed. onStop also
                // skips its own pause because isPaused is already true.
                isPaused = true;

                Intent startIntent = new Intent(Pause_3.this, DetailActCls.class);

                startIntent.putExtra("titulo", titulo);
                startIntent.putExtra("desc", desc);
                startIntent.putExtra("gif", gif);
                startIntent.putExtra("video", video);

                startActivity(startIntent);

            }
        });

        //ADS

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and no ad is then requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 70 seconds, so totalTime below is 70 * 1000 = 70000 ms.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Half-turn rotation, so the bar is drawn from the opposite end as it shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is set up here before any initQueue call made by the buttons or the
        // timer.
        ttsManager.init(this);



        final long totalTime = duration * 1000;

        //Info Exercicio superset
        ImageView InfoSS = findViewById(R.id.buttonInfoClases);
        InfoSS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                // As with the detail screen, the countdown stays paused after this dialog until
                // Continue is pressed.
                isPaused = true;
                DialogInfoSuperSet DialogInfoSS = new DialogInfoSuperSet(Pause_3.this);
            }
        });

        // Ticks every 100 ms. A tick while paused or canceled cancels this timer, and
        // timeRemaining keeps the value from the last active tick.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining ms to a value that falls from 100 toward 0. For example,
                    // 70000 / (70 * 10) = 100 and 35000 / 700 = 50.
                    int progressWidthValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressWidthValue);
                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }
            }
            public void onFinish() {
                // Both settings default to true when never set, so the whistle and the voice are
                // on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String textFinalPausa = ejercicioName;
                    ttsManager.initQueue(textFinalPausa);
                }
                progressBar.setProgress(0);
                Intent startIntent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // same task, so back from MainActivity3 does not return here.
                finishAffinity();
            }
        }.start();

        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog builds and shows itself in its constructor. Closing it with its close
                // or continue buttons leaves the timer paused.
                DialogCerrarRutina DialogCerrar = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser to share a plain-text store link. The countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Announces the resume text only when the "voz" setting is on.
                if (sharedPref.getBoolean("voz", true)) {

                    final String textPausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textPausa);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it right away.
                isCanceled = false;

                // Restarts from the last recorded value. For example, pausing at 42300 ms left
                // gives a new 42300 ms timer, so the shown seconds continue from 42.
                long totalTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer so two timers cannot tick and finish at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as the scale, so after a resume the bar
                            // continues from where it stopped rather than refilling to 100.
                            int progressWidthValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressWidthValue);
                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {

                        // When the resumed countdown finishes, the whistle and the voice
                        // announcement follow the "pito" and "voz" settings, as in the first
                        // timer's finish.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textFinalPausa = ejercicioName;
                            ttsManager.initQueue(textFinalPausa);
                        }


                        progressBar.setProgress(0);
                        Intent startIntent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(startIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself,
                // leaving timeRemaining at the last active value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausa);
                }
            }
        });
        //fundion con previos next
        final ImageView bt_next = findViewById(R.id.right);
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                // isCanceled as well as isPaused, so the pending timer stops on its next tick and
                // nothing restarts it.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textFinalPausa = ejercicioName;
                    ttsManager.initQueue(textFinalPausa);
                }

                Intent startIntent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(startIntent);
                overridePendingTransition(0,0);

                // Unlike onFinish, only this activity is closed here, not the ones below it.
                finish();


            }
        });

        final ImageView bt_prev = findViewById(R.id.left);
        bt_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name and opens MainActivity2.
                    String textFinalPausa = ejercicio0Name;
                    ttsManager.initQueue(textFinalPausa);
                }

                Intent startIntent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(startIntent);
                overridePendingTransition(0,0);

                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the gif each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue button's listener, so it also speaks the resume
            // text when voice is on and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume. A countdown already paused by the
        // user stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows the close-routine dialog instead of leaving, and it
        // pauses the countdown.
        DialogCerrarRutina DialogCerrar = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its listeners can set isCanceled and finish this activity. Creating an
     * instance shows the dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it, which has the same
            // effect as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            salir.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View v) {

                    // isCanceled keeps a leftover timer from finishing and opening MainActivity3
                    // after leaving.
                    isCanceled = true;
                    finish();
                    // Goes to Clase12ActivityEntreno2. Only this activity is finished here.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
                }


            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();


                }
            });
            dialog.show();


        }
    }

    private void setUpBottomBanner() {
        // The request is built with the test device id set in DEVICE_ID.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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

        // The null checks cover any call that happens before onCreate has looked up the banner.
        // The banner is paused, resumed and destroyed together with the activity, even when it is
        // hidden for subscribers.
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
