/*
 * Runs a 70-second countdown before the next exercise of a superset routine, showing that
 * exercise's name, animated gif and a way to open its description. onCreate wires every control
 * and starts a helper CountDownTimer. Its onTick writes the seconds label, the progress bar and
 * timeRemaining. Its onFinish plays the whistle and speech when the default preferences allow,
 * then opens MainActivity11. Pausing works through the shared isPaused and isCanceled flags:
 * buttons, the exit dialog and onStop set them, and the running timer cancels itself at its next
 * tick, while continuar (also clicked from onStart after an automatic stop) builds a fresh timer
 * from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding subscription flags; the speech and whistle
     * switches are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;

    /**
     * Created and initialised in onCreate, then given text through initQueue by the timer
     * callbacks and by the navigation, pause and continue buttons.
     */
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the countdown; a running timer reads it on each tick
     * and cancels itself, and continuar clears it before building a new timer.
     */
    private boolean isPaused = false;

    /**
     * Set when the user leaves through left, right or the exit dialog, so neither the tick check
     * nor onStop restarts anything.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a live tick; it stays 0 until the first tick and is the
     * starting length of the timer that continuar creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart can resume it
     * through a click on continuar.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it also scales the progress value, so it has to match the length the
     * first timer was built with.
     */
    private int duration;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * ejercicio0Name is announced by the left button and ejercicioName by finishing or by the
     * right button; here both come from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is MODE_PRIVATE; each call looks the named file up again rather than keeping a
     * reference.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String packageName) {
        return getPreferenceObject().getBoolean(packageName, false);
    }

    /**
     * commit writes synchronously, so the value is stored when the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean isBought) {
        getPreferenceEditObject().putBoolean(itemName, isBought).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);



        ejercicio0Name = getResources().getString(R.string.man_m2_9);

        ejercicioName = getResources().getString(R.string.man_m2_9);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);

        ejercicioGif = "man_m2_9.gif";

        ejercicioVideo = "ZtcHYLIKiho";

        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the gif asset can't be opened the exception is dropped and the view simply shows no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer8 = findViewById(R.id.ejer11);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer8.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        String titleText = ejercicioName;
        String description = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; because isPaused is already true
                // when onStop follows, no auto-resume is armed and the user presses continuar on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded whenever the monthlyId flag is false, whatever the other two flags
        // hold; when monthlyId is true it is hidden and the nested checks only set GONE again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // Keys "pito" and "voz" are read from this store at the moment each sound is due, so a
        // change made elsewhere takes effect mid-countdown.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref = pref;

        // Parsed to 70 seconds, giving millisInFuture = 70 * 1000 = 70000 below.
        String dur = "70";

        duration = Integer.parseInt(dur);

        progressBar = this.findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = this.findViewById(R.id.timer);

        ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
        ttsManager.init(this);

        long num = duration;
        long millisInFuture = num*1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown inside its constructor, so the returned object is
                // not kept; the countdown stays paused behind it.
                DialogInfoSuperSet dialogInfo = new DialogInfoSuperSet(Pause_11.this);
            }
        });


        // Ticks every 100 ms; the same tick and finish logic is repeated in the timer that
        // continuar creates, so an edit here has to be made there too.
        countDownTimer = new CountDownTimer(millisInFuture,100) {


            public void onTick(long millisUntilFinished) {
                // A pause only takes effect at the next tick, when the timer cancels itself
                // without touching the label, bar or timeRemaining.
                if (isPaused || isCanceled)
                {
                    cancel();
                } else {
                    // called every 100 ms
                    textView.setText("" + millisUntilFinished/1000);
                    // The divisor is duration*10 = 700, so 70000 ms left gives 100, 35000 gives 50
                    // and 699 gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }





            }

            public void onFinish() {






                // Both switches default to true when never set.
                boolean pitoOn = sharedPref.getBoolean("pito", true);
                if (pitoOn)
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean vozOn = sharedPref.getBoolean("voz", true);

                if (vozOn)
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }


                progressBar.setProgress(0);

                // Finishing opens the next exercise screen without an animation, and
                // finishAffinity closes this activity together with those below it in the same
                // task, so back does not return here.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();


            }
        }.start();




        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the back button, this pauses the countdown; closing the dialog without
                // exiting leaves the timer paused until continuar is pressed.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                // Shares plain text through the system chooser; the countdown is paused first and
                // is not resumed automatically on return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);



                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                boolean vozOn = sharedPref.getBoolean("voz", true);

                if (vozOn)
                {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


                // Restarts the gif animation that pause and the other controls stopped.
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;


                // Resuming builds a new timer from the stored remainder, after cancelling the
                // old one.
                long num = timeRemaining;
                long millisInFuture = num;


                // Cancelling first keeps a single timer writing timeRemaining; pressing continuar
                // while already running just restarts from the last stored remainder. Example:
                // paused at 42350 ms left gives a new 42350 ms timer whose progress starts at
                // 42350/700 = 60.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished/1000);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {





                        boolean pitoOn = sharedPref.getBoolean("pito", true);
                        if (pitoOn)
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Only the pause flag is set, so onStop will not arm an automatic resume, and the
                // remaining time waits in timeRemaining for continuar.
                isPaused = true;



                boolean vozOn = sharedPref.getBoolean("voz", true);

                if (vozOn)
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer at its next tick; finish, unlike the
                // timer's finishAffinity, leaves activities below this one in place.
                isPaused = true;
                isCanceled = true;



                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn)
                {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }


                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn)
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }


                // Skips the remaining rest and opens the next exercise at once.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including while paused behind a dialog or after a manual pause.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop itself interrupted; a user pause keeps
        // resumeOnStart false.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown still running is cancelled directly here rather than at a tick, and
        // resumeOnStart records that it should restart when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks for confirmation through the dialog.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit confirmation inside the constructor; only buttonSalir leaves the
     * routine, while the close and continue buttons just dismiss it and keep the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just as the close and continue
            // buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // isCanceled keeps onStop from arming a resume before the activity finishes
                    // and Clase2ActivityNivel_2 opens.
                    isCanceled = true;






                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));





                }
            });

            buttonContinuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });

            dialog.show();
        }
    }


    //configuring the ad
    private void setUpBottomBanner() {


        // The request registers the DEVICE_ID constant as a test device.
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

    //these methods are used to manage the lifecycle of the ad. resuming pausing and destruction
    @Override
    public void onResume() {

        super.onResume();
        // The banner field is assigned in onCreate, so these checks only matter if its lookup
        // returned null.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
