/*
 * Runs a ten-second rest countdown before the next exercise of a superset. It shows the upcoming
 * exercise's name and looping GIF, counts down on a text view and a progress bar, then plays a
 * whistle and speaks the exercise name, depending on the "pito" and "voz" settings, and opens the
 * next workout screen. The timer, the pause, continue, skip, info, share and close buttons and the
 * lifecycle callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart fields: a
 * running timer cancels itself on its next tick once a flag is set, and continuing always builds a
 * new timer from timeRemaining. A bottom ad banner is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this separate preferences file, while the sound settings are read
     * from the default preferences.
     */
    public static final String PREF_FILE="MyPrfDB";
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a device with no stored subscription is treated as
        // non-subscribed and gets the banner.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        // commit writes to disk synchronously, and its boolean result is not used.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    /**
     * Name of the previous exercise, spoken when the left button goes back to it.
     */
    String ejercicio0Name;

    /**
     * Details of the upcoming exercise: they are shown here, passed to the detail screen and
     * spoken when the rest ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;


    private GifImageView gifImageView;

    private boolean isPaused = false;
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the most recent tick that ran unpaused; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Names and descriptions come from string resources, so they follow the device language.
        ejercicio0Name = getResources().getString(R.string.man_m1_4);

        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        // The GIF is a file name in the app's assets, opened below; the video value is only
        // forwarded to the detail screen.
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";



        TextView nombreEjercicioText = findViewById(R.id.titulo);
        nombreEjercicioText.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be read, the view gets no image and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer1 = findViewById(R.id.ejer16);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01 );


        // Final copies so the anonymous click listener can capture them.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif ;
        final String videoId = ejercicioVideo;
        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown and the GIF; because isPaused is then set,
                // onStop will not arrange an automatic resume, so the user must press continue on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });


        // Bottom banner, hidden for subscribers
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        boolean bannermensual = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean bannertrimestral = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean bannersemestral = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (bannermensual || bannertrimestral || bannersemestral) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }


        TextView textPausaPorc = findViewById(R.id.textPausa);
        textPausaPorc.setText(R.string.preparate);


        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, each read as
        // true when never saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at ten seconds; sharedPref is not consulted for it.
        String defaultValue = "10";
        duration = Integer.parseInt(defaultValue);


        progressBar =  findViewById(R.id.progressBar);

        // Turning the bar half a turn makes its fill shrink from the opposite end as the value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);



        long temp = duration;
        // 10 seconds becomes 10,000 ms.
        final long millisTime = temp * 1000;

        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown in the same way as the details screen.
                new DialogInfoSuperSet(Pause_16.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause only sets the flags, so each tick checks them and cancels itself. A pause
                // therefore takes effect within one 100 ms tick, and timeRemaining keeps the last
                // value seen before the pause.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9,950 ms left shows "9".
                    textView.setText("" + (millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7,500 ms left gives 75: the value is
                    // the percentage of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Moves to the next exercise; finishAffinity closes this activity and the ones
                // below it with the same affinity, so Back from the next screen does not return
                // here.
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog shows while the countdown is paused; choosing to stay keeps
                // it paused.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown, since the chooser covers this screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue announces the resume by voice when "voz" is on.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Holds the last value recorded by a tick before the pause, so the countdown picks
                // up roughly where it stopped.
                long temp1 = timeRemaining;

                // Resuming starts a new timer from the last recorded timeRemaining, after the
                // earlier timer is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but starting from the
                // remaining time instead of the full ten seconds.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(temp1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar continues from its
                            // paused level rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag and speaks; the running timer cancels itself on its
                // next tick and timeRemaining keeps its value.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so activities below this one in the
                // stack remain.
                finish();
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the previous exercise's screen and announces that exercise's name.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so an automatic resume also speaks the resume
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets marked for resume; one paused by the user or
        // cancelled by navigation stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving, and pauses the
        // countdown meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit-routine dialog from its constructor; callers keep no reference to
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so Back or an outside tap dismisses it and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Código para salir de la rutina
                    isCanceled = true;

                    // isCanceled is set before finishing so any pending tick cancels the timer;
                    // the user then lands on the routine's level screen.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Staying only dismisses the dialog; the countdown resumes only when continue
                    // is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device before loading into the banner.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forwards lifecycle events to the banner so it pauses, resumes and releases its resources
        // along with the activity.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases the ad view when the activity ends.
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
