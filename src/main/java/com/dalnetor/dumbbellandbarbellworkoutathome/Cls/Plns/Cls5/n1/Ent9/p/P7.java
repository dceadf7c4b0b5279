/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a GIF from
 * assets, then counts down 55 seconds with a text readout and a progress bar. When the countdown
 * ends it plays a whistle and speaks the exercise name, each according to the "pito" and "voz"
 * preferences, and moves on to M7. Click handlers and lifecycle callbacks only set the shared
 * isPaused and isCanceled flags; the running timer's next tick then cancels itself and keeps
 * timeRemaining as the point to resume from. The continue button starts a new timer from that
 * point, and onStop and onStart reuse that path to pause and resume when the screen is left and
 * reopened.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.C5N1E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.DialogInfoClases5Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is set up.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds the subscription flags; the helpers below open it
     * with mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";
    
    private AdView mBottomBanner;
    
    //Determine if we've already paused or cancelled the timer
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time the continue handler runs, so it refers to the latest
     * countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it stops a countdown that was still running, so onStart resumes only
     * in that case.
     */
    private boolean resumeOnStart = false;
    
    //get sharepref object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    
    //get sharepref edit object.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    
    //retrieve value from sharepref
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        // Returns false for a key that was never stored, so a missing flag counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }
    
    //set value to sharepref
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean result) {
        // commit() writes synchronously on the calling thread, unlike apply().
        getPreferenceEditObject().putBoolean(subscribeItemId, result).commit();
    }
    
    private TTSManager ttsManager = null;
    
    /**
     * The default preferences, separate from PREF_FILE; the "pito" and "voz" switches are read
     * from here.
     */
    private SharedPreferences sharedPref;
    
    private TextView textView;
    private ProgressBar progressBar;
    
    private GifImageView gifImageView;
    
    /**
     * Countdown length in seconds; it also scales the progress bar value.
     */
    private int duration;
    
    String
            ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;
    
    ImageView
            ejer8, ejer9, ejer10,
            ejer11, ejer12, ejer13,
            ejer14, ejer15;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing lets the running timer cancel itself on its next tick; the countdown
                // stays stopped until the continue button is pressed.
                DialogInfoClases5Nivel1Entreno9 dialogInfoClases5Niv1Ent9 = new DialogInfoClases5Nivel1Entreno9(P7.this);
            }
        });
        
        // Name of the previous exercise, spoken when the left button goes back to M6.
        ejercicio0Name = getResources().getString(R.string.z73);
        
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        
        ejer11 = findViewById(R.id.ejer11);
        // Indicator views ejer11 to ejer15 are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        
        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);
        
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory from assets; if it cannot be opened, the catch
            // block lets the rest of the screen set up without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        
        ImageView iconito = findViewById(R.id.ejer7);
        iconito.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        iconito.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        
        // Final copies let the anonymous listener capture these values as extras for DetailActCls.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // none of them is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 55, so the countdown runs for 55 seconds.
        duration = Integer.parseInt("55");
        progressBar =  findViewById(R.id.progressBar);
        progressBar.setRotation(180);
    
        textView = findViewById(R.id.timer);
    
        ttsManager = new TTSManager();
        // Initialised once here and shared by every spoken prompt in this activity.
        ttsManager.init(this);
    
        // Computed as an int and then widened: 55 * 1000 = 55000 ms.
        final long mtimerInMillisecond = duration * 1000;
        
        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(mtimerInMillisecond, 100)
        {
            @Override
            public void onTick(long millisecondUntilFinished) {
                // Pause and cancel never stop this timer directly. The flag is seen on the next
                // tick, which cancels the timer and leaves timeRemaining at the value from the
                // tick before.
                if ((isPaused) || (isCanceled)) {
                    cancel();
                } else {
                    // Integer division truncates, so 54999 ms is shown as 54.
                    textView.setText(String.valueOf(millisecondUntilFinished / 1000));
                    // Maps the time left onto a 0 to 100 scale: the divisor is 55 * 10 = 550, so
                    // 55000 ms gives 100 and 27500 ms gives 50.
                    progressBar.setProgress((int) (millisecondUntilFinished / (duration * 10)));
                    timeRemaining = millisecondUntilFinished;
                }
            }
        
            @Override
            public void onFinish() {
            
                // Both cues are on when the preference was never saved, because the default is
                // true.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String mString = ejercicioName;
                    ttsManager.initQueue(mString);
                }
                
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so M7 is
                // left at the bottom of the back stack.
                finishAffinity();
            }
        }.start();
        
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating DialogCerrarRutina shows the dialog; the countdown is paused so it does
                // not run while the dialog is open.
                DialogCerrarRutina dialog = new P7.DialogCerrarRutina(P7.this);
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
    
                // Opens the system chooser to share shareBody as plain text; the countdown stays
                // paused afterwards.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
                // Speaks the resume prompt when voice is on, before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String mString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mString);
                }
    
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
    
                // Read before the old timer is cancelled, so the new one continues where the last
                // tick left off; for example, a pause at 30000 ms gives another 30 s.
                long remaining = timeRemaining;
    
                // Cancelling the old instance first stops two countdowns from updating the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but with the remaining
                // time as its total. Progress still divides by the full duration, so the bar
                // continues from where it stopped.
                countDownTimer = new CountDownTimer(remaining, 100)
                {
                    @Override
                    public void onTick(long millisecondUntilFinished) {
                        if ((isPaused) || (isCanceled)) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisecondUntilFinished / 1000));
                            progressBar.setProgress((int) (millisecondUntilFinished / (duration * 10)));
                            timeRemaining = millisecondUntilFinished;
                        }
                    }
    
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mString = ejercicioName;
                            ttsManager.initQueue(mString);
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

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the countdown itself stops on its next tick, within about
                // 100 ms.
                isPaused = true;
                
                if (sharedPref.getBoolean("voz", true)) {
                    String mString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mString);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well makes the timer cancel itself on its next tick, and
                // also keeps onStop from marking it for resume.
                isCanceled = true;
                
                if (sharedPref.getBoolean("voz", true)) {
                    String mString = ejercicio0Name;
                    ttsManager.initQueue(mString);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, while the finish callbacks use finishAffinity.
                finish();
            }
        });
        
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                
                if (sharedPref.getBoolean("voz", true)) {
                    String mString = ejercicioName;
                    ttsManager.initQueue(mString);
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
        // The GIF restarts on return, and a countdown paused by onStop resumes. One the user paused
        // stays as isPaused left it until the continue button is pressed.
        gifImageView.startAnimation();
        // The flag is cleared first. performClick then runs the continue handler, which restarts
        // from timeRemaining and speaks its prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused and marked for resume; one the user
        // paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, so no further tick runs while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen, and pauses the countdown.
        DialogCerrarRutina dialog = new P7.DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        //Set Bottom Banner Ads
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Passes lifecycle events on to the banner, so it resumes, pauses and is destroyed along
        // with the activity.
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
            mBottomBanner.destroy();
        }
    }
    
    /**
     * The constructor shows the dialog, so creating an instance is enough. As an inner class, its
     * buttons can set the outer isCanceled and call the activity's finish().
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or a tap outside dismisses it; the countdown stays
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
        
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
        
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog and does not restart the
                    // timer.
                    dialog.dismiss();
                }
            });
        
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so its next tick stops it, then closes this
                    // screen and opens C5N1E9.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E9.class));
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
}
