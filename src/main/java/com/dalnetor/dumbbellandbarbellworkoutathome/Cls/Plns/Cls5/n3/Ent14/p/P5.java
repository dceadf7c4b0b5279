/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF,
 * counts down 40 seconds with a text readout and a progress bar, then moves to the next screen.
 * Two flags, isPaused and isCanceled, are shared by every button, the exit dialog and the
 * lifecycle methods. Any of these sets a flag, and the running countdown cancels itself on its
 * next tick while timeRemaining keeps where it stopped, so the continue button can start a fresh
 * countdown from there. Finishing or skipping forward opens M5, stepping back opens M4, and
 * leaving the routine opens C5N3E14. A bottom banner ad is shown unless one of three subscription
 * flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Shows the remaining whole seconds; written on every running tick of either countdown.
     */
    private TextView textView;
    /**
     * Default app preferences, read for the "pito" whistle and "voz" voice switches, both treated
     * as on when never set; this is a separate store from PREF_FILE, which holds the subscription
     * flags.
     */
    private SharedPreferences sharedPref;

    /**
     * Length of the countdown in seconds; it is also the divisor in the progress formula, so it
     * must not be zero.
     */
    private int duration;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, detail, share, close and back actions; a running countdown checks it
     * on each tick and cancels itself when it is true. Only the continue button clears it.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving the routine or jumping to another exercise; like isPaused, it stops the
     * countdown on its next tick, and the continue button clears it.
     */
    private boolean isCanceled = false;

    /**
     * Updated only on running ticks, so after a pause it holds the last value shown, and the
     * continue button restarts from it.
     */
    private long timeRemaining = 0; // Variable to store the remaining time
    /**
     * Replaced each time the continue button resumes; onStop cancels whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just that case;
     * onStart clears it so the resume happens once.
     */
    private boolean resumeOnStart = false;

    /**
     * Fixed in onCreate: ejercicioName is spoken on finish or skip forward, ejercicio0Name when
     * stepping back, and the name, description, GIF and video go to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the preferences store holding the subscription flags; the mode 0 used below is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Get the Whole object of Share preferences
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the editor object of Shared preferences.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Method to retrieve the current value of the item from shared preferences which are set to false by default.
    public boolean getSubscribeItemValueFromPref(String item_id) {
        return getPreferenceObject().getBoolean(item_id, false);
    }

    // Method to save the value of purchases done inside the shared preferences.
    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        // commit writes synchronously, and its success result is ignored.
        getPreferenceEditObject().putBoolean(item_id, value).commit();
    }

    //for the pause and exit console.
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as soon as it is constructed, so callers only create it and
         * set isPaused themselves. Closing or continuing only dismisses it and leaves isPaused
         * true, so the countdown stays stopped until the screen's continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before finishing, so any tick still delivered
                    // cancels it rather than running on.
                    isCanceled = true;
                    finish();
                    // Exits the routine to C5N3E14 rather than just returning to the previous
                    // screen.
                    Intent intent = new Intent(getApplicationContext(), C5N3E14.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and flags a pause; the countdown cancels
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z12);
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        TextView ejercicioNombre = (TextView) this.findViewById(R.id.titulo);
        ejercicioNombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes; if opening or
        // reading fails, the view stays empty and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicioCircle = (ImageView) findViewById(R.id.ejer5);

        ejercicioCircle.setImageResource(R.drawable.ic_ejercicios);
        // Tints this exercise's position marker red; SRC_IN keeps the icon's shape and replaces
        // its colors.
        ejercicioCircle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView grupoMuscular = (ImageView) findViewById(R.id.image);

        grupoMuscular.setImageResource(R.drawable.clases_05);

        // Final copies so the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise data as string extras under the keys
                // "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //IF USER IS SUBSCRIBED REMOVE ADS.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the monthly, biyearly or yearly flags being true hides the banner, and no
            // ad is requested.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = (TextView) this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Forty seconds; parsing the literal gives the same value as the constant 40.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated 180 degrees so the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is initialized before any countdown can finish and queue text.
        ttsManager.init(P5.this);

        // Converts seconds to milliseconds: 40 * 1000 = 40000 ms, ticking every 100 ms.
        long counter = (long) duration * 1000;

        countDownTimer = new CountDownTimer(counter, 100) {

            public void onTick(long millisUntilFinished) {

                // Each tick checks the shared flags because pausing never cancels the timer
                // directly; the tick that sees a flag cancels it.
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds, e.g. 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is ms / (duration * 10), i.e. ms / 400 for 40 seconds: 40000 ms
                    // gives 100, 20000 gives 50, and anything under 400 gives 0.
                    int progress = (int) (millisUntilFinished / ((duration) * (10)));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {

                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Completing the exercise opens M5 with no transition animation. finishAffinity
                // then closes this activity and those below it in the task with the same affinity,
                // so back won't return to the countdown.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //functional button close ejercicio
        final ImageView exitButton = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit dialog and stops the countdown on its next tick.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //functional button compartir ejercicio
        final ImageView compartirButton = (ImageView) findViewById(R.id.buttonShare);
        compartirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses like the other overlays; the continue button must be pressed to
                // resume afterward.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Announces the resume if voice is on; onStart also triggers this after an onStop
                // pause, so that resume is spoken too.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // Resume from the remaining time when userPaused is false
                if (countDownTimer != null) {
                    // Cancel the previous instance first so two countdowns never tick at once and
                    // overwrite timeRemaining.
                    countDownTimer.cancel();
                }
                // Starts from the last saved remaining time; for example, a pause at 23450 ms
                // resumes showing 23 seconds with progress 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // Same tick and finish logic as the first countdown; a change to one must be
                    // mirrored in the other.
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((duration) * (10)));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        P5.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pause only sets the flag; the running countdown cancels itself on its next tick,
                // and timeRemaining keeps the last value.
                gifImageView.stopAnimation();

                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown stops before leaving; finish, not
                // finishAffinity, leaves the earlier screens in place.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes to M4 after announcing ejercicio0Name.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                finish();
            }

        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M5 as the finished countdown does, but uses finish instead of
                // finishAffinity and plays no whistle.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                finish();
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // This restarts the GIF and resumes a countdown that onStop paused. Otherwise isPaused
        // keeps its value, so a countdown paused for the info, detail or share screens stays
        // stopped after returning.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume; one the user already
        // paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a later tick to see isPaused.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving; the activity closes only through that
        // dialog's exit button, the navigation buttons or the end of the countdown.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner's lifecycle follows the activity's: resumed here, then paused and destroyed
        // below. This also runs when subscribers have the banner hidden.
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
            // Destroying the banner releases its ad resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

}
