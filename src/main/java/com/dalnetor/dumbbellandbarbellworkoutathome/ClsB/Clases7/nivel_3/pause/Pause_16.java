/*
 * Runs a 70-second rest countdown between two workout screens, showing a looping exercise GIF, a
 * countdown number and a draining progress bar, with an optional bottom banner ad. The isPaused
 * and isCanceled flags are the shared state that every button, the dialog and the lifecycle
 * callbacks change. Each timer tick checks them and cancels the timer when either is set, with
 * timeRemaining keeping the last value shown. Continue (also replayed by onStart after onStop)
 * builds a fresh timer from timeRemaining. When a timer finishes it plays the whistle and speaks
 * the next exercise name if the "pito" and "voz" preferences allow, then opens MainActivity16 and
 * closes this task's activities.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen before the exercise stored in ejercicioName; ejercicio0Name belongs to the screen
 * the left arrow returns to.
 */
public class Pause_16 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Pause flag. Set by the pause, info, share and close controls, by back, and by onStop;
     * cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves via the arrows or the exit dialog. Unlike a pause, it also keeps
     * onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; continue restarts
     * the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the private preferences file (mode 0 is Context.MODE_PRIVATE) that stores
     * subscription flags, separate from the default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so a missing subscription counts as not subscribed
     * and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * Uses commit(), which writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        //Save subscribe item value.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Banner
    private AdView mBottomBanner;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Evita Horizontal
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Spoken by the left-arrow handler when going back to MainActivity15.
        ejercicio0Name  = getResources().getString(R.string.barra_m6_4);
        ejercicioName  = getResources().getString(R.string.barra_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_8);
        ejercicioGif = "barra_m6_8.gif";
        ejercicioVideo = "w8tq3-9aLWc";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try
        {
            // Loads the GIF from the app's assets; if it cannot be read, the IOException is
            // swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored)
        { }

        //Imagen 16
        ImageView b = (ImageView) findViewById(R.id.ejer16);
        b.setImageResource(R.drawable.ic_ejercicios);
        // Tints this set's icon (number 16) red via SRC_IN.
        b.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_07);

        //Información Articulos
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        // Opening the exercise detail pauses the countdown first; it resumes only when the user
        // taps continue.
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Bottom banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the banner: if it is true the banner stays hidden,
        // otherwise setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. It is also the divisor base in the progress formula, so changing
        // it changes both the total time and the scale.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 * 1000 = 70000 ms; ticks are requested every 100 ms.
        long millisInFuture = duration*1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_16.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100){

            public void onTick(long millisUntilFinished) {
                // A tick that sees a pause or cancel asks the timer to cancel and leaves the text,
                // bar and timeRemaining unchanged.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the rest left: with duration 70, 35000 ms gives 35000 / 700 = 50,
                    // and 70000 gives 100. The text shows whole seconds rounded down, e.g. 69999
                    // ms shows 69.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel();
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Moves on to the next exercise without a transition animation.
                Intent intent = new Intent(Pause_16.this,MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //Boton Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses; if the user dismisses it, the countdown
                // stays paused until continue is tapped.
                new DialogCerrarRutina (Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //contar
        ImageView start = findViewById(R.id.continuar);
        // Resumes the rest: clears both flags, restarts the GIF and replaces the timer with one
        // that counts down from timeRemaining.
        start.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the duration field, which is why the tick below reads
                // Pause_16.this.duration for the progress scale.
                long duration = timeRemaining;

                // The old timer is cancelled so that only one timer drives the text and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration,100){
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer (divisor 700 ms), so a resumed bar
                            // continues from where it stopped instead of restarting at 100.
                            int progress = (int) (millisUntilFinished / (Pause_16.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                            cancel();
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this,MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton PAUSAR
        ImageView buttonPausar = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the timer itself is cancelled on its next tick.
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Boton REGRESAR EJERCICIO
        ImageView buttonLeft = findViewById(R.id.left);
        // Sets both flags so neither a later tick nor onStop restarts the countdown, then goes
        // back to MainActivity15.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_16.this,MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike the timer's finishAffinity(), so only this screen is
                // removed.
                finish();
            }
        });

        //Boton SIGUENTE EJERCICIO
        ImageView buttonRight = findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity16 right away, announcing the same
        // exercise the timer would.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_16.this,MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click is replayed, so the resume happens once per stop.
        // The replayed click also speaks the resume phrase when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. The timer is cancelled here
        // directly, because no tick would run to cancel it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina (Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and finish this activity. Creating an instance
     * builds and shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, which, like the close and
            // continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });

            // Cancels the countdown for good and returns to the level's class list.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity (new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });
            // Despite the button's role it only dismisses the dialog; the timer resumes only
            // through the screen's own continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });
            dialog.show();
        }
    }

    //Banner
    private void setUpBottomBanner() {
        // Bottom banner
        AdRequest adRequestBottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only for non-subscribers, after mBottomBanner has been found, so the field is
        // non-null here.
        mBottomBanner.loadAd(adRequestBottomBanner);
        // Both callbacks are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //////////////////ONRESUME/////////////////////
    @Override
    public void onResume() {
        // The null check covers a banner view that was never found. The banner is resumed even
        // when it is hidden for subscribers.
        super.onResume();

        //Bottom Banner
        if(mBottomBanner != null)
            mBottomBanner.resume();

    }

    //////////////////////ONPAUSE////////////////////
    @Override
    public void onPause(){
        // Pauses the ad view along with the activity. The countdown is handled separately in
        // onStop.
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }
    //////////////////////ONDESTROY////////////////////
    @Override
    public void onDestroy() {
        // Releases the ad view's resources when the activity ends.
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
