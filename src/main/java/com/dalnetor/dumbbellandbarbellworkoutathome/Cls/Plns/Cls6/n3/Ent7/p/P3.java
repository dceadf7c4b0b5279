/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a GIF from assets,
 * then counts down 35 seconds with timer text and a progress bar. When the time runs out or the
 * right arrow is tapped, it moves on to M3; the left arrow goes back to M2. Pause, info, detail,
 * share, close and back each set isPaused, and the running timer then cancels itself on its next
 * tick. The continue button builds a fresh timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to pause and resume across leaving the screen. Whistle and voice cues follow the
 * "pito" and "voz" preferences, and a banner ad loads unless the monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    //Pref Constants
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Default app preferences, read for the "pito" and "voz" switches; both count as on when the
     * key is absent.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; it also sets the divisor that turns remaining milliseconds into
     * a progress percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Every timer tick polls isPaused and isCanceled, and either one makes the timer cancel
     * itself, so setting them is how each button stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick, which the continue button restarts from; it
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    //ADMob
    private AdView mBottomBanner;

    //Pref Methods
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Absent keys read as false, so a device with no stored purchase shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        //Info Exercise
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Setting isPaused stops the timer on its next tick; nothing here restarts it, so
                // resuming goes through the continue button.
                new DialogInfoClases6Nivel3Entreno7(P3.this);
            }
        });





        // ejercicio0Name is spoken when the left arrow goes back, and ejercicioName when the step
        // finishes or is skipped forward.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "PCZJbQdYpsI";


        // The shared layout has slots ejer11 to ejer15, which this step hides.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes.
            byte[] dataBytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(dataBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Missing GIF asset: the screen works without the animation
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);



        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copied into effectively final locals so the anonymous click listener below can capture
        // them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);


            }
        });

        //ADMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and no ad request is made; the nested
        // checks only set GONE again. Otherwise setUpBottomBanner loads an ad.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed duration of 35 seconds, parsed from a string.
        String ejerDura = "35";

        duration = Integer.parseInt(ejerDura);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction the bar is drawn in.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Total time in milliseconds with a 100 ms tick; the timer is started at once, so counting
        // begins during onCreate.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is a percentage of the full duration. With duration 35 the divisor
                    // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0, because
                    // integer division truncates.
                    int progress =
                            (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is what actually stops the countdown;
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //PITO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String name1 = ejercicioName;
                    ttsManager.initQueue(name1);

                }
                //FIN
                progressBar.setProgress(0);
                // Completion plays the enabled cues, empties the bar and opens the next step.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                // Passing 0 for both animations turns off the transition.
                P3.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so leaving M3 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; the timer stops on its next tick.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares fixed text through the system chooser; the countdown stays paused
                // afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String name1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name1);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled; if no tick has run yet, this is 0.
                long totalTime = timeRemaining;

                // Resuming cancels the old timer and starts a new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // duration is unchanged, so progress is still a percentage of the full exercise,
                // not of the time left: resuming at 10000 ms shows 28.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(totalTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress =
                                    (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //PITO
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        //VOZ FIN
                        if (sharedPref.getBoolean("voz", true)) {
                            String name1 = ejercicioName;
                            ttsManager.initQueue(name1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        P3.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }

        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, within
                // about 100 ms.
                isPaused = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String name1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name1);
                }

            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well, so a tick that arrives before finish cancels the
                // timer instead of updating the views.
                isCanceled = true;

                //VOZ REPETIR
                if (sharedPref.getBoolean("voz", true)) {
                    String name1 = ejercicio0Name;
                    ttsManager.initQueue(name1);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                P3.this.overridePendingTransition(0, 0);
                // finish, unlike finishAffinity on completion, closes only this screen.
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //VOZ NEXT
                if (sharedPref.getBoolean("voz", true)) {
                    String name1 = ejercicioName;
                    ttsManager.initQueue(name1);
                }

                // Skipping forward goes to the same step as finishing the countdown, but closes
                // only this screen.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                P3.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, when resumeOnStart is false and only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the resume voice cue plays and a
            // new timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume, and it is cancelled
        // directly; one the user already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour and does not call super, so back only opens the exit
        // dialog and pauses.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor; instances are created only for that
     * effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step canceled so no later tick keeps counting, then closes this
                    // screen and opens Clase6Nivel3Entreno7.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused; the countdown resumes only through the
                    // screen's continue button.
                    dialog.dismiss();
                    
                }
            });

            dialog.show();

        }

    }

    //Admob
    private void setUpBottomBanner() {
        // Builds a request that names a test device, loads it into the bottom banner and attaches
        // a listener whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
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
        // Passes lifecycle events to the AdView; the null check guards the case where findViewById
        // returned no banner.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Releases the AdView when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
