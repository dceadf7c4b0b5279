/*
 * Runs a 70-second countdown rest screen before a workout exercise, showing the exercise title, an
 * animated GIF from assets, a progress bar and a seconds counter, then opening MainActivity21 when
 * it reaches zero. The flags isPaused and isCanceled are shared by every button handler and both
 * timer callbacks: handlers only set the flags, and the next timer tick cancels the timer.
 * timeRemaining records the last ticked value, so the continue button can rebuild a timer from
 * that point. onStop and onStart use resumeOnStart to pause and later resume a countdown that was
 * running when the screen left view. A subscription flag read from private preferences decides
 * whether an ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that has never been saved reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        SharedPreferences preferences = getPreferenceObject();
        return preferences.getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes to disk synchronously before returning.
        editor.putBoolean(itemName,isSubscribed).commit();
    }


    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action; the running timer stops only at its next onTick, when it
     * sees this flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting, so any tick still pending cancels instead
     * of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was actually running, so onStart resumes automatically
     * only in that case.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; also the divisor base that scales milliseconds to bar progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * ejercicio0Name is spoken when going back to the previous exercise; ejercicioName is spoken
     * when moving forward.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * gifImageView is assigned in onCreate, which runs before the first onStart. On a later start,
     * resuming clicks the continue button, which rebuilds the timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown already paused by the user is left alone, so it stays paused when the screen
     * returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back does not close the screen. It opens the exit dialog and pauses
     * the countdown instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Title, description, GIF asset name and video value are all fixed here. They are reused
        // by the info screen and the voice announcements.
        ejercicio0Name = getResources().getString(R.string.man_m9_6);
        ejercicioName = getResources().getString(R.string.man_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_10);
        ejercicioGif = "man_m9_10.gif";
        ejercicioVideo = "8xUcnn-GH7U";
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory. If it cannot be opened, the exception is
        // dropped and the view gets no image.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer21= findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView= findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Final copies let the anonymous listener below read these values.
        final String tit = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout textbutton = findViewById(R.id.info);
        // Pauses before opening the detail screen. Because isPaused is then true, onStop does not
        // set resumeOnStart, so the user must press continue on return.
        textbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", tit);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true, the banner stays hidden whatever the
        // other two flags hold. When it is false, an ad is requested.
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

        TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        // Duración de la pausa en segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is the fixed string "70", parsed to 70 seconds.
        String str = "70";
        duration = Integer.parseInt(str);
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Inicializar el TTS
        ttsManager = new TTSManager();
        // One TTS manager is shared by every announcement on this screen.
        ttsManager.init(this);
        // Inicializar el cronómetro y la barra de progreso
        long pauseTime = duration * 1000;
        ImageView dialogButton = findViewById(R.id.buttonInfoClases);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet cuadroDialogo = new DialogInfoSuperSet(Pause_21.this);
            }
        });
        // Counts down from 70 × 1000 = 70000 ms and calls onTick roughly every 100 ms.
        countDownTimer = new CountDownTimer(pauseTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is 70 × 10 = 700. For example, 70000 ms gives progress 100, 35000 ms
                    // gives 50, and 699 ms gives 0. The counter text uses integer seconds, so
                    // 69950 ms shows "69".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is where a pause or cancel requested by a handler actually stops the
                    // timer. timeRemaining keeps the previous tick's value.
                    cancel();
                }
            }
            // The whistle and the voice are both on unless the preferences "pito" and "voz" are
            // explicitly false. The spoken text is the upcoming exercise's title.
            @Override
            public void onFinish() {
                // Reproducir el pitido al finalizar la pausa
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Anunciar en voz alta "Siguiente ejercicio" si está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, unlike
                // the next and previous buttons, which finish only this one.
                finishAffinity();
            }
        }.start();
        ImageView dialogButton2 = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses the countdown. Leaving or staying is decided in
        // DialogCerrarRutina.
        dialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView dialogButton4 = findViewById(R.id.buttonShare);
        // Pauses the countdown and offers a fixed plain-text message through the system share
        // chooser.
        dialogButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView repetir = findViewById(R.id.continuar);
        // The resume path: clears both flags, restarts the GIF and replaces the timer with a new
        // one starting at timeRemaining. It is also triggered from onStart through performClick.
        repetir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anunciar en voz alta "continuar" si está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restaurar el cronómetro en el punto donde se detuvo
                long pauseTime = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once and writing
                // timeRemaining in turn.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(pauseTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 70, so progress uses the same 700 ms-per-unit
                            // scale even though this timer starts part-way through.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Anunciar en voz alta "Siguiente ejercicio" si está activado
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF. The countdown halts at its next tick, and
        // timeRemaining keeps the last ticked value for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Anunciar en voz alta "pausa" si está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String vozp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozp);
                }
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any tick that arrives before the activity finishes
                // cancel the timer without touching views.
                isPaused = true;
                isCanceled = true;
                // Anunciar en voz alta el ejercicio anterior si está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        // Skips the rest of the pause and opens the same screen the countdown opens on finishing,
        // but only this activity is finished.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Anunciar en voz alta "Siguiente ejercicio" si está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The constructor alone builds and shows the dialog, so callers create an instance and keep no
     * reference. Callers pause the countdown themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses the dialog. The countdown then stays
            // paused, because nothing here clears isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // isCanceled stops any further ticks before this screen finishes and the level screen
            // opens.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                }
            });

            // Dismissing does not resume the timer. The user must still press the continue button
            // on the main screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private AdView mBottomBanner;
    /**
     * Device identifier passed to the ad request below as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void setUpBottomBanner() {
        // Builds the ad request with that test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the lifecycle to the banner. The null check skips the call when the banner view was
     * not found in the layout.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity. The countdown itself is stopped in onStop, not
     * here.
     */
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
