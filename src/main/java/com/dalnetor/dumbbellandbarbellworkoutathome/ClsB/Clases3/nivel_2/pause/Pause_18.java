/*
 * Runs a ten-second rest countdown in a superset routine, showing the name and animated GIF of the
 * exercise that follows, and opens that exercise's screen when time runs out. The countdown is a
 * CountDownTimer whose ticks store timeRemaining. Pausing only sets isPaused or isCanceled, and
 * the next tick then cancels the timer, while the continue button starts a fresh timer from
 * timeRemaining. onStop and onStart reuse that same path through resumeOnStart, so leaving the
 * screen pauses the countdown and coming back resumes it. Side arrows jump to the previous or next
 * exercise screen, and a bottom ad banner is shown unless a stored monthly subscription flag is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * ejercicioName is the title, is spoken when the countdown ends and is spoken by the right
     * arrow; ejercicio0Name is spoken only when the left arrow goes back.
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Every tick reads both flags, and either one being true makes the running timer cancel
     * itself. isCanceled marks that the screen is being left rather than paused.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button uses it as the length of
     * the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is private mode; the editor below opens the same file, so values saved there are read
     * back here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A key that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk before returning, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);



        ejercicio0Name = getResources().getString(R.string.barra_m3_6);
        ejercicioName = getResources().getString(R.string.barra_m3_1);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);

        // Asset file name, loaded into the GIF view below and also passed to the detail screen.
        ejercicioGif = "barra_m3_1.gif";

        ejercicioVideo = "UXKtMxFOe6M";

        TextView workoutName = (TextView) findViewById(R.id.titulo);
        workoutName.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. If the asset can't be read, the IOException is
        // dropped, the view stays without an animation, and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer18);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView audio = (ImageView) findViewById(R.id.image);
        audio.setImageResource(R.drawable.clases_b_03);


        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving stops the timer on its next tick. Because isPaused is
                // already true, onStop won't set resumeOnStart, so on return the countdown waits
                // for the continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });





        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // When the stored monthly flag is true the banner is hidden; otherwise an ad is requested
        // for it.
        if(getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);


            if(getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);


                if(getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);


                }
            }





        } else {

            setUpBottomBanner();

        }


        TextView prepararse = findViewById(R.id.textPausa);
        prepararse.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; 10 gives milisInFuture = 10000 below.
        duration = Integer.parseInt("10");





        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite end.
        progressBar.setRotation(180);



        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milisInFuture = duration * 1000;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing here means the countdown stays stopped after the info dialog closes,
                // until continue is pressed.
                isPaused = true;

                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_18.this);
            }
        });


        // Ticks every 100 ms, so a pause takes effect at most about one tick late.
        countDownTimer = new CountDownTimer(milisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the VIEW
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick leaves timeRemaining at the last running
                    // tick's value, which the continue button resumes from.
                    cancel();
                } else {
                    // Integer division truncates, so 9999 ms shows "9" and the final second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 6400 ms gives
                    // 64: the bar tracks percent of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true, so the whistle and the spoken name play unless
                // the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so going
                // back from the exercise screen does not land on this pause.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog builds and shows it. Pausing here means that closing the
                // dialog without leaving keeps the countdown stopped until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_18.this);

                gifImageView.stopAnimation();
                // Set after the dialog opens, but the timer still stops no later than its next
                // tick.
                isPaused = true;
            }
        });




        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareSubject = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String nextEx = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextEx);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Clearing both flags first keeps the new timer's ticks from cancelling it. The
                // old timer is cancelled first, so only the new one runs.
                long timeRemaining2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the first timer's tick and finish logic, so any
                // change to one must be mirrored in the other.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Update the VIEW
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer: the next exercise screen opens and the
                        // tasks' lower activities are closed.
                        finishAffinity();


                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The timer is not cancelled directly; its next tick sees the flag and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextEx = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextEx);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the countdown's own end, which uses
                // finishAffinity.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }



    @Override
    protected void onStart() {
        super.onStart();


        gifImageView.startAnimation();


        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so resuming also speaks the continue phrase when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate before this can run.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();


    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_18.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and finish this activity. Constructing it
     * builds and shows the dialog, so the instance itself is never needed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog like the X and continue buttons, and none
            // of them resumes the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button salirRutina = dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen canceled stops any running timer on its next tick before
                    // the level screen opens.
                    isCanceled = true;
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                }
            });

            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }




    private void setUpBottomBanner(){


        //Initialize ads
        AdRequest.Builder adBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);

        // The builder marks DEVICE_ID as a test device, so ads requested on it are test ads.
        AdRequest adRequest = adBuilder.build();
        mBottomBanner.loadAd(adRequest);

        //Add Ad Event Listener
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
        // The banner follows the activity lifecycle; the null check guards the case where
        // findViewById found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner here stops its ad work while the activity is not in the
            // foreground.
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Destroying the banner releases its resources once the activity is gone.
            mBottomBanner.destroy();
        }

    }




}
