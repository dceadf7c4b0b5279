/*
 * Runs one timed exercise step of a workout: it shows the exercise name, a GIF read from the app
 * assets and a 60-second countdown, then opens M7 when the time runs out. The countdown, the
 * pause, continue, previous, next, close and back controls and the lifecycle callbacks all
 * coordinate through the shared isPaused, isCanceled, timeRemaining and resumeOnStart fields. A
 * running CountDownTimer cancels itself once either flag is set, and continue builds a fresh timer
 * from timeRemaining. Default preferences decide whether a whistle and spoken cues play, and
 * subscription flags in the MyPrfDB file decide whether a bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity  {


    /**
     * Opens MyPrfDB in private mode (0), the same name PREF_FILE holds; subscription flags live
     * here, apart from the default preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so a fresh install counts as unsubscribed and gets the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        return getPreferenceObject().getBoolean(subscribeId, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean subscribeValue) {
        getPreferenceEditObject().putBoolean(subscribeId, subscribeValue).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";


    private AdView mBottomBanner;


    private TTSManager ttsManager = null;

    /**
     * isPaused stops the current timer and is cleared only by continue; isCanceled also marks that
     * the screen is being left, so onStop does not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran; continue restarts from this value rather than
     * from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor in each tick.
     */
    private int duration;
    private TextView textView;



    private SharedPreferences sharedPref;

    String ejercicioName, ejercicio0Name,  ejercicioVideo, ejercicioGif, ejercicioDesc;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;





    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView bclases = (ImageView) findViewById(R.id.buttonInfoClases);
        bclases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the animation and setting isPaused freezes the countdown while the info
                // dialog is open; it restarts only through continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(P7.this);
            }
        });




        // ejercicio0Name is spoken when moving back to M6; ejercicioName is the title and is
        // spoken when moving forward or when the time runs out.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";


        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);








        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; if opening or reading fails, the exception is
            // ignored and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejerImage = (ImageView) findViewById(R.id.ejer7);
        ejerImage.setImageResource(R.drawable.ic_ejercicios);
        ejerImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These locals capture the values the detail-screen listener sends.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifvar = ejercicioGif;
        final String videoj = ejercicioVideo;




        LinearLayout deta = (LinearLayout) findViewById(R.id.info);
        deta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the name, description, GIF file name and video id
                // under the keys titulo, desc, gif and video.
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifvar);
                intent.putExtra("video", videoj);
                startActivity(intent);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags being true hides the banner and skips the ad
        // request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView status = (TextView) findViewById(R.id.textPausa);
        status.setText(R.string.preparate);



        // Default preferences hold the pito and voz switches that gate the whistle and the spoken
        // cues; each is read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P7.this);

        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties from the opposite side as the value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The pause and exit controls stop the timer through the isPaused or isCanceled flag, which
        // the next 100 ms tick checks before it cancels itself.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, e.g. 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600 for 60 s, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 599 ms gives 0: the share of the full length that is left, in percent.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Whistle and speech are started just before M7 opens; the spoken text is this
                // screen's ejercicioName.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M7 does not return here; the arrow buttons use finish and
                // close only this screen.
                finishAffinity();
            }
        }.start();


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close icon opens the confirmation dialog and pauses, the same as the back
                // key.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareimage = (ImageView) findViewById(R.id.buttonShare);
        shareimage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other overlays; the shared text is a fixed
                // string.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;


                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never tick together and
                    // both write timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer runs for timeRemaining, while progress still divides by duration *
                // 10, so the bar resumes at the matching percentage.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish steps as the first timer in onCreate; a change to one should be
                    // mirrored in the other.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSay = ejercicioName;
                            ttsManager.initQueue(textToSay);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause leaves timeRemaining as the last tick wrote it, which continue then uses.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }
            }
        });


        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume as
                // this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicio0Name;
                    ttsManager.initQueue(textToSay);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward opens M7, the same target as the end of the countdown, but
                    // plays no whistle.
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



    }













    @Override
    protected void onStart() {
        super.onStart();
        // The animation starts again on every return to the screen, even while a countdown the user
        // paused stays stopped until continue is pressed.
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so the resume runs once per stop; clicking
        // continue reuses its resume path, including the spoken continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one already paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the confirmation dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private void setUpBottomBanner() {

        // Called only for unsubscribed users; the listener callbacks below are empty, so load and
        // close events change nothing here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity lifecycle to the AdView; mBottomBanner is assigned in onCreate
        // even when hidden, and the null check covers a layout without it.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Builds and shows the close-confirmation dialog as a side effect of construction; every
     * caller also pauses the countdown.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back only dismisses it, as the close icon and
            // continue button do; none of these restart the countdown, which waits for the
            // screen's continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop leaves resumeOnStart false;
                    // Clase6Nivel2Entreno5 is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }




}
