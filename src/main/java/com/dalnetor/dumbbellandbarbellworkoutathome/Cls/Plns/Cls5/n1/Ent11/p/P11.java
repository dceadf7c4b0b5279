/*
 * Runs one timed exercise step of a workout: it shows the exercise title and a looping GIF, counts
 * down 45 seconds on a progress bar and a text timer, then plays a whistle, speaks the next
 * exercise name and opens M11. The countdown is steered by two flags, isPaused and isCanceled.
 * Buttons, dialogs and onStop set these flags, and the running timer's next tick sees them and
 * cancels itself. timeRemaining keeps the last ticked value, so the Continuar button can start a
 * fresh timer from that point. Whistle and voice follow the "pito" and "voz" default preferences,
 * while ad visibility follows a subscription flag kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity
{

    /**
     * Created in onCreate and reused for every spoken cue: pause, resume and the exercise names
     * spoken when leaving the screen.
     */
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    /**
     * isPaused stops the countdown but allows resuming; isCanceled marks that the screen is being
     * left, so onStop must not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; the timer built by Continuar starts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart resumes it once and then
     * clears it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private android.widget.ProgressBar progressBar;
    private TextView textView;
    /**
     * Step length in seconds, also used as the progress divisor so the bar reads 100 at the full
     * time.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Subscription flags live in this file, apart from the default preferences that hold the sound
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE , 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE ,0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so such a user counts as unsubscribed and gets
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey){
       return getPreferenceObject().getBoolean(itemKey, false);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean itemValue){
        getPreferenceEditObject().putBoolean(itemKey,itemValue).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // DialogInfoClases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops the GIF and the countdown before the info dialog; the countdown stays
                // stopped until Continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno11 dialogInfoClases = new  DialogInfoClases5Nivel1Entreno11(P11.this);

            }
        });
        // Ejercicio
        ejercicio0Name = getResources().getString(R.string.z65);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        // Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole asset into memory because GifImageView takes a byte array; if the
            // asset cannot be opened the exception is swallowed and the view stays without
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch (IOException ignored) {}

        // Ejer
        ImageView ejer = findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Fondo
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Info
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing first keeps the countdown from running out while the detail screen is
                // shown; on return it is still paused.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailActCls = new Intent(P11.this, DetailActCls.class);
                detailActCls.putExtra("titulo", titulo2);
                detailActCls.putExtra("desc", desc2);
                detailActCls.putExtra("gif", gif2);
                detailActCls.putExtra("video", video2);
                startActivity(detailActCls);
            }
        });

        // Suscripción
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when set, the banner is hidden and the inner checks just
        // hide it again; otherwise an ad is requested, so a biyearly or yearly flag alone does not
        // hide it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId )) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId )) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId )) {
                    mBottomBanner.setVisibility(View.GONE);

                }}} else setUpBottomBanner();


        // Tiempo de Preparación
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Progressbar y Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationValue = "45";
        // "45" parses to 45, giving 45000 ms for the first timer.
        duration = Integer.parseInt(durationValue);
        progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start Clase
        long durationMillis = (long) (duration * 1000);
        // Ticks every 100 ms over the 45000 ms set above.
        countDownTimer = new CountDownTimer(durationMillis, 100){
            @Override
            public void onTick(long millisUntilFinished)
            {

                // Pausing never stops the timer directly; the next tick after a flag is set
                // cancels it and leaves timeRemaining at the previous tick's value.
                if(!isPaused && !isCanceled)
                {
                    // Integer division drops the fraction, so 44999 ms shows "44".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With a duration of 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                    // gives 50 and the bar reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished ;
                }
                else
                {
                    cancel();
                }

            }

            @Override
            public void onFinish()
            {

                // Both sound settings default to true when they were never stored.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito)
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz)
                {
                    String text0 = ejercicioName;
                    ttsManager.initQueue(text0);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its
                // affinity, so back from M11 does not return here.
                finishAffinity();
            }
        }.start();

        // DialogCerrarRutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same flow as the back button: it asks through the exit dialog and pauses
                // meanwhile.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir App
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // The GIF and countdown are paused before the chooser opens with a plain-text
                // share of the app's store page.
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            } });

        // ImageButton Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by replacing the timer: the flags are cleared, the old timer is cancelled and a
        // new one starts from timeRemaining. onStart also triggers this after onStop has
        // interrupted a countdown.
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz)
                {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationMillis = (long) (timeRemaining);

                // Cancelling the old timer first keeps two timers from ticking together, for
                // example when Continuar is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer, so any change must be made in both
                        // places.
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else
                        {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        // Same finish sequence as the first timer: optional whistle and voice,
                        // then M11 with the task cleared.
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito)
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text0 = ejercicioName;
                            ttsManager.initQueue(text0);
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

        // ImageButton Pausar
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz)
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // ImageButton Izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                // isCanceled is also set so the onStop that follows this screen's finish does not
                // arm a resume.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz)
                {
                    // Speaks the name held in ejercicio0Name before moving back to M10.
                    String text0 = ejercicio0Name;
                    ttsManager.initQueue(text0);
                }
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the countdown's finishAffinity, so earlier screens
                // stay in the back stack.
                finish();
            }
        });

        // ImageButton Derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                // Skips ahead to M11 in the same way the finished countdown does, but closes only
                // this activity.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz)
                {
                    String text0 = ejercicioName;
                    ttsManager.initQueue(text0);
                }
                Intent intent = new Intent(P11.this, M11.class);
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
        // Restarts the GIF whenever the screen becomes visible, paired with the stop in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses Continuar's resume path, including its spoken cue when voz is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is interrupted and marked for resuming; one the user already
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not close the screen; it shows the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina
    {

        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or outside touch, like Cerrar and Continuar, leaves the countdown
            // paused until the on-screen Continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // isCanceled is set before finishing so onStop does not arm a resume, then the
                    // routine's C5N1E11 screen is opened.
                    isCanceled = true;
                    P11.this.finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }




    /**
     * Registered as a test device in each request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private void setUpBottomBanner()
    {
        // Called from onCreate only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener()
        {

            @Override
            public void onAdClosed()
            {
            }

            @Override
            public void onAdLoaded()
            {

            }

        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // mBottomBanner comes from findViewById in onCreate; the null check covers a layout
        // without that view.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        // Pausing the banner alongside the activity stops its ad work while the screen is hidden.
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        // destroy releases the banner's resources when the activity ends.
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
