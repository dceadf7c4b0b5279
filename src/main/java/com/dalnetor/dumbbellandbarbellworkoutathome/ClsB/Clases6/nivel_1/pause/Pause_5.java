/*
 * Runs a fixed 90-second rest countdown before the next exercise of a workout sequence, with a
 * looping GIF of that exercise, a marker on the current step and an optional banner ad. Pause,
 * info, close, share and back only set isPaused (skip also sets isCanceled), and the running
 * CountDownTimer cancels itself on its next tick when it sees either flag. Continue starts a fresh
 * timer from timeRemaining, which each tick keeps up to date. onStop and onStart pause and resume
 * through resumeOnStart. When the countdown ends, an optional whistle and spoken exercise name
 * play, then MainActivity5 opens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

//Weider 5 Barra
public class Pause_5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    //Get Sharedpreference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so this file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //get editor object of sharedPreference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //getting values from preference for In_App
    public boolean getSubscribeItemValueFromPref(String key)
    {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never written reads as false, so a user with no saved purchase counts as
        // unsubscribed.
        return pref.getBoolean(key,false);
    }
    //saving values in preference for In_App
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, so the value is on disk before this
        // method returns.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//fijar vertical
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // ejercicio0Name is spoken when going back to the previous screen; ejercicioName is spoken
        // on finish or skip and shown as the title.
        ejercicio0Name = getResources().getString(R.string.barra_m9_5);
        ejercicioName = getResources().getString(R.string.man_m9_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_4);
        ejercicioGif = "man_m9_4.gif";
        ejercicioVideo = "nLvdUg9yqpo";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory before handing it to the view; if the
            // asset is missing, the IOException is swallowed and the screen works without
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // sin gif, se sigue sin animación
        }

        //marca el ejercicio actual
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        // Tints the fifth marker of the step strip red to show the position in the sequence.
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag is enough to stop the countdown: the timer cancels itself
                // within one 100 ms tick, and timeRemaining keeps the last value for Continue.
                isPaused=true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo",titulo0);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Admob banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //leer pref
        final boolean value = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides. When it is true, the banner is hidden whatever the
        // biyearly and yearly flags hold; when it is false, an ad is requested regardless of the
        // other two.
        if(value)
        {
            mBottomBanner.setVisibility(View.GONE);
            final boolean value0 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (value0) {
                mBottomBanner.setVisibility(View.GONE);
                final boolean value1 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (value1) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Obtener valores de tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String txt = "90";
        // The rest length is always 90 seconds here; progress math below depends on this value.
        duration = Integer.parseInt(txt);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar's filled part from the opposite end, so the
        // remaining time appears to drain the other way.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened: 90 * 1000 = 90000 ms, well within int range.
        long millisInMilliseconds = duration * 1000;

        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the info dialog appears; the user must press
                // Continue to resume.
                isPaused=true;
                DialogInfoWeider dialog2 = new DialogInfoWeider(Pause_5.this);
            }
        });




        //cuenta atrás que actualiza el texto y la barra de progreso
        countDownTimer = new CountDownTimer(millisInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                //si esta en pausa o cancelado
                if(isPaused || isCanceled){
                    // The timer cancels itself from inside a tick; nothing else stops it when a
                    // button only sets the flags.
                    cancel();
                }
                else {

                    // Integer division truncates, for example 45700 ms shows "45".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Gives the remaining share of the full duration in percent: 45000 / (90 * 10)
                    // = 50, and 90000 gives 100.
                    int desdete = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(desdete);

                    // Saved on every tick that is not paused, so Continue restarts from at most
                    // 100 ms after the moment of the pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // Back from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Show Dialog
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser takes the screen; onStop will then not schedule an
                // automatic resume.
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //reinicia
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // Continue announces itself, clears both flags and replaces the timer with a new one that
        // counts down from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;


                long millisInMilliseconds = timeRemaining;

                // This is a new timer, and the old one is cancelled first. It
                // uses the same flags, so pause and cancel act on it the same way.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        //si esta en pausa o cancelado
                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Divides by the full 90 s duration, not the resumed length, so the
                            // bar continues from where it stopped instead of refilling to 100.
                            int desdete = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(desdete);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        // Same end path as the first timer: optional sounds, then the next
                        // exercise with the task cleared.
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //reinicia fin

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag changes; the running timer stops itself on its next tick and the
                // GIF halts at once.
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                // Both flags are set so the timer stops and onStop, seeing isPaused, does not
                // schedule a resume while this screen is finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // Back goes to the previous exercise screen with a plain finish, leaving the rest
                // of the task in place.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                // Skips the remaining rest and opens the next exercise at once.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // Set only by onStop when the countdown was running. performClick reruns the Continue
        // listener, so resuming also speaks its phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is recorded for resume; a user-paused or cancelled one stays as
        // it was after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than on the next tick, because ticks may not run while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Show Dialog
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Shared by all timer instances and listeners; declared after onCreate, which Java allows for
     * fields.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Links onStop to onStart so that a countdown interrupted by leaving the screen restarts
     * automatically once.
     */
    private boolean resumeOnStart = false;
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog, or pressing close or continue inside it, leaves the timer
            // paused; only the screen's Continue button restarts it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finish so any tick still pending stops the timer
                    // instead of updating the views.
                    isCanceled = true;
                    finish();
                    // Returns to the class overview screen; unlike the timer end, this does not
                    // clear other activities from the task.
                    startActivity(new Intent(getApplicationContext(),Clase6ActivityNivel_1.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private AdView mBottomBanner;

    /**
     * Called only for users without the monthly flag; builds a request that also names the test
     * device and loads it into the banner.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events cause no change on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate whether or not an ad was requested, so the banner is
        // resumed, paused and destroyed in step with the activity.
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
            // Releases the banner's resources once the activity is gone.
            mBottomBanner.destroy();
        }
    }
}
