/*
 * Runs one timed step of a workout. It shows the exercise title and an animated GIF loaded from
 * assets, counts down 40 seconds with a seconds label and a draining progress bar, and gives
 * spoken and whistle cues according to the default preferences. The flags isPaused and isCanceled
 * are shared by every click handler and every timer instance: the click handlers that stop the
 * countdown only set them, the running timer cancels itself on its next tick, and continuar builds
 * a fresh timer from the saved timeRemaining. When time runs out or the right arrow is pressed,
 * the activity opens P13 and finishes; the left arrow does the same for P12. onStop and onStart
 * pause and resume a running countdown through resumeOnStart, and a banner ad loads unless a
 * subscription flag is set in the private preference store.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    /**
     * Name of the private store holding the subscription flags; the voice and whistle settings are
     * read from the default store in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when moving forward to P13, either by the right arrow or when the countdown
     * ends.
     */
    String ejercicioNext;

    /**
     * Countdown length in seconds, also used as the progress divisor: millis / (duration * 10)
     * gives 100 at the start and 0 at the end.
     */
    private int duration;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * isPaused or isCanceled makes the next tick cancel whatever timer is running. timeRemaining
     * keeps the last millis seen on a tick so continuar can restart from there. resumeOnStart
     * records that onStop interrupted a running countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call asks the application context for the store instead
     * of caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String keyId, boolean value) {
        getPreferenceEditObject().putBoolean(keyId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only pauses; nothing here restarts the countdown, so it
                // stays stopped until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(M12.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);


        ImageView ImageView01= (ImageView) findViewById(R.id.image);
        ImageView01.setImageResource(R.drawable.clases_06);
        TextView TextView02= (TextView)  findViewById(R.id.titulo);
        TextView02.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory before handing the bytes to the view; if the asset
            // can't be opened the view stays empty and the rest of the screen still sets up.
            InputStream inputStream = getAssets().open(ejercicioGif);  // imagen de la lista
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {

        }


        // Copied to final locals so the anonymous listener below can capture them.
        final String titulo = ejercicioName; // titulo interior
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ImageView12= (ImageView) findViewById(R.id.ejer12);
        ImageView12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){


                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets title, description, GIF asset name and video value as
                // extras. This activity stays in the back stack, and since isPaused was set first,
                // onStop won't mark it for auto-resume.
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);



            }
        });



        // Default store holding "voz" (spoken cues) and "pito" (whistle), both read with a default
        // of on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M12.this);

        duration = Integer.parseInt("40");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags being true hides the banner and skips loading an
        // ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{

            setUpBottomBanner();
        }


        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resume: clears both flags and cancels the previous timer before starting a new
                // one from timeRemaining. Example: paused at 23400 ms, the screen showed 23 and
                // progress 58 (23400 / 400), and the new timer counts down from 23400.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(
                        timeRemaining,
                        100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cancelling from inside the tick is how pause and navigation stop the
                        // timer; the flags are only checked here, so the timer runs on until its
                        // next tick after a flag is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // convertir milisegundos en segundos para el tiempo
                            int progress = (int) (millisUntilFinished / (duration * 10)); // progreso de la barra en porcentaje
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish(); // funcion para siguiente ejercicio
                    }
                }.start();

                if(sharedPref.getBoolean("voz", true)){

                    String weiter = getResources().getString(R.string.sn_weiter);

                    // ttsManager is assigned later in onCreate, but listeners only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(weiter);
                }

            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The GIF stops at once, while the timer itself stops on its next tick through
                // isPaused, leaving timeRemaining at the last ticked value for continuar.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){

                    String start = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(start);
                }

                isPaused = true;
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any live timer cancel itself on its next tick instead
                // of counting on after this screen has left.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;

                    ttsManager.initQueue(pausa +""+ ejerName);
                }

                // Opens the previous step with no transition animation and finishes, so back
                // navigation does not return to this screen.
                Intent part11 = new Intent(M12.this,P12 .class);
                startActivity(part11);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the left arrow but advances to P13 and announces ejercicioNext, matching
                // what onCountdownFinish does when time runs out.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.pausa);
                    String ejerNext = ejercicioNext;

                    ttsManager.initQueue(pausa +""+ ejerNext);
                }

                Intent part13 = new Intent(M12.this,P13 .class);
                startActivity(part13);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing after that still works
                // because the timer only checks isPaused on ticks.
                new DialogCerrarRutina(M12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser; the countdown
                // stays paused when the user returns.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });




        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The flip makes the fill drain toward the opposite end as progress falls from 100 to 0.
        progressBar.setRotation(180); //manipular donde empieza el progreso
        textView = (TextView) findViewById(R.id.timer);

        // Must exist before any handler speaks; init takes the activity as its context.
        ttsManager = new TTSManager();       //inicializar el sonido
        ttsManager.init(M12.this);


        // 40 * 1000 = 40000 ms, computed as int and widened to long.
        long totalMillis = duration * 1000;

        // The first timer starts as soon as the screen is created; progressBar and textView are
        // assigned above because its ticks write to them.
        countDownTimer = new CountDownTimer(
                totalMillis,
                100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // convertir milisegundos en segundos para el tiempo
                    int progress = (int)(millisUntilFinished / (duration * 10)); // progreso de la barra en porcentaje
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish(); // funcion para siguiente ejercicio
            }
        }.start();



    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Only set when onStop interrupted a running countdown; clicking continuar reuses its
        // restart logic, including the spoken resume cue when voz is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or cancelled is left alone, so it stays paused on
        // return instead of resuming by itself.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the exit confirmation and pauses, like the close
        // button.
        new DialogCerrarRutina(M12.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached from a timer's onFinish. It resets the bar, whistles if "pito" is on, speaks the
     * next exercise if "voz" is on, then opens P13 without animation and finishes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0); // poner progreso en 0 al finalizar el tiempo
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){

            String stop = getResources().getString(R.string.pausa);
            String ejerNext = ejercicioNext;

            ttsManager.initQueue(stop +""+ ejerNext);

        }

        Intent part13 = new Intent(M12.this,P13 .class);
        startActivity(part13);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
        // The banner's resume, pause and destroy follow the activity's lifecycle; the null checks
        // cover a layout where the view isn't found.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a borderless exit-confirmation dialog from its constructor; callers don't
     * keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageView01 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the dialog's continue button only dismiss; the caller already set
            // isPaused, so the countdown resumes only through the screen's continuar button.
            imageView01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Exit marks the countdown cancelled, finishes this activity and those below
                    // it in the same task through finishAffinity, then starts Clase6Nivel2Entreno5
                    // fresh.
                    isCanceled = true;
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno5 .class);

                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
