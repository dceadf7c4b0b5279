/*
 * Runs one timed exercise step. It shows the exercise title and a GIF loaded from assets, then
 * counts down 30 seconds with a text readout and a progress bar, and finally opens M9 and finishes
 * the task's activities. One CountDownTimer field is replaced on each resume; its ticks poll the
 * shared isPaused and isCanceled flags, cancel themselves when either is set, and otherwise record
 * timeRemaining so the continue button can restart from there. onStop and onStart pair up through
 * resumeOnStart to halt a running countdown while the screen is hidden and to resume it on return.
 * Whistle and speech follow the "pito" and "voz" preferences, and the banner ad appears only when
 * the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, 30 here; both the starting millisecond count and the progress
     * scale are derived from it.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created in onCreate and used by every spoken cue; the listeners assume it is already set.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every control that stops the exercise. Ticks check it and cancel their timer, so
     * setting it is how any handler halts the countdown.
     */
    private boolean isPaused = false;
    /**
     * Marks a screen that is being left. Like isPaused it stops the timer, and it also keeps
     * onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick, so a resume restarts from at most one 100 ms
     * tick later than the moment of pausing. It stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halted a running countdown; onStart consumes it and clears it.
     */
    private boolean resumeOnStart = false;

    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the "MyPrfDB" file in private mode (0), apart from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so the ad is shown until the purchase flag
     * is stored.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    /**
     * Uses commit, which writes synchronously; the boolean it returns is not checked.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keyFlag, value);
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown from its constructor, so the instance is not kept.
                new DialogInfoClases5Nivel3Entreno7(P9.this);
            }
        });


        // The first name is spoken when going back with the left arrow; the second is the title of
        // this step and is spoken on finish or on the right arrow.
        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        // These five exercise icons are hidden on this screen; the ejer9 icon is restyled below to
        // mark this step.
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        // Cargar ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before the view animates it. If the file cannot
            // be opened, the view stays empty and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView buttonEjercicios = findViewById(R.id.ejer9);
        buttonEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and fills it with the red colour.
        buttonEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Cargar imagen clases
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);


        // Info
        final String titulofinal = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout but = findViewById(R.id.info);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads the four extras under the keys "titulo", "desc", "gif"
                // and "video".
                Intent act = new Intent(P9.this, DetailActCls.class);
                act.putExtra("titulo", titulofinal);
                act.putExtra("desc", desc);
                act.putExtra("gif", gif);
                act.putExtra("video", video);
                startActivity(act);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whenever the monthly flag is true the banner is hidden, and the nested checks only
        // repeat that. When it is false, the ad loads whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SOUND SETTINGS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIMER
        String timerTime = "30";

        duration = Integer.parseInt(timerTime);

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink toward the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 s times 1000 gives 30000 ms, ticking every 100 ms.
        long timerTimeInit = duration * 1000;

        countDownTimer = new CountDownTimer(timerTimeInit, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks are how pauses take effect: the flag is checked on each tick, and once it
                // is set the timer cancels itself. This leaves timeRemaining at the previous
                // tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 29950 ms shows "29".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (300) maps 30000 ms to 100 and 15000 ms to 50, so
                    // the value runs from 100 down to 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound preferences default to true when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent act2 = new Intent(P9.this, M9.class);
                startActivity(act2);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from M9 does not return into the routine.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog does not undo the pause. Dismissing it leaves the timer stopped until
                // the continue button is tapped.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        // Resuming builds a new timer because the cancelled one is not restarted. Its finish path
        // mirrors the first timer's.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of the last recorded tick. Ticks of the new timer overwrite the field
                // as they run.
                long timeRemaining2 = timeRemaining;


                // Cancels any timer still running, such as when continue is tapped while the
                // countdown was never paused, so two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still scales by the full duration, so a resume at 12000 ms starts the
                // bar at 40 instead of refilling it.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // preferences.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent act2 = new Intent(P9.this, M9.class);
                        startActivity(act2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pausing only sets the flag. The running timer stops on its next tick, within about 100
        // ms.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the old timer on its next tick, even though this
                // activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Plain finish is used here, unlike the completion path, so the activities beneath
                // stay in the task.
                Intent act1 = new Intent(P9.this, M8.class);
                startActivity(act1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent act3 = new Intent(P9.this, M9.class);
                startActivity(act3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start the flag is false, so only the GIF starts. After a stop that halted a
        // running countdown, the restart goes through the continue button's handler, which also
        // speaks its cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and marked for resume. A screen the
        // user had already paused stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it pauses and asks through
     * the dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Inner class so the buttons can reach the activity's isCanceled flag, finish and
     * startActivity.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(final Context context) {
            // Not cancelable by its own title: the title feature is removed and the background
            // made transparent so only the layout's drawn panel shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarButton = dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = dialog.findViewById(R.id.buttonContinuar);



            // The close icon and the continue button both only dismiss. isPaused stays set, so the
            // countdown stays stopped.
            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing so that onStop, which runs next, does not
                    // arm resumeOnStart.
                    isCanceled = true;

                    finish();

                    Intent intent = new Intent(getApplicationContext(), C5N3E7.class);
                    startActivity(intent);

                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();


        }

    }


    /**
     * The request is built with a test-device entry. Both listener callbacks are empty, so load
     * results change nothing on screen.
     */
    private void setUpBottomBanner() {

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

        // The banner is forwarded the activity's lifecycle. The null guard covers a layout without
        // the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing the ad view here does not touch the countdown; the timer is stopped only in
        // onStop.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the ad view with the activity. The timer and the speech manager are not
        // released here.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
