/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts down 50 seconds on a text view and a progress bar, and then moves on to M9.
 * Pausing goes through the shared isPaused and isCanceled flags, which every tick checks: once
 * either is set, the running CountDownTimer cancels itself on its next tick, and timeRemaining
 * keeps the last value seen. Resuming builds a fresh timer from timeRemaining, and onStop/onStart
 * reuse the same pause and a simulated resume click. Voice and whistle cues follow the "voz" and
 * "pito" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Name of the private preferences file that caches subscription flags, separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise; the timers stop on their next
     * tick while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away or exits, so no timer keeps counting; only the resume
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick, used as the starting length when a paused
     * countdown is rebuilt.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key)//Read subscription status from local cache.
    {
        // A key that was never stored reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value)//Save updated subscription status to local cache.
    {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation never recreates the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        //Info Clases

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and sets the pause flag, so the
                // countdown stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(P9.this);
            }
        });

        //titulo, desc, gif, video//

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        //titulo
        TextView tituloEjercicio = (TextView)findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);


        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // An asset that cannot be read leaves the view without an animation; the countdown still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        //iconos
        ImageView iconoSimbolo = (ImageView)findViewById(R.id.ejer9);

        iconoSimbolo.setImageResource(R.drawable.ic_ejercicios);
        iconoSimbolo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageClase = (ImageView)findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_05);

        //Info Ejercicio

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfoEjer = (LinearLayout)findViewById(R.id.info);
        buttonInfoEjer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls reads the four extras by the keys "titulo", "desc", "gif" and
                // "video".
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        //GooGle Bottom Banner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides: when it is false the banner is loaded whatever the
        // other two flags hold, and the nested checks only set the same GONE state again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
            setUpBottomBanner();


        TextView msgUser = (TextView)findViewById(R.id.textPausa);
        msgUser.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String number = "50";

        // Exercise length in seconds; the timer, the progress maths and the rebuilt timers all
        // depend on it.
        duration = Integer.parseInt (number);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P9.this);

        // total is the number of milliseconds to count down
        long total = duration * 1000;
        // 100 is the tick interval in milliseconds
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause or cancel is not applied directly to the timer; it is noticed here on
                // the next tick (at most about 100 ms later) and the timer then cancels itself.
                if(!isPaused && !isCanceled) {
                    // Updating the text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Avoid decimal
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Updated only while running, so after a pause it holds the last shown time
                    // for the resume button.
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                //Finish
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task before M9
                // takes over, unlike the Next button, which closes only this one.
                finishAffinity();

            }
        };

        // start the timer
        countDownTimer.start();

        //Close
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the timer is paused right
                // after.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent txtIntent = new Intent(Intent.ACTION_SEND);
                txtIntent.setType("text/plain");
                txtIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(txtIntent, "Share with"));
            }
        });

        //Resume
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume phrase is spoken before the countdown restarts.
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels whatever timer is still referenced before a new one replaces it, so two
                // timers never tick on the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time, for example 23400 ms if the pause came
                // with 23.4 seconds left; the progress maths still uses the full duration, so the
                // bar continues from about 46.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            // Updating the text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Avoid decimal
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }


                    }

                    public void onFinish() {

                        //Finish

                        if(sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String textToSay = ejercicioName;
                            ttsManager.initQueue(textToSay);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        //Pause
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick, and timeRemaining
                // keeps the value to resume from.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }

            }
        });

        //Previous
        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cancels on its next tick
                // instead of firing onFinish and opening M9 a second time.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks the name stored in ejercicio0Name, the step that M8 shows.
                    String textToSay = ejercicio0Name;
                    ttsManager.initQueue(textToSay);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Next
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * Also runs right after onCreate, when resumeOnStart is still false, so nothing is resumed on
     * first launch.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so a return from the background also speaks the
            // resume phrase and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume; one the user had
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog rather than leaving, and pauses the countdown while it is
        // open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device through addTestDevice.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * The banner lifecycle calls are forwarded here; the null check covers the time before
     * onCreate has found the view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a confirmation dialog from its constructor; callers only create it and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //findViews
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //onClick
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Dismissing only closes the dialog; the timer stays paused until the user
                    // taps the resume button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // isCanceled makes any pending tick cancel the timer, so onFinish cannot open
                    // M9 after the user has chosen to leave.
                    isCanceled = true;
                    finish();
                    // Leaving the exercise goes back to the C5N3E5 screen rather than to the
                    // previous step.
                    startActivity(new Intent(getApplicationContext(), C5N3E5.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }}
