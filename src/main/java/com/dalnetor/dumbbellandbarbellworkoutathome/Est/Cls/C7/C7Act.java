/*
 * Shows one seven-exercise class screen: a header, seven rows each with a title, a GIF animation
 * loaded from assets and a fixed 25-second label, and a 10-second countdown that leads into the
 * first exercise screen. Tapping a row opens a detail screen with that exercise's title,
 * description, GIF file name and video id. The header buttons close the screen, share, open a menu
 * dialog or open user settings. The countdown state lives in timeRemaining, isPaused and
 * isCanceled, which the timer's onTick reads on each tick, so the handlers stop the timer only by
 * setting a flag. onStop and onStart work as a pair to suspend a running countdown while the
 * screen is hidden and restart it afterward, and a bottom ad banner loads unless a subscription
 * flag in the private preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.util.Objects;

/**
 * Nothing here writes timer state into the saved-instance Bundle, so a recreated activity counts
 * again from 10 seconds.
 */
public class C7Act extends AppCompatActivity {

    /**
     * Countdown bar whose progress is set in tenths of a second remaining, so 10000 ms maps to 100
     * and onFinish sets it to 0.
     */
    private ProgressBar progressBar;

    /**
     * Shows the whole seconds left while the countdown runs.
     */
    private TextView textView;
    /**
     * Shows the start label until the first tick clears it.
     */
    private TextView textView2;

    /**
     * Speech helper, created and initialised in onCreate before start, pause or onFinish can queue
     * an announcement.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, share and row taps; the running timer checks it on each tick and cancels
     * itself, so a stop can lag by up to one tick.
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and row taps; like isPaused it stops the timer on the next tick and keeps
     * onStop from arming a resume, and start clears both flags.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds still to count, starting at 10000 (10 s); onTick overwrites it on each tick so
     * a later start resumes from the last value seen, e.g. a pause at 6300 ms restarts a 6300 ms
     * timer.
     */
    private long timeRemaining = 10000;
    /**
     * The current timer, or null before the first start; start cancels it before replacing it.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and restarts the timer.
     */
    private boolean resumeOnStart = false;

    //PREF
    public static final String PREF_FILE= "MyPrfDB" ;

    /**
     * Opens the private (mode 0) preference file that holds subscription flags, separate from the
     * default preferences read for the speech and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on each call, so a write must be committed on the same editor it was
     * made with.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Reads a subscription flag keyed by item id; an id never stored reads as false, so the banner
     * loads and the upgrade button stays visible.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * Stores a subscription flag; commit writes synchronously and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Bottom ad view; onResume, onPause and onDestroy forward the lifecycle to it.
     */
    private AdView mBottomBanner;


    /**
     * Builds the screen in one pass: fixed content, row handlers, hidden spare rows, the banner,
     * the timer views and the header buttons. The row listeners capture locals made here, so
     * titles and descriptions are resolved once at creation.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        //VARIABLES
        ImageView image = findViewById(R.id.image);
        TextView titulo = findViewById(R.id.titulo);
        TextView desc = findViewById(R.id.desc);

        TextView programa01 = findViewById(R.id.text01);
        TextView programa02 = findViewById(R.id.text02);
        TextView programa03 = findViewById(R.id.text03);
        TextView programa04 = findViewById(R.id.text04);
        TextView programa05 = findViewById(R.id.text05);
        TextView programa06 = findViewById(R.id.text06);
        TextView programa07 = findViewById(R.id.text07);

        GifImageView image_gif01 =findViewById(R.id.gif01);
        GifImageView image_gif02 =findViewById(R.id.gif02);
        GifImageView image_gif03 =findViewById(R.id.gif03);
        GifImageView image_gif04 =findViewById(R.id.gif04);
        GifImageView image_gif05 =findViewById(R.id.gif05);
        GifImageView image_gif06 =findViewById(R.id.gif06);
        GifImageView image_gif07 =findViewById(R.id.gif07);

        //CONFIG DESIGN
        image.setImageResource (R.drawable.est_clases_07);
        titulo.setText(R.string.est_clases_07);
        desc.setText(R.string.Desc_est_clases_07);

        // The same string ids are reused below for the titles and descriptions sent to the detail
        // screen, keeping row text and detail text in step.
        programa01.setText(R.string.est_39);
        programa02.setText(R.string.est_40);
        programa03.setText(R.string.est_50);
        programa04.setText(R.string.est_04);
        programa05.setText(R.string.est_30);
        programa06.setText(R.string.est_51);
        programa07.setText(R.string.est_05);
        // Each GIF is read fully from assets into memory and handed to its view before the
        // animation starts; an IOException is swallowed, so a missing asset leaves only that row
        // without an image while the other rows still load.
        try {
            image_gif01.setBytes(org.apache.commons.io.IOUtils.toByteArray(getAssets().open("est_39.gif")));
            image_gif01.startAnimation();
        } catch (IOException e) {
            //nothing
        }
        try {
            image_gif02.setBytes(org.apache.commons.io.IOUtils.toByteArray(getAssets().open("est_40.gif")));
            image_gif02.startAnimation();
        } catch (IOException e) {
            //nothing
        }
        try {
            image_gif03.setBytes(org.apache.commons.io.IOUtils.toByteArray(getAssets().open("est_50.gif")));
            image_gif03.startAnimation();
        } catch (IOException e) {
            //nothing
        }
        try {
            image_gif04.setBytes(org.apache.commons.io.IOUtils.toByteArray(getAssets().open("est_04.gif")));
            image_gif04.startAnimation();
        } catch (IOException e) {
            //nothing
        }
        try {
            image_gif05.setBytes(org.apache.commons.io.IOUtils.toByteArray(getAssets().open("est_30.gif")));
            image_gif05.startAnimation();
        } catch (IOException e) {
            //nothing
        }
        try {
            image_gif06.setBytes(org.apache.commons.io.IOUtils.toByteArray(getAssets().open("est_51.gif")));
            image_gif06.startAnimation();
        } catch (IOException e) {
            //nothing
        }
        try {
            image_gif07.setBytes(org.apache.commons.io.IOUtils.toByteArray(getAssets().open("est_05.gif")));
            image_gif07.startAnimation();
        } catch (IOException e) {
            //nothing
        }
        // Every row shows the same 25-second label; it is display text only and drives no timer on
        // this screen.
        TextView secs01 = findViewById(R.id.secs01);
        TextView secs02 = findViewById(R.id.secs02);
        TextView secs03 = findViewById(R.id.secs03);
        TextView secs04 = findViewById(R.id.secs04);
        TextView secs05 = findViewById(R.id.secs05);
        TextView secs06 = findViewById(R.id.secs06);
        TextView secs07 = findViewById(R.id.secs07);
        secs01.setText("25");
        secs02.setText("25");
        secs03.setText("25");
        secs04.setText("25");
        secs05.setText("25");
        secs06.setText("25");
        secs07.setText("25");

        //VARIABLES
        LinearLayout layoutEjer01 =findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 =findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 =findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 =findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 =findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 =findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 =findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 =findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 =findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 =findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 =findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 =findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 =findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 =findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 =findViewById(R.id.layoutEjer15);

        // Title and description pairs resolved once here and carried into each row's detail
        // intent.
        String titu01 = getString(R.string.est_39);
        String des01 = getString(R.string.Desc_est_39);
        String titu02 = getString(R.string.est_40);
        String des02 = getString(R.string.Desc_est_40);
        String titu03 = getString(R.string.est_50);
        String des03 = getString(R.string.Desc_est_50);
        String titu04 = getString(R.string.est_04);
        String des04 = getString(R.string.Desc_est_04);
        String titu05 = getString(R.string.est_30);
        String des05 = getString(R.string.Desc_est_30);
        String titu06 = getString(R.string.est_51);
        String des06 = getString(R.string.Desc_est_51);
        String titu07 = getString(R.string.est_05);
        String des07 = getString(R.string.Desc_est_05);

        // Each row handler sets both flags, so a running countdown cancels on its next tick and
        // onStop will not arm a resume; timeRemaining is kept, so tapping continue later restarts
        // from where it stopped. The extras carry title, description, asset GIF name and a video
        // id.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C7Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu01); // Esto es lo que recogera el fragmento/activity para titulo
                intent.putExtra("desc", des01); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("gif", "est_39.gif"); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("video", "gNMPV1MlQ-o"); // Esto es lo que recogera el fragmento/activity
                C7Act.this.startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C7Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu02); // Esto es lo que recogera el fragmento/activity para titulo
                intent.putExtra("desc", des02); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("gif", "est_40.gif"); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("video", "GvLas8jRofU"); // Esto es lo que recogera el fragmento/activity
                C7Act.this.startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C7Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu03); // Esto es lo que recogera el fragmento/activity para titulo
                intent.putExtra("desc", des03); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("gif", "est_50.gif"); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("video", "DtLXSt0iyjA"); // Esto es lo que recogera el fragmento/activity
                C7Act.this.startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C7Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu04); // Esto es lo que recogera el fragmento/activity para titulo
                intent.putExtra("desc", des04); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("gif", "est_04.gif"); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("video", "ydIw8LBEdWA"); // Esto es lo que recogera el fragmento/activity
                C7Act.this.startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C7Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu05); // Esto es lo que recogera el fragmento/activity para titulo
                intent.putExtra("desc", des05); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("gif", "est_30.gif"); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("video", "O9AK6EPr034"); // Esto es lo que recogera el fragmento/activity
                C7Act.this.startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C7Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu06); // Esto es lo que recogera el fragmento/activity para titulo
                intent.putExtra("desc", des06); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("gif", "est_51.gif"); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("video", "d5MZ8qV73pU"); // Esto es lo que recogera el fragmento/activity
                C7Act.this.startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C7Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu07); // Esto es lo que recogera el fragmento/activity para titulo
                intent.putExtra("desc", des07); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("gif", "est_05.gif"); // Esto es lo que recogera el fragmento/activity
                intent.putExtra("video", "ovXTARl9d9w"); // Esto es lo que recogera el fragmento/activity
                C7Act.this.startActivity(intent);
            }
        });

        // The shared layout has fifteen rows and this class uses seven, so rows eight to fifteen
        // are hidden and take no space.
        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //ADVIEW
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored true the banner is hidden and no ad is requested;
        // otherwise setUpBottomBanner loads one.
        if(this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //CONFIG PLAY
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn mirrored, filling from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2= findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Must be initialised before start, pause or onFinish queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Close sets isCanceled before finishing, so the timer stops at its next tick and onStop
        // does not arm a resume; then RutEst is opened.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), RutEst.class);
                startActivity(intent);
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Share sets only isPaused, so the countdown stops at its next tick and stays stopped
        // after returning until continue is tapped; the chooser sends the store address as plain
        // text.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        // The DialogMenu constructor itself builds and shows the dialog.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMenu alarm = new C7Act.DialogMenu(C7Act.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the timer flags untouched, so a running countdown is suspended by onStop
                // and restarted by onStart on return.
                Intent intent_EditUser = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent_EditUser);
            }
        });

        // Default preferences hold the switches read by key: voz gates speech and pito gates the
        // whistle sound, and both read as true when never stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue restarts from timeRemaining; onStart also clicks this button to resume
                // after the screen was hidden.
                start();
            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken pause notice is queued before the flag is set; the timer itself stops
                // at its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //CONFIG PLAY
        onNewIntent(getIntent());
    }

    /**
     * Default preferences, assigned in onCreate before any button can call start, which reads it
     * at each start and in onFinish.
     */
    private SharedPreferences sharedPref;

//    CONFIG PLAY
    private void start() {
        // Clearing both flags lets the new timer's ticks proceed; a flag left set would cancel the
        // new timer on its first tick.
        isPaused = false;
        isCanceled = false;

        long timeInMilliseconds;
        timeInMilliseconds = timeRemaining;

        // Ticks come every 100 ms, which matches the tenths used for the progress value. Each call
        // makes a new timer, and an earlier one is cancelled first.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {

                // Flags are checked here instead of the buttons cancelling directly, so a stop
                // takes effect within one interval and timeRemaining keeps the last tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, e.g. 4500 ms shows 4 here and the progress below
                    // becomes 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved so start can resume from this point after a pause or a stop.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs when the count ends without cancellation: an optional whistle, an optional
            // spoken name of the first exercise, a bar reset, then the first exercise screen M1
            // with no transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String start1 = getResources().getString(R.string.est_39);
                    ttsManager.initQueue(start1);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(C7Act.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from M1 does not return here.
                finishAffinity();
            }
        }.start();
        // The start announcement is queued after the timer begins, so speech and counting run
        // together.
        if (sharedPref.getBoolean("voz", true)) {
            String start = getResources().getString(R.string.start2);
            ttsManager.initQueue(start);
        }
    }

    /**
     * Back behaves like the close button: cancel, finish, then open RutEst.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        Intent intent = new Intent(C7Act.this, RutEst.class);
        startActivity(intent);
    }
    /**
     * Restarting goes through the continue button, so it follows the same start path, spoken
     * announcement included.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is suspended; a paused or cancelled one stays stopped. Cancelling
     * here stops it at once instead of waiting for a tick, and timeRemaining holds the last tick's
     * value for the restart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Resumes the banner when the screen returns to the foreground.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override public void onPause() {
        super.onPause();
        //PAUSE ADVIEW
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources along with the activity.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class so its handlers can reach the activity's startActivity and preference helpers;
     * the constructor builds, wires and shows a cancelable dialog with no title and a transparent
     * window background.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // requireNonNull throws at once if the dialog has no window, instead of failing later
            // on a null.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_menu);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);

            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The upgrade button is hidden when the monthly flag is true.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                buttonPro.setVisibility(View.GONE);
            } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            } else {
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_Subscribe = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(intent_Subscribe);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the developer's store listing in any app that handles the view action.
                    Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }

//ADVIEW
private void setUpBottomBanner() {
// Builds an ad request marked with DEVICE_ID as a test device and loads it into the banner; the
// listener attached after loading has empty callbacks.
AdRequest adRequest =
        new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(new AdListener() {
        @Override public void onAdLoaded() {}
        @Override public void onAdClosed() {}
    });
}
    /**
     * Test-device identifier passed to the ad request builder.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

}
