/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated GIF read from assets
 * and counts down 60 seconds in 100 ms ticks, updating a text timer and a progress bar. When the
 * countdown ends it plays a whistle and/or speaks an exercise name, depending on user preferences,
 * then opens M11 and finishes the task. The pause, info, share, close and back handlers only set
 * isPaused, and the next tick cancels the timer; the continue button builds a new timer from
 * timeRemaining. onStop and onStart pause and later resume a countdown that was running.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    //Bottom banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Loaded only when the monthly subscription flag is false; the lifecycle methods at the end
     * forward resume, pause and destroy to it when it is non-null.
     */
    private AdView mBottomBanner;

    //Subscribe item keys and values
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set in onCreate and read by the anonymous listeners and timer callbacks.
     */
    String ejercicioName ,ejercicioGif, ejercicioVideo;
    String ejercicioDesc;
    /**
     * Spoken when the left button goes back to M10, while ejercicioName is spoken on finishing or
     * moving right to M11.
     */
    String ejercicio0Name;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Duration in seconds; it sets the timer length and is also the divisor for the progress
     * percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Every handler that pauses or leaves sets this, and the timer's next tick cancels itself when
     * it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so onStop can tell leaving apart from a running countdown.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last displayed millisUntilFinished and stays 0 until the first unpaused tick, so
     * continuing before then passes a length of zero.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so this reads the app-private PREF_FILE store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the timer before the info dialog opens; only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(P11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        TextView rutinas = findViewById(R.id.titulo);
        rutinas.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array because GifImageView takes its data through
        // setBytes; on an IOException the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = findViewById(R.id.ejer11);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and replaces its colour with colorRojo.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView Pimage = findViewById(R.id.image);
        Pimage.setImageResource(R.drawable.clases_07);

        // Final locals captured by the info listener and passed to DetailActCls as the extras
        // titulo, desc, gif and video.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainintent = new Intent(P11.this, DetailActCls.class);
                mainintent.putExtra("titulo", title);
                mainintent.putExtra("desc", desc);
                mainintent.putExtra("gif", gif);
                mainintent.putExtra("video", video);
                startActivity(mainintent);
            }});

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true, and otherwise an ad is requested;
        // the nested biyearly and yearly checks set the same GONE state.
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))){
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))){
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText((R.string.preparate));

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //Obtenemos las preferencias

        //Duracion del ejercicio en segundos
        duration = Integer.parseInt("60");

        //Obtenemos nuestra progressbar
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws its fill from the opposite end as it shrinks.
        progressBar.setRotation(180); //Le ponemos una rotacion de 180 grados

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Creamos nuestro countdowntimer con la duracion indicada y en intervalos de 100 ms
        long tiempo = duration * 1000;
        // The timer is kept in countDownTimer so onStop and the continue handler can cancel it;
        // here it runs 60 × 1000 = 60000 ms.
        countDownTimer = new CountDownTimer(tiempo, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Every button handler that leaves or pauses sets a flag, and the next tick cancels
                // the timer. Cancelling here also keeps onFinish from firing, so the timer will not
                // open M11 later.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    //Ponemos el tiempo en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculamos el porcentaje
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // millisUntilFinished / (duration × 10) gives the percentage left: with 60 s
                    // the divisor is 600, so 45000 ms gives 75. The timer text truncates in the
                    // same way, so 45999 ms shows "45".
                    progressBar.setProgress(progress);
                    // Updated only on unpaused ticks, so a paused timer leaves the value at the
                    // last time shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // "pito" and "voz" default to true when the user has never set them.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empties the bar, because the last tick can leave a small value.
                progressBar.setProgress(0);

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so back
                // cannot return into the routine; overridePendingTransition(0, 0) removes the
                // switch animation.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and shares a plain-text message through a system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces that the workout continues, restarts the GIF and clears both flags
                // before the new timer starts; otherwise its first tick would cancel it at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any old timer so two timers never tick at the same time and both
                    // open M11.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining
                // instead of the full duration.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            //Ponemos el tiempo en el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculamos el porcentaje
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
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

        final ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer stops at its next tick, within about 100 ms, and keeps
                // timeRemaining for the continue button.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left =(ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the ticks, and isCanceled also stops onStop from
                // scheduling a resume; finish() leaves earlier activities on the stack.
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

        ImageView right =(ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M11 without waiting for the countdown, with the same flags set as
                // for the left button.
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

    /**
     * Restarts the GIF on every start, including the first one after onCreate. If onStop
     * interrupted a running countdown, the performClick reuses the continue handler to rebuild the
     * timer from timeRemaining.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a pause the user chose
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because no further tick may arrive to check isPaused while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of finishing, and pauses the
        // timer while it is open.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shows the close-routine confirmation. Closing or dismissing it leaves the timer paused until
     * the continue button is pressed.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside closes it the same way as the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so onStop does not schedule a resume, then
                    // finishes this screen and opens C7ActN2.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C7ActN2.class));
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener's callbacks are empty.
        AdRequest.Builder request = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(request.build());
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume()
    {
        // Each lifecycle forward checks for null, because mBottomBanner comes from findViewById
        // and is null if the layout lacks the view.
        super.onResume();
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
