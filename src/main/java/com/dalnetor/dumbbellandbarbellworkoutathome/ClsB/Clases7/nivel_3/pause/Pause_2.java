/*
 * Runs the rest countdown between two exercises of a giant set. onCreate shows the next exercise's
 * title and GIF, decides whether to show ads, and starts a 10-second timer. When the timer
 * finishes, it plays a whistle, speaks the exercise name and opens MainActivity2. The pause, info,
 * share and close controls only set isPaused, and the running timer's own tick then cancels it.
 * The continue control replaces countDownTimer with a new one that starts from timeRemaining, and
 * onStop/onStart use resumeOnStart to do the same around the activity being hidden. Sound and
 * voice settings come from the default preferences, while subscription flags come from the
 * separate "MyPrfDB" file.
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private boolean isPaused = false; // Variable de estado para indicar si el contador está pausado
    private boolean isCanceled = false; // Variable de estado para indicar si el contador está cancelado
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante
    /**
     * Replaced by a new instance on every resume, so any code holding the old reference only
     * cancels the previous run.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so that onStart resumes automatically;
     * a pause the user chose stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled once in onCreate; ejercicio0Name is spoken by the left control and ejercicioName by
     * the right control and the finish callback.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    /**
     * Mode 0 opens the private "MyPrfDB" file, which is separate from the default preferences
     * holding the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so with no stored flag the user is treated as not subscribed
     * and ads are loaded.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }
    public void saveSubscribeItemValueToPref(String itemKey, boolean newState) {
        SharedPreferences.Editor editor;
        editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(itemKey, newState).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so a rotation never recreates the activity and the timer state in
        // these fields is not lost that way.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        ejercicioName =  getResources().getString(R.string.man_m6_7);
        ejercicioDesc =  getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif =  "man_m6_7.gif";
        ejercicioVideo =  "AETP48Un85M";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being handed to the view; if it can't be
        // opened, the exception is dropped and the screen carries on without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }



        ImageView Ejer2 = (ImageView) findViewById(R.id.ejer2);
        Ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape but replaces its colours with the red tint.
        Ejer2.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_b_07);

        //toolbar intent
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // isPaused is set before the new activity starts, so the onStop that follows sees a paused
        // timer and leaves resumeOnStart false; on return the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el contador
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


            mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides the outcome: when it is true the banner is hidden
            // whatever the other flags hold, and when it is false setUpBottomBanner loads an ad.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    {
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                setUpBottomBanner();
            }

        TextView Pausa_t = (TextView) findViewById(R.id.textPausa);
        Pausa_t.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it is also the divisor base for the progress value in both tick
        // callbacks.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 10 seconds becomes 10000 ms, the starting length of the first timer.
        final long time = duration * 1000;


        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // As with the other controls, only the flag stops the countdown; the next tick
                // sees it and cancels.
                DialogInfoGiantSet dialogPause = new DialogInfoGiantSet(Pause_2.this);
            }
        });






        // A tick every 100 ms means a pause takes effect at most one tick after isPaused is set.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While either flag is set, the tick writes nothing and calls cancel(), so
                // timeRemaining keeps the last value from a running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7350 ms left shows "7" and progress
                    // 73, and the full 10000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante cuando el contador esté en ejecución
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausar o cancelar el contador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //si quiere activar sonido
                boolean isSoundOn = sharedPref.getBoolean("pito", true);
                // Both settings default to true, so sound and voice play until the user stores
                // false in the default preferences.
                if (isSoundOn) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //si quiere activar voz
                boolean isTsOn = sharedPref.getBoolean("voz", true);
                if (isTsOn) {
                    String myTextScreen = ejercicioName;
                    ttsManager.initQueue(myTextScreen);
                }
                // Clears the bar before leaving, so it never shows a leftover sliver from the last
                // tick.
                progressBar.setProgress(0);
                Intent intent_2=new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent_2);
                overridePendingTransition(0,0);
                // Unlike the left and right controls, which call finish(), this closes the whole
                // stack of activities under this one in the task, leaving MainActivity2 on its
                // own.
                finishAffinity();
            }

        };
        // Started only after the callbacks are defined; it is never started again, and later
        // resumes build new timers.
        countDownTimer.start();


        //close workout
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // The dialog shows itself from its constructor; the counter stays paused until continue is
        // pressed, even if the dialog is simply dismissed.
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // custom dialog
                final Pause_2.DialogCerrarRutina dialogo1 = new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el contador
            }
        });


        //compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Pausing before opening the chooser means onStop will not schedule an automatic resume
        // when the chooser covers this screen.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el contador
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //volver a avanzar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by building a fresh timer from timeRemaining rather than restarting the old one.
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean isTsOn = sharedPref.getBoolean("voz", true);
                if (isTsOn) {
                    String myTextScreen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myTextScreen);
                }
                gifImageView.startAnimation();
                isPaused = false; // Reanudar el contador
                isCanceled = false; // Resetear la variable de estado de cancelado

                // For example, if the last running tick saw 6400 ms, the new timer counts down
                // from 6400 ms and shows "6".
                long remainingTime = timeRemaining; // Restaurar el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the previous timer first keeps two timers from ticking into the
                    // same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This uses the original duration, so the bar continues from the same
                            // level: 6400 ms still maps to 64.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante cuando el contador esté en ejecución
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausar o cancelar el contador
                            cancel();
                        }
                    }

                    // Same ending as the first timer: whistle, spoken name, cleared bar, then
                    // MainActivity2 with every activity below it closed.
                    @Override
                    public void onFinish() {
                        //cuando termina el contador
                        boolean isSoundOn = sharedPref.getBoolean("pito", true);
                        if (isSoundOn) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String myTextScreen = ejercicioName;
                            ttsManager.initQueue(myTextScreen);
                        }
                        progressBar.setProgress(0);
                        Intent intent_1 = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent_1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });


        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // No cancel() here; the running timer stops itself on its next tick once it sees isPaused.
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el contador
                boolean isTsOn = sharedPref.getBoolean("voz", true);
                if (isTsOn) {
                    String myTextScreen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myTextScreen);
                }
            }
        });


        //anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set, so the timer cancels on its next tick instead of reaching onFinish
        // and opening a second exercise screen.
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true; // Pausar el contador
                isCanceled = true; // Establecer la variable de estado como cancelado
                boolean isTsOn = sharedPref.getBoolean("voz", true);
                if (isTsOn) {
                    // The previous exercise's name is spoken because this control goes back to
                    // MainActivity1.
                    String myTextScreen = ejercicio0Name;
                    ttsManager.initQueue(myTextScreen);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes to MainActivity2 at once, speaking the same
        // name the finish callback would.
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true; // Pausar el contador
                isCanceled = true; // Establecer la variable de estado como cancelado
                boolean isTsOn = sharedPref.getBoolean("voz", true);
                if (isTsOn) {
                    String myTextScreen = ejercicioName;
                    ttsManager.initQueue(myTextScreen);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, so the activities below it stay in the stack.
                finish();
            }
        });




        // The interstitial is created for every user; whether it is shown is decided only at exit
        // in the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a new ad whenever one closes keeps one ready for the next exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE ="MyPrfDB";

    private TTSManager ttsManager = null;


    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs after onCreate too, where resumeOnStart is still false, so a first launch does not
        // trigger continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continue button's listener rebuilds the timer from timeRemaining
            // and resumes the GIF, just as a tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a timer that was actually running is paused here and marked for automatic resume;
        // one the user paused, or one that was cancelled, is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // para el boton back
    @Override
    public void onBackPressed() {
        // custom dialog
        final Pause_2.DialogCerrarRutina dialogo1 = new Pause_2.DialogCerrarRutina(Pause_2.this);
        // super.onBackPressed() is never called, so Back never leaves the screen directly; it
        // pauses the counter and asks through the close dialog instead.
        gifImageView.stopAnimation();
        isPaused = true; // Pausar el contador
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers don't need to
     * keep the instance.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina( final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside dismisses it, leaving the
            // counter paused as the close control left it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // setting custom layout to dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView)  dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)  dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Only dismisses the dialog; the timer is not resumed.
            cerrar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Opens the level screen before finishing this one, so the user lands on it rather
            // than on whatever was below.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                    // As with the banner, an interstitial is shown only when the monthly flag is
                    // false; the nested checks change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();                    }
                        // This runs after the if/else, so it applies to every subscriber state.
                        isCanceled = true;

                    dialog.dismiss();
                    // isCanceled was set first, so any timer tick that still arrives only cancels
                    // and never runs onFinish.
                    finish();
                }
            });


            // Dismisses only; the user still has to press continue on the main screen to resume
            // the countdown.
            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // cerrar dialog
                    dialog.dismiss();
                }
            });

            // mostrar dialog on screen
            dialog.show();
        }
    }


    /**
     * Called once from onCreate and again after each close, so loading always follows the previous
     * ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                // Check logcat output for your hashed device ID to enable testing.
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Called only for users without the monthly flag; both listener callbacks are empty, so
     * loading it has no effect on the timer or navigation.
     */
    private void setUpBottomBanner()
    {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    public void onResume()
    {
        super.onResume();
        // The null guard covers a layout without the banner view; the banner follows the
        // activity's resume, pause and destroy.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
